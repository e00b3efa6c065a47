/*
 * For OnlyTitles QueryBuilder queries the title table; for the other types it queries content.
 */
package com.bellarel.bellarel.model;

public enum SearchType {

    Indexed,
    OnlyTitles,
    CompleteBook
}
