/*
 * Three lifecycle states for a search: not started, running and complete.
 */
package com.bellarel.bellarel.model;

public enum SearchStatus {

    NOT_STARTED,
    RUNNING,
    COMPLETE
}
