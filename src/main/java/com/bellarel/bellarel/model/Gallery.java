/*
 * Gallery entry holding an id, name, path, type, parent id and an is_book flag, and marked
 * Serializable so it can be placed in a Bundle or Intent extra. AdapterGallery shows entries with
 * is_book equal to 0 as folders, and uses the id to store a new sort key when rows are dragged.
 */
package com.bellarel.bellarel.model;

import java.io.Serializable;

public class Gallery implements Serializable {

    private int id;
    private String name;
    private String path;
    private String type;
    private int parent_id;
    /**
     * This flag is stored as an int rather than a boolean. AdapterGallery treats only 0 as a
     * folder, so any other value is shown with its type text.
     */
    private int is_book;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getIs_book() {
        return is_book;
    }

    public void setIs_book(int is_book) {
        this.is_book = is_book;
    }
}
