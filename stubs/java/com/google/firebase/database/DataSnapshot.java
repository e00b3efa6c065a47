// Stand-in for com.google.firebase.database.DataSnapshot from Firebase Realtime Database
// (not served by any registry here).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

/** The value at a reference when it was read. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Returns null when there is no value, the value itself when it is already of that type, and
     * for a Map a new object of that type whose setters were called with the map's entries, as
     * Firebase maps a stored object onto a class.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + valueType.getName());
        }
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                            && (entry.getValue() == null || method.getParameterTypes()[0].isInstance(entry.getValue()))) {
                        method.invoke(result, entry.getValue());
                        break;
                    }
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert a Map to " + valueType.getName() + ": " + e);
        }
    }
}
