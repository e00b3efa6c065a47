/*
 * Process-wide singleton that collects search results across calls and carries a display title.
 * clearResults empties the list and puts back the default title.
 */
package com.bellarel.bellarel.model;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHolder {

    private List<SearchResult> resultsList = new ArrayList<>();
    private static SearchResultHolder holder;
    private String title;

    private SearchResultHolder() {
        // This is the default title. clearResults resets the title to the same literal, so the two
        // must be kept in step.
        title = "تلاش کے نتائج";
    }

    /**
     * The instance is created on the first call, and the same one is returned on every later call.
     */
    public static SearchResultHolder getInstance() {
        if (holder == null) {
            holder = new SearchResultHolder();
        }
        return holder;
    }

    public void addResults(List<SearchResult> results) {
        // Results are appended and never replaced, and duplicates are kept, so a caller clears the
        // holder first to start a fresh set.
        resultsList.addAll(results);
    }

    public void clearResults() {
        resultsList.clear();
        title = "تلاش کے نتائج";
    }

    /**
     * This returns the internal list itself, so a caller who changes it changes what the holder
     * keeps.
     */
    public List<SearchResult> getResults() {
        return resultsList;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }
}
