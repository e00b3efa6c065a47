// Stand-in for com.google.firebase.database.DatabaseReference from Firebase Realtime Database
// (not served by any registry here). No server is reached: the value lives in memory.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one value in memory. Listeners hear, on the main thread, the current value once one has
 * been written and every later write; until then they wait, like a client that has not yet
 * heard from the server.
 */
public class DatabaseReference {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private Object value;
    private boolean hasValue;

    DatabaseReference() {
    }

    public synchronized ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        if (hasValue) {
            deliver(listener, new DataSnapshot(value));
        }
        return listener;
    }

    public synchronized void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /** Stores the value (a Map of field names to values, or an object) and tells the listeners. */
    public synchronized void setValue(Object newValue) {
        value = newValue;
        hasValue = true;
        DataSnapshot snapshot = new DataSnapshot(newValue);
        for (ValueEventListener listener : listeners) {
            deliver(listener, snapshot);
        }
    }

    private void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
