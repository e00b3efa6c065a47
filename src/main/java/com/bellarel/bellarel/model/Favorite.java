/*
 * Serializable record of a saved page: a title, a page number, an mjbn number, an integer
 * favoriteID and a book name, all set and read without checks.
 */
package com.bellarel.bellarel.model;

import java.io.Serializable;

/**
 * Every field is a String or an int, so Java serialization writes all five fields of a Favorite.
 */
public class Favorite implements Serializable {

    private String title;
    private int mjbn;
    private int pageNo;
    private int favoriteID;
    private String bookName;

    public int getFavoriteID() {
        return favoriteID;
    }

    public void setFavoriteID(int favoriteID) {
        this.favoriteID = favoriteID;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * The accessors here are getMjbn and setMjbn, while DictionaryRoot uses getMJBN and setMJBN.
     */
    public int getMjbn() {
        return mjbn;
    }

    public void setMjbn(int mjbn) {
        this.mjbn = mjbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String value) {
        this.bookName = value;
    }

}
