/*
 * Serializable bundle of search settings: the text, the type, the match mode, a scope list and two
 * flags. QueryBuilder reads the text, type, match mode and both flags to build its SQL condition.
 */
package com.bellarel.bellarel.model;

import java.io.Serializable;
import java.util.List;

public class SearchOptions implements Serializable {

    /**
     * The text is split on single spaces for OrderMatch, AllWords and AnyWord, so a null value
     * there throws when the query is built.
     */
    private String searchText;
    private SearchType searchType;
    private SearchMatch searchMatch;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list show through
     * getSearchScope.
     */
    private List<LibraryItem> searchScope;
    /**
     * QueryBuilder passes this flag to MaktabaUtils.ignoreOrNot for every term before the term is
     * placed in a pattern.
     */
    private boolean ignoreChars;
    /**
     * In QueryBuilder this flag turns each term into four space-bounded GLOB patterns for
     * FullMatch, AllWords and AnyWord, but OrderMatch does not read it.
     */
    private boolean wholeWords;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public SearchMatch getSearchMatch() {
        return searchMatch;
    }

    public void setSearchMatch(SearchMatch searchMatch) {
        this.searchMatch = searchMatch;
    }

    public List<LibraryItem> getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(List<LibraryItem> searchScope) {
        this.searchScope = searchScope;
    }

    public boolean isIgnoreChars() {
        return ignoreChars;
    }

    public void setIgnoreChars(boolean ignoreChars) {
        this.ignoreChars = ignoreChars;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }
}
