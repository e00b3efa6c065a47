/*
 * Plain mutable holder for a root string, a page number, an mjbn number and a book name, set and
 * read with no validation.
 */
package com.bellarel.bellarel.model;

public class DictionaryRoot {

    private String root;
    private int pageNo;
    private int mjbn;
    private String bookName;

    /**
     * The accessors here are spelled getMJBN and setMJBN, unlike Favorite's getMjbn, so any code
     * that maps by accessor name must use this spelling.
     */
    public int getMJBN() {
        return mjbn;
    }

    public void setMJBN(int mjbn) {
        this.mjbn = mjbn;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String value) {
        this.bookName = value;
    }
}
