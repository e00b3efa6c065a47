/*
 * Mutable entry holding an id, a page number, title text, a sort key, a parent id and a has-child
 * flag. Each is set and read without checks.
 */
package com.bellarel.bellarel.model;

public class Title {
    private int titleID;
    private int pageNo;
    private String title;
    /**
     * The int fields default to 0 and hasChild to false until a setter runs.
     */
    private int sortKey;
    private int parentID;
    private boolean hasChild;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitleID(int titleID) {
        this.titleID = titleID;
    }

    /**
     * hasChild is overloaded: with a boolean argument it sets the flag, and with no argument it
     * reads it. There is no setHasChild or getHasChild pair.
     */
    public void hasChild(boolean value) {
        hasChild = value;
    }

    public boolean hasChild() {
        return hasChild;
    }
}
