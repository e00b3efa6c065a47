/*
 * Serializable holder for a name; library listings return categories and books under this common
 * type, and callers cast them back.
 */
package com.bellarel.bellarel.model;

import java.io.Serializable;

public class LibraryItem implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
