/*
 * Process-wide shared state and fixed keys for the app, all held in static fields. The download
 * tasks read and write the two download queues, the Progress counter and db here, and the service
 * reads the INTENT_KEY_NAME extra. These fields therefore link activities, background tasks and
 * the service. db must be assigned before a download finishes. serverUrl lets a system property
 * redirect the base download URLs.
 */
package com.bellarel.bellarel.utils;

import android.app.Activity;

import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Ecode;
import com.bellarel.bellarel.model.SearchUniqueResults;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static final String SELECTED_ITEM      = "selected";
    public static final String BOOKS_PREF         = "books_pref";

    public static final String BASE_URL_DOWNLOAD_PDF = "https://library-host.example/books/";
    public static final String BASE_URL_DOWNLOAD_MJBZ = "https://library-host.example/import/";
    public static Activity BaseActivity = null;
    public static Activity SettingsActivity = null;
    public static DatabaseHelper db = null;
    public static  List<SearchUniqueResults> searchUniqueResultsList = new ArrayList<>();
    /**
     * The download tasks always take index 0 from these queues and remove that book when its
     * download ends, whether it succeeded or failed.
     */
    public static ArrayList<Book> downloadsUnicode = new ArrayList<>();
    public static ArrayList<Book> downloadsPdfs = new ArrayList<>();
    public static Ecode currentECode = new Ecode();
    public static String current_version = "";
    public static int BOOKS_FOUND = 0;
    public static String STATUSBAR_COLOR = "#046d81";
    public static String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    /**
     * Written by the download loops as bytes received so far divided by 100, so 250,000 bytes
     * gives 2,500. It is reset to 0 at the start of each file.
     */
    public static long Progress = 0;
    public static List<Book> bookList = new ArrayList<>();
    public static boolean isSearchedBooks = false;

    public static String SHOW_NAV_CTRLS = "SHOW_NAV_CTRLS";
    public static String SEARCH_RUNNING = "SEARCH_RUNNING";
    public static String SEARCH_OPTIONS = "SEARCH_OPTIONS";
    public static String UNICODE_VIEWER = "UNICODE_VIEWER";
    public static String PDF_VIEW = "PDF_VIEWER";
    public static String BASE_VIEWER = "BASE_VIEWER";
    public static String BOOK = "BOOK";
    public static String CURRENT_PAGE = "CURRENT_PAGE";
    public static Book CurrentBook = new Book();
    public static Book lastDownloadedBook = null;
    /**
     * Creates the gallery table only when it does not already exist, so running it on every start
     * leaves existing data in place.
     */
    public static String GALLERY_TABLE = "CREATE TABLE if not exists `gallery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `parent_id` INTEGER, `is_book` INTEGER, `path` TEXT, `name` INTEGER, `type` TEXT, `sort_key` INTEGER)";

    public static final boolean FORCE_PLAYER_TO_LANDSCAPE = false;
    public static final int REQUEST_KEY_LOGIN = 100;
    public static final String KEY_VIDEO_ID = "video_id";
    public static final String EMPTY_STRING = "";
    public static final String DATA = "data";
    public static final String IS_RESULT_ACTIVITY = "isResultActivity";
    public static final String TITLE = "title";

    /**
     * The setting that points the code's base URLs at another server: the system property
     * "bellarel.server" (for example http://127.0.0.1:8765) replaces the scheme and host of url.
     * Unset, the url stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("bellarel.server");
        // The pattern matches the scheme and host up to the first slash, so only the path is kept.
        // For BASE_URL_DOWNLOAD_PDF plus id 9, the result is the property value followed by
        // /books/9.
        return server == null || server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
