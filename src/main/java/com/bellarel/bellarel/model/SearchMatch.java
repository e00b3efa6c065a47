/*
 * QueryBuilder switches on these match modes when it builds a search pattern.
 */
package com.bellarel.bellarel.model;

public enum SearchMatch {

    AllWords,
    AnyWord,
    FullMatch,
    OrderMatch
}
