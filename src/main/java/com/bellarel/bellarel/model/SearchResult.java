/*
 * Serializable search hit: summary text, an mjbn number, a page number, a book name, a result
 * count, the SearchOptions that produced it, a summary flag and a counter.
 */
package com.bellarel.bellarel.model;

import java.io.Serializable;

public class SearchResult implements Serializable {

    private String summary;
    private int mjbn;
    private int pageNo;
    private String bookName;
    private int resultCount;
    /**
     * This holds a reference to the options object, so serializing a result also serializes those
     * options along with their scope list.
     */
    private SearchOptions searchOptions;
    private boolean isSummary;
    private int counter;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String value) {
        this.bookName = value;
    }

    public int getMJBN() {
        return mjbn;
    }

    /**
     * The setter is spelled setMjbn but the getter is getMJBN, so name-based mapping must use this
     * mixed spelling.
     */
    public void setMjbn(int value) {
        this.mjbn = value;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * setSummary is overloaded: the String form sets the text and the boolean form sets the flag.
     * The compile-time argument type picks which field changes.
     */
    public void setSummary(String value) {
        this.summary = value;
    }

    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    public void setSearchOptions(SearchOptions value) {
        this.searchOptions = value;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * The flag is read through isSummary(), and the text through getSummary().
     */
    public boolean isSummary() {
        return isSummary;
    }

    public void setSummary(boolean isSummary) {
        this.isSummary = isSummary;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int count) {
        this.counter = count;
    }
}
