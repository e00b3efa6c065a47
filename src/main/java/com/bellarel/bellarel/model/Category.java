/*
 * Category record that extends LibraryItem and holds its own number, its parent's number, a sort
 * key and a header flag. AdapterListSectioned reads isHeader to show the entry as a section title
 * that cannot be tapped, instead of as a category row.
 */
package com.bellarel.bellarel.model;

public class Category extends LibraryItem {

    private int micn;
    private int parentMICN;
    private int sortKey;
    private boolean header;

    public int getMICN() {
        return micn;
    }

    public void setMICN(int micn) {
        this.micn = micn;
    }

    public int getParentMICN() {
        return parentMICN;
    }

    public void setParentMICN(int parentMICN) {
        this.parentMICN = parentMICN;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
