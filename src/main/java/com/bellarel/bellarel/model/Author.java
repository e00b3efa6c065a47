/*
 * Plain holder for an author's mjan number, name and biography, with one getter and one setter per
 * field and no checks on any value.
 */
package com.bellarel.bellarel.model;

public class Author {

    private int mjan;
    private String name;
    private String biography;

    public int getMjan() {
        return mjan;
    }

    public void setMjan(int mjan) {
        this.mjan = mjan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }
}
