/*
 * Mutable trio of summary text, page number and mjbn number, set and read without checks.
 */
package com.bellarel.bellarel.model;

public class SearchUniqueResults {

    private String summary;
    private int pageNo;
    private int mjbn;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * The getter is getMJBN but the setter is setMjbn, so any code that maps by accessor name must
     * match this mixed spelling.
     */
    public int getMJBN() {
        return mjbn;
    }

    public void setMjbn(int mjbn) {
        this.mjbn = mjbn;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
