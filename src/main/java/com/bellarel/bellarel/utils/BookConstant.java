/*
 * Fixed string keys, one per book attribute, kept in one place so each use shares the same
 * spelling.
 */
package com.bellarel.bellarel.utils;

public class BookConstant {

    /**
     * As static final Strings these are inlined into callers at compile time, so changing a value
     * requires those callers to be recompiled.
     */
    public static final String MAKTABA_NAME = "Name";
    public static final String MAKTABA_BOOK_LANGUAGE = "Language";
    public static final String MAKTABA_BOOK_PAGECOUNT = "PageCount";
    public static final String MAKTABA_AUTHOR_NAME = "ANAME";
    public static final String MAKTABA_PUBLISHER_NAME = "PNAME";
    public static final String MAKTABA_DESCRIPTION = "Description";
    public static final String MAKTABA_BOOK_NUMBER = "MJBN";
    public static final String MAKTABA_BOOK_TYPE = "MJBT";
    public static final String MAKTABA_CATEGORY_NUMBER = "MJCN";
    public static final String MAKTABA_AUTHOR_NUMBER = "MJAN";
    public static final String MAKTABA_PUBLISHER_NUMBER = "MJPN";
    public static final String MAKTABA_PDF = "PDF";
    public static final String MAKTABA_BOOK_VERSION = "Version";
    public static final String MAKTABA_BOOK_SORTKEY = "SortKey";


}
