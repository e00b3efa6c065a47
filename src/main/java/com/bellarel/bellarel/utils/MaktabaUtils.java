/*
 * Static helpers that route a Book to the right viewer activity, prompt for a download when its
 * file is absent, and resolve storage paths on external volumes. Book and PDF files are looked up
 * under folders read from the Settings singleton. setStorageLocation creates the working
 * subfolders before it saves the path. openBookViewer picks the Unicode or PDF viewer by book
 * type; the openers it calls check storageLocExists, then the file, and fall back to
 * showBookDownloadMsg, which downloads into the first entry of getDataRootPaths. Typefaces are
 * cached in static fields for dialogs and menus, and the remaining methods build the CSS page
 * header and the search, bookmark and book-info dialogs.
 */
package com.bellarel.bellarel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bellarel.bellarel.Helper;
import com.bellarel.bellarel.BellaRelApplication;
import com.bellarel.bellarel.activities.PDFViewerActivity;
import com.bellarel.bellarel.activities.PDFViewerActivityExternal;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.activities.SearchResultListActivity;
import com.bellarel.bellarel.activities.UnicodeViewerActivity;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.Favorite;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MaktabaUtils {

    /**
     * Names of the subfolders that setStorageLocation creates under the chosen storage path.
     */
    public static String DIR_TEMP = "temp";
    public static String DIR_IMPORT = "import";
    public static String DIR_BOOKS = "books";
    public static String DIR_THUMBS = "thumbs";
    public static String DIR_PDF = "pdf";
    /**
     * Extension appended to the MJBN to form book file names, so MJBN 42 becomes "42.mjbz" in both
     * getBookFile and getBookFilePath.
     */
    public static String EXT_BOOK = ".mjbz";
    public static String EXT_BOOK_SHAMILA = ".sqlite";

    /**
     * Filled on first use by getUrduFont and getArabicFont. The asset is read through the first
     * Context passed in, and the same Typeface object is returned on every later call while the
     * class stays loaded.
     */
    private static Typeface urduFont;
    private static Typeface arabicFont;

    /**
     * Starts UnicodeViewerActivity for a downloaded book and returns true. It returns false after
     * a toast if the storage folder is missing, or after the download prompt if getBookFile finds
     * no usable file. The file lookup runs first, but its result is used only when the storage
     * folder exists.
     */
    public static boolean openUnicodeAcitivty(Context context, Book book, int pageNo, SearchOptions searchOptions) {

        File file = MaktabaUtils.getBookFile(book.getMJBN());
        if (storageLocExists()) {
            if (file == null) {
                showBookDownloadMsg(context, book, false);
                return false;
            } else {
                Intent intent = new Intent(context, UnicodeViewerActivity.class);
                // REORDER_TO_FRONT brings a viewer already in the task to the front instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Constants.BOOK, book);
                // Only pages above 1 are put into the extras: pageNo 5 adds CURRENT_PAGE 5, while
                // pageNo 1, 0 or a negative value adds nothing.
                if (pageNo > 1)
                    intent.putExtra(Constants.CURRENT_PAGE, pageNo);
                if (searchOptions != null) {
                    intent.putExtra(Constants.SEARCH_OPTIONS, searchOptions);
                }
                context.startActivity(intent);
                return true;
            }
        } else {
            // The toast text ends with the configured storage path, so the user sees which folder
            // was not found.
            String message = "مکتبہ کا فولڈر اس جگہ موجود نہیں ہے:" + Settings.getInstance().getStorageLocation();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Same launch as openUnicodeAcitivty, but with no storage or file check. It adds an extra
     * "unicode_extra" set to "yes" and always returns true.
     */
    public static boolean openUnicodeAcitivtyFromExternal(Context context, Book book, int pageNo, SearchOptions searchOptions) {

        Intent intent = new Intent(context, UnicodeViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Constants.BOOK, book);
        intent.putExtra("unicode_extra", "yes");
        if (pageNo > 1)
            intent.putExtra(Constants.CURRENT_PAGE, pageNo);
        if (searchOptions != null) {
            intent.putExtra(Constants.SEARCH_OPTIONS, searchOptions);
        }
        context.startActivity(intent);
        return true;

    }

    /**
     * Copies source to dest through a 1024-byte buffer. FileOutputStream creates dest or truncates
     * it, and any IOException from opening, reading or writing propagates to the caller.
     */
    public static void copyFile(File source, File dest) throws IOException {
        FileInputStream sourceStream = new FileInputStream(source);
        FileOutputStream destinationStream = new FileOutputStream(dest);
        byte data[] = new byte[1024];
        int readBytesCount;

        // read returns -1 at end of file, which ends the loop. Each pass writes only the bytes
        // actually read, so a final 300-byte chunk writes 300 bytes, not 1024.
        while ((readBytesCount = sourceStream.read(data)) > 0) {
            destinationStream.write(data, 0, readBytesCount);
        }
        sourceStream.close();
        destinationStream.close();
    }

    /**
     * Returns the book file for an MJBN, or null when it is absent or not larger than 2048 bytes.
     * A 2048-byte file still gives null; a 2049-byte file is returned.
     */
    public static File getBookFile(int bookMjbn) {
        File bookFile = new File(Settings.getInstance().getBooksDir() + File.separator
                + bookMjbn + EXT_BOOK);

        // Missing or too small files count as not downloaded
        if (bookFile.exists() && bookFile.length() > 2048) {
            return bookFile;
        } else {
            return null;
        }
    }

    /**
     * Asks whether to download the book and, on OK, hands the download to the application object.
     * Enablepdfdownload only picks the message text; which file is fetched depends on whether
     * book.getPdf() is empty. The context must be an Activity, because the OK handler casts it to
     * reach the application.
     */
    public static void showBookDownloadMsg(final Context context, final Book book, boolean Enablepdfdownload) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context, R.style.Dialog_Theme);
        String dialogText = "";
        if (Enablepdfdownload) {
            dialogText = context.getResources().getString(R.string.download_pdf_book);
        } else {
            dialogText = context.getResources().getString(R.string.download_mjb_book);
        }
        alertbox.setMessage(dialogText);
        alertbox.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BellaRelApplication application = ((BellaRelApplication) ((Activity) context).getApplication());
                if (!book.getPdf().equalsIgnoreCase("")) {
                    book.setAddBook(true);
                    Book bookForDownload = new Book();
                    MaktabaUtils.factoryBookObjectCopier(bookForDownload, book);

                    application.downloadFile(Uri.parse("https://books.example/books/" + book.getPdf() + ".zip"), bookForDownload, Uri.parse((new StringBuilder()).append("file://").append(getDataRootPaths(context).get(0)).append(File.separator).append(book.getPdf()).append(".zip").toString()), book.getPdf(), "Downloading ");
                } else {
                    // With no pdf name, the file is fetched by MJBN into the same first data root
                    // (MJBN 42 is saved as ".../42.mjbz"). Here the caller's own book object is
                    // passed, not a copy.
                    application.downloadFile(
                            Uri.parse("https://books.example/import/" + book.getMJBN() + ".mjbz"),
                            book,
                            Uri.parse((new StringBuilder()).append("file://").append(getDataRootPaths(context).get(0)).append(File.separator).append(book.getMJBN()).append(".mjbz").toString()),
                            book.getMJBN() + ".mjbz",
                            "Downloading ");
                }
            }
        });

        // Cancel only closes the dialog; nothing is downloaded.
        alertbox.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = alertbox.create();

        // The buttons are looked up in onShow because AlertDialog builds them when it is shown;
        // getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface urduFont = getUrduFont(context);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(urduFont);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(urduFont);
            }
        });

        alertDialog.show();

    }

    /**
     * Looks up a PDF by the exact name given, with no extension added and no size check. Returns
     * null if no such file exists.
     */
    public static File getPDFFile(String book_name) {
        File pdffile = new File(Settings.getInstance().getPDFDir() + File.separator
                + book_name);

        if (pdffile.exists()) {
            return pdffile;
        } else {
            return null;
        }
    }

    /**
     * mkdirs also creates any missing parent folders. An existing path is left untouched.
     */
    public static void createDirectory(String dirName) {
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Creates the five working subfolders under path and only then saves path in Settings, so the
     * saved location already holds them.
     */
    public static void setStorageLocation(String path) {

        createDirectory(path + File.separator + DIR_BOOKS);
        createDirectory(path + File.separator + DIR_TEMP);
        createDirectory(path + File.separator + DIR_IMPORT);
        createDirectory(path + File.separator + DIR_THUMBS);
        createDirectory(path + File.separator + DIR_PDF);
        Settings.getInstance().setStorageLocation(path);
    }

    /**
     * A path without the app suffix is returned unchanged. replaceAll treats its first argument as
     * a regex, so each "." in the suffix matches any character.
     */
    private static String getRootPath(String path) {
        // Strips the app-specific suffix to reach the volume root:
        // "/storage/emulated/0/Android/data/com.bellarel.bellarel/files" gives
        // "/storage/emulated/0".
        return path.replaceAll("/Android/data/com.bellarel.bellarel/files", "");
    }

    public static Typeface getUrduFont(Context context) {
        if (urduFont == null) {
            urduFont = Typeface.createFromAsset(context.getAssets(), "fonts/Urdu.ttf");
        }
        return urduFont;
    }

    /**
     * Same lazy caching as getUrduFont, with its own static field.
     */
    public static Typeface getArabicFont(Context context) {
        if (arabicFont == null) {
            arabicFont = Typeface.createFromAsset(context.getAssets(), "fonts/Arabic.ttf");
        }
        return arabicFont;
    }

    /**
     * Returns only the opening of a right-to-left HTML page: a head with one font-face and an ar
     * rule, followed by an open body tag. Content is appended after it. A font size setting of
     * "18" becomes "font-size: 18px".
     */
    public static String getTagCSSArabic() {
        Settings settings = Settings.getInstance();
        StringBuilder html = new StringBuilder().append("<html><head> ");

        html.append("<style> ")
                .append("@font-face {font-family: 'Arabic'; src: url('file:///android_asset/fonts/Arabic.ttf');} ")
                .append("ar{font-family: 'Arabic';font-size: " + settings.getArabicFontSize() + "px; color: "
                        + settings.getArabicColor() + "; text-align: justify;}");


        html.append("</style>")
                .append("</head>")
                .append("<body dir='rtl'>");
        return html.toString();
    }

    /**
     * Builds the same kind of page opening, with rules for custom tags ur, ar, the heading
     * variants, arref, qr and hd, each sized and coloured from Settings. options "1"/"ur" or
     * "2"/"ar" only changes the order of the ur and ar rules; any other value leaves both out.
     */
    public static String getTagCSS(String options) {

        StringBuilder html = new StringBuilder();
        Settings settings = Settings.getInstance();
        html.append("<html><head> ");

        html.append("<style> ")
                .append("@font-face {font-family: 'Urdu'; src: url('file:///android_asset/fonts/Urdu.ttf');} ")
                .append("@font-face {font-family: 'Quran'; src: url('file:///android_asset/fonts/Quran.ttf');} ")
                .append("@font-face {font-family: 'Arabic'; src: url('file:///android_asset/fonts/Arabic.ttf');} ");

        // The "html, body, " selector prefix joins whichever rule comes next: the ur rule for
        // "1"/"ur", the ar rule for "2"/"ar", and otherwise the urh1 heading rule.
        html.append("html, body, ");
        if ("1".equals(options) || "ur".equals(options)) {
            html.append("ur{font-family: 'Urdu';font-size: " + settings.getUrduFontSize() + "px; color: " + settings.getUrduColor() + "; text-align: justify;}");
            html.append("ar{font-family: 'Arabic';font-size: " + settings.getArabicFontSize() + "px; color: "
                    + settings.getArabicColor() + "; text-align: justify;}");

        } else if ("2".equals(options) || "ar".equals(options)) {
            html.append("ar{font-family: 'Arabic';font-size: " + settings.getArabicFontSize() + "px; color: "
                    + settings.getArabicColor() + "; text-align: justify;}");
            html.append("ur{font-family: 'Urdu';font-size: " + settings.getUrduFontSize() + "px; color: " + settings.getUrduColor() + "; text-align: justify;}");

        }

        // Heading sizes are the base size parsed as an int plus 2, so an Urdu size of "18" gives
        // 20px. A non-numeric size setting makes Integer.parseInt throw NumberFormatException.
        html.append("urh1{font-family: 'Urdu';font-weight: bold; font-size: " + (Integer.parseInt(settings.getUrduFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")
                .append("urh2{font-family: 'Urdu';font-weight: bold;font-size: " + (Integer.parseInt(settings.getUrduFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")
                .append("urh3{font-family: 'Urdu';font-weight: bold;font-size: " + (Integer.parseInt(settings.getUrduFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")

                .append("arh1{font-family: 'Arabic';font-weight: bold;font-size: " + (Integer.parseInt(settings.getArabicFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")
                .append("arh2{font-family: 'Arabic';font-weight: bold;font-size: " + (Integer.parseInt(settings.getArabicFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")
                .append("arh3{font-family: 'Arabic';font-weight: bold;font-size: " + (Integer.parseInt(settings.getArabicFontSize()) + 2) + "px; color: " + settings.getHeadingColor() + "; text-align: justify;}")

                .append("arref{font-family: 'Arabic';font-size: " + settings.getArabicFontSize() + "px; color: " + settings.getReferenceColor() + "; text-align: justify;}")
                .append("qr{font-family: 'Quran';font-weight: bold;font-size: " + settings.getQuranFontSize() + "px; color: " + settings.getQuranColor() + "; text-align: justify;}")
                .append("hd{font-family: 'Arabic';font-weight: bold;font-size: " + settings.getHadithFontSize() + "px; color: " + settings.getHadithColor() + "; text-align: justify;}");

        html.append("</style>")
                .append("</head>")
                .append("<body dir='rtl'>");

        return html.toString();


    }

    /**
     * Builds the path without checking that it exists: MJBN 42 gives "<storage>/books/42.mjbz".
     */
    public static String getBookFilePath(int MJBN) {
        // Builds the same path that getBookFile checks, but returns it even when the file is
        // missing or too small.
        String root = Settings.getInstance().getBooksDir();
        String fullPath = root + File.separator + MJBN + MaktabaUtils.EXT_BOOK;

        return fullPath;
    }

    // Maps a letter to a regex character class of its spelling variants
    public static HashMap<String, String> getMatchChars() {
        // Each key letter maps to a bracketed regex character class of the letters treated as
        // equal to it in searches. ignoreOrNot substitutes these classes into query text.
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("\u0627", "[\u0622\u0625\u0623\u0627]");
        result.put("\u0623", "[\u0625\u0623\u0627]");
        result.put("\u0625", "[\u0625\u0623\u0627]");

        result.put("\u06a9", "[\u0643\u06a9]");
        result.put("\u0643", "[\u0643\u06a9]");

        result.put("\u0648", "[\u0626\u0648\u0624\u0648]");

        result.put("\u06c1", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");
        result.put("\u06be", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");
        result.put("\u06c2", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");
        result.put("\u0629", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");
        result.put("\u0647", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");
        result.put("\u06c3", "[\u06be\u06c1\u06c2\u0629\u0647\u06c3]");

        result.put("\u0621", "[\u0626\u0621\u0626\u06c2\u0624]");
        result.put("\u0626", "[\u0621\u0626\u06c2\u0624]");
        // This key was already put in the group above, and the first key of this group is put
        // again in the next group. HashMap.put keeps the last value, so each of these keys ends
        // with its later class.
        result.put("\u06c2", "[\u0621\u0626\u06c2\u0624]");
        result.put("\u0624", "[\u0626\u0648\u0621\u0626\u06c2\u0624\u0648]");

        result.put("\u06cc", "[\u06cc\u0626\u0649\u064a]");
        result.put("\u0626", "[\u06cc\u0626\u0649\u064a]");
        result.put("\u0649", "[\u06cc\u0626\u0649\u064a]");
        result.put("\u064a", "[\u06cc\u0626\u0649\u064a]");


        return result;
    }

    /**
     * When ignore is true, each character that is a key in getMatchChars is replaced by its
     * bracketed class, and every other character is copied as is. For example, a key letter
     * followed by a plain letter becomes "[...]" plus that letter. When ignore is false the text
     * comes back unchanged, and empty text gives an empty result either way.
     */
    public static String ignoreOrNot(String text, boolean ignore) {
        if (!ignore)
            return text;
        HashMap<String, String> hashMap = getMatchChars();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String subString = "" + text.charAt(i);
            if (hashMap.containsKey(subString)) {
                result.append(hashMap.get(subString));
            } else {
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * File.canWrite is false both for a read-only path and for a path that does not exist.
     */
    private static boolean canWrite(String pathName) {
        File file = new File(pathName);
        return file.canWrite();
    }

    /**
     * There is one entry per mounted volume; unavailable volumes come back null from
     * getExternalFilesDirs and are skipped. A writable root yields "<root>/BellaRel".
     * Otherwise the app directory with every "/files" removed is used, for example
     * ".../com.bellarel.bellarel/BellaRel".
     */
    public static List<String> getWritablePaths(Context context) {
        List<String> result = new ArrayList<String>();
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

        for (File file : externalFilesDirs) {
            if (file != null) {
                // getRootPath only strips the app suffix; canWrite is then tested on the volume
                // root itself, not on the folder that gets appended.
                String pathName = getRootPath(file.getAbsolutePath());
                result.add(canWrite(pathName) ? pathName + File.separator + "BellaRel" :
                        file.getAbsolutePath().replace("/files", "") + File.separator + "BellaRel");
            }
        }

        return result;
    }


    /**
     * Volume roots only, without the BellaRel folder appended.
     */
    public static List<String> getRootPaths(Context context) {
        List<String> result = new ArrayList<String>();
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

        for (File file : externalFilesDirs) {
            if (file != null) {
                // A volume whose path lacks the app suffix is added unchanged.
                String pathName = getRootPath(file.getAbsolutePath());
                result.add(pathName);
            }
        }

        return result;
    }

    /**
     * Always uses each volume's app-specific directory, with every "/files" removed and the app
     * folder appended, never the volume root. showBookDownloadMsg downloads into entry 0, the
     * first directory that getExternalFilesDirs returns.
     */
    public static List<String> getDataRootPaths(Context context) {
        List<String> result = new ArrayList<String>();
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

        for (File file : externalFilesDirs) {
            if (file != null) {
                String pathName = file.getAbsolutePath().replace("/files", "") + File.separator + "BellaRel";
                result.add(pathName);
            }
        }

        return result;
    }

    /**
     * These overloads default pageNo to 1 and searchOptions to null, then delegate to the
     * four-argument openBookViewer.
     */
    public static void openBookViewer(Context context, Book book) {
        openBookViewer(context, book, 1);
    }

    public static void openBookViewer(Context context, Book book, int pageNo) {
        openBookViewer(context, book, pageNo, null);
    }

    /**
     * True when the configured storage path exists, whether as a folder or as a plain file.
     */
    public static boolean storageLocExists() {
        File file = new File(Settings.getInstance().getStorageLocation());
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the Urdu font to each top-level item and to every item of its submenu, one level
     * deep. Submenus nested below that level are not visited.
     */
    public static void applyFontForMenu(Menu m, Context context) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for urdu font we need to alter font for sub menu
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem, context);
                }
            }

            applyFontToMenuItem(mi, context);
        }
    }

    /**
     * Wraps the whole title in a CustomTypefaceSpan built with the cached Urdu font.
     * INCLUSIVE_INCLUSIVE extends the span over text later inserted at either end.
     */
    public static void applyFontToMenuItem(MenuItem mi, Context context) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        Typeface urducustomFont = MaktabaUtils.getUrduFont(context);
        mNewTitle.setSpan(new CustomTypefaceSpan("", urducustomFont), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Sets the "ur" locale on this context's Resources, so resources resolved through them
     * afterwards follow Urdu whatever the device language is.
     */
    public static void setLocale(Context context) {
        Locale locale = new Locale("ur");
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, dm);
    }


    /**
     * PDF counterpart of openUnicodeAcitivty. It looks the file up by book.getPdf(), shows the PDF
     * download prompt when the file is missing, and returns true only after starting
     * PDFViewerActivity. Search options are not forwarded.
     */
    public static boolean openPDFActivity(Context context, Book book, int pageNo) {
        File file = MaktabaUtils.getPDFFile(book.getPdf());
        if (storageLocExists()) {
            if (file == null) {
                showBookDownloadMsg(context, book, true);
                return false;
            } else {
                Intent intent = new Intent(context, PDFViewerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Constants.BOOK, book);
                if (pageNo > 1)
                    intent.putExtra(Constants.CURRENT_PAGE, pageNo);
                context.startActivity(intent);
            }

        } else {
            String message = "مکتبہ کا فولڈر اس جگہ موجود نہیں ہے:" + Settings.getInstance().getStorageLocation();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Starts PDFViewerActivityExternal with no storage or file check and always returns true.
     */
    public static boolean openPDFActivityFromExterna(Context context, Book book, int pageNo) {
        Intent intent = new Intent(context, PDFViewerActivityExternal.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Constants.BOOK, book);
        if (pageNo > 1)
            intent.putExtra(Constants.CURRENT_PAGE, pageNo);
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns false for a null book. Below Lollipop every book opens in the Unicode viewer.
     * Otherwise MJBT 2, 4, 5 and 6 open the PDF viewer, while 1, 3 and any other value open the
     * Unicode viewer: MJBT 4 reaches openPDFActivity and MJBT 7 falls to default. Only the Unicode
     * path receives searchOptions.
     */
    public static boolean openBookViewer(Context context, Book book, int pageNo, SearchOptions searchOptions) {

        if (book == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return openUnicodeAcitivty(context, book, pageNo, searchOptions);
        }

        switch (book.getMJBT()) {
            case 1:
                return openUnicodeAcitivty(context, book, pageNo, searchOptions);
            case 2:
                return openPDFActivity(context, book, pageNo);
            case 3:
                return openUnicodeAcitivty(context, book, pageNo, searchOptions);
            case 4:
                return openPDFActivity(context, book, pageNo);
            case 5:
                return openPDFActivity(context, book, pageNo);
            case 6:
                return openPDFActivity(context, book, pageNo);
            default:
                return openUnicodeAcitivty(context, book, pageNo, searchOptions);
        }
    }

    /**
     * Shows a full-screen search dialog whose scope starts with libraryItem. The chooser can add
     * categories by name, and Save or the keyboard action turns the words, scope and radio choices
     * into SearchOptions and opens SearchResultListActivity.
     */
    public static void showSearchDialog(final Context context, LibraryItem libraryItem) {
        final Dialog dialog = new Dialog(context);
        // requestFeature must run before setContentView; the framework throws if content has
        // already been added, so the title is removed first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_list_add_item);
        dialog.setCancelable(true);
        // The size is copied from the window's current attributes, set to MATCH_PARENT, and
        // applied only after show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageButton save = dialog
                .findViewById(R.id.bt_save);
        ImageButton close = dialog
                .findViewById(R.id.bt_close);

        TextView choose = dialog
                .findViewById(R.id.choose);
        final EditText etSearchWords = dialog
                .findViewById(R.id.search_words);
        final TextView books_selected = dialog
                .findViewById(R.id.books_selected);
        books_selected.setVisibility(View.GONE);
        // These are shared by the listeners below: categoryHashMap maps chosen names to
        // categories, assigned_items holds the names picked so far, and searchScope collects the
        // items to search.
        final HashMap<String, Category> categoryHashMap = new HashMap<String, Category>();
        final ArrayList<String> assigned_items = new ArrayList<String>();
        final ArrayList<LibraryItem> searchScope = new ArrayList<>();
        searchScope.add(libraryItem);
        assigned_items.add(libraryItem.getName());
        books_selected.setText(libraryItem.getName());
        books_selected.setVisibility(View.VISIBLE);


        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a database the chooser button does nothing. Each press refills
                // categoryHashMap from the downloaded categories (argument 0), keyed by name, so
                // two categories with the same name keep the later one.
                if (Constants.db != null) {
                    List<Category> chosencategories = Constants.db.getDpwnloadedCategories(0);
                    List<String> assign_list = new ArrayList<String>();
                    for (int i = 0; i < chosencategories.size(); i++) {
                        assign_list.add(chosencategories.get(i).getName());
                        categoryHashMap.put(chosencategories.get(i).getName(), chosencategories.get(i));

                    }
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.Dialog_Theme);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Names are joined as "name ," and the last character is cut:
                                    // "A" and "B" give "A ,B ," and then "A ,B ". If nothing is
                                    // picked, a toast is shown and the label keeps its earlier
                                    // text.
                                    if (assigned_items.size() > 0) {
                                        String finalselection = "";
                                        for (int a = 0; a < assigned_items.size(); a++) {
                                            finalselection += assigned_items.get(a);
                                            finalselection += " ,";
                                        }
                                        finalselection = finalselection.substring(0, finalselection.length() - 1);
                                        books_selected.setText(finalselection);
                                        books_selected.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast.makeText(context, "آپ نے کسی کتاب کی قسم کا انتخاب نہیں کیا", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                    );
                    // assigned_items is passed in along with the category names and the builder;
                    // the OK handler above reads assigned_items when it is pressed.
                    Helper.multi_selected_list(assigned_items, assign_list, "منتخب کریں", builder);
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // results is passed to getCategoriesDownloadedBooks once for each chosen name that
                // is a category, and its size is checked afterwards.
                List<Book> results = new ArrayList<>();
                for (int j = 0; j < assigned_items.size(); j++) {
                    // The map stays empty until the chooser has been opened once, and a name that
                    // is no category key (such as the initial item) adds nothing; the scope is
                    // then only the initial item.
                    if (categoryHashMap.get(assigned_items.get(j)) != null) {
                            Constants.db.getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(j)).getMICN(), results);
                    }
                }
                // Books from chosen categories are appended after the initial item, which stays
                // first in searchScope.
                if (results.size() > 0) {
                    searchScope.addAll(results);
                }
                String searchWords = "";
                if (etSearchWords.getText() != null) {
                    searchWords = etSearchWords.getText().toString();
                }
                // The checks run in order, empty words first and empty scope second. Only when
                // both pass is the search started and the dialog closed.
                if (searchWords.isEmpty()) {
                    Toast.makeText(context, "تلاش کے الفاظ داخل کریں", Toast.LENGTH_LONG).show();
                } else if (searchScope.size() == 0) {
                    Toast.makeText(context, "تلاش کا دائرہ کار منتخب کریں", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, SearchResultListActivity.class);
                    SearchOptions options = new SearchOptions();
                    options.setSearchType(getSearchType(dialog));
                    options.setSearchMatch(getSearchMatch(dialog));
                    // Collapses every whitespace run to a single space,
                    // after trimming: "  a   b " becomes "a b".
                    options.setSearchText(searchWords.trim().replaceAll("\\s+", " "));
                    options.setSearchScope(searchScope);
                    // The options reach SearchResultListActivity through its static setter rather
                    // than the intent, so they must be set before startActivity.
                    SearchResultListActivity.setSearchOptions(options);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        // The keyboard action repeats the Save flow, with an extra check that skips category
        // lookups while categoryHashMap is empty. It returns true for every action, so the
        // editor's default handling never runs.
        etSearchWords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ArrayList<Book> results = new ArrayList<>();
                for (int j = 0; j < assigned_items.size(); j++) {
                    if (categoryHashMap.size() > 0) {
                        if(categoryHashMap.get(assigned_items.get(j)) != null) {
                            Constants.db.getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(j)).getMICN(), results);
                        }
                    }
                }
                searchScope.addAll(results);
                String searchWords = "";
                if (etSearchWords.getText() != null) {
                    searchWords = etSearchWords.getText().toString();
                }
                if (searchWords.isEmpty()) {
                    Toast.makeText(context, "تلاش کے الفاظ داخل کریں", Toast.LENGTH_LONG).show();
                } else if (searchScope.size() == 0) {
                    Toast.makeText(context, "تلاش کا دائرہ کار منتخب کریں", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, SearchResultListActivity.class);
                    SearchOptions options = new SearchOptions();
                    options.setSearchType(getSearchType(dialog));
                    options.setSearchMatch(getSearchMatch(dialog));
                    options.setSearchText(searchWords.trim().replaceAll("\\s+", " "));
                    options.setSearchScope(searchScope);
                    SearchResultListActivity.setSearchOptions(options);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
                return true;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns OnlyTitles when the by_title radio is checked and CompleteBook otherwise.
     */
    private static SearchType getSearchType(Dialog dialog) {
        RadioButton radioTitlesButton = dialog.findViewById(R.id.by_title);

        if (radioTitlesButton.isChecked()) {
            return SearchType.OnlyTitles;
        }
        return SearchType.CompleteBook;
    }

    /**
     * Full-width, content-height dialog that saves a Favorite for the given page and MJBN under a
     * typed title. An empty title only shows a toast and keeps the dialog open.
     */
    public static void showBookMarkDialog(final Context context, final int PageNo, final int mjbn) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.book_mark_dialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageButton close = dialog
                .findViewById(R.id.bt_close);

        final EditText Title = dialog.findViewById(R.id.title);
        TextView Save = dialog
                .findViewById(R.id.save);

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a zero-length title is refused; a title made of spaces passes and is stored
                // as typed.
                if (Title.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(context, "برائے مہربانی عنوان لکھیں", Toast.LENGTH_SHORT).show();
                } else {
                    Favorite favoriteBook = new Favorite();
                    favoriteBook.setPageNo(PageNo);
                    favoriteBook.setTitle(Title.getText().toString());
                    favoriteBook.setMjbn(mjbn);
                    // The favorite is stored and confirmed with a toast before the dialog closes.
                    Constants.db.addFavoriteBook(favoriteBook);
                    Toast.makeText(context, " پسندیدہ شامل کر دی گئ ہے ", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Fills the info dialog's text views from book. A null book leaves them as the layout defines
     * them, with only Close doing anything.
     */
    public static void showBookInfoDialog(final Context context, Book book) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.book_info);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


        ImageButton close = dialog
                .findViewById(R.id.bt_close);

        if (book != null) {
            TextView book_name = dialog.findViewById(R.id.tv_book_name);
            book_name.setText(book.getName());

            TextView author_name = dialog.findViewById(R.id.tv_author_name);
            author_name.setText(book.getAuthorName());

            TextView publisher_name = dialog.findViewById(R.id.tv_publisher_name);
            publisher_name.setText(book.getPublisherName());

            TextView page_count = dialog.findViewById(R.id.tv_page_count);
            // Page count and MJBN are prefixed with fixed labels; the other views show the book's
            // values directly.
            page_count.setText("صفحات کی تعداد : " + book.getPageCount());

            TextView book_mjbn = dialog.findViewById(R.id.tv_book_mjbn);
            book_mjbn.setText(book.getPdf());

            TextView pdf_file = dialog.findViewById(R.id.tv_pdf_file);
            pdf_file.setText("کتاب کا نمبر : " + book.getMJBN());

            TextView description = dialog.findViewById(R.id.tv_description);
            description.setText(book.getDescription());
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * AllWords is the default. The radios are tested in the order any_word, matched, titles, and
     * the first checked one wins: any_word gives AnyWord, titles gives OrderMatch.
     */
    private static SearchMatch getSearchMatch(Dialog dialog) {
        RadioButton radioAnyButton = dialog.findViewById(R.id.any_word);
        RadioButton radioMatchedButton = dialog.findViewById(R.id.matched);
        RadioButton radioTitlesButton = dialog.findViewById(R.id.titles);

        SearchMatch searchMatch = SearchMatch.AllWords;
        if (radioAnyButton.isChecked()) {
            searchMatch = SearchMatch.AnyWord;
        } else if (radioMatchedButton.isChecked()) {
            searchMatch = SearchMatch.FullMatch;
        } else if (radioTitlesButton.isChecked()) {
            searchMatch = SearchMatch.OrderMatch;
        }
        return searchMatch;
    }

    /**
     * Copies nineteen fields from oldBook into newBook through their setters, changing newBook and
     * leaving oldBook as it was. showBookDownloadMsg uses it so the Book queued for a zip download
     * is a separate object from the caller's.
     */
    public static void factoryBookObjectCopier(Book newBook, Book oldBook){
        newBook.setDownloadID(oldBook.getDownloadID());
        newBook.setMJBN(oldBook.getMJBN());
        newBook.setPdf(oldBook.getPdf());
        newBook.setName(oldBook.getName());
        newBook.setMJAN(oldBook.getMJAN());
        newBook.setLang(oldBook.getLang());
        newBook.setDescription(oldBook.getDescription());
        newBook.setAuthorName(oldBook.getAuthorName());
        newBook.setMJBT(oldBook.getMJBT());
        newBook.setMJCN(oldBook.getMJCN());
        newBook.setVersion(oldBook.getVersion());
        newBook.setSortKey(oldBook.getSortKey());
        newBook.setResourceID(oldBook.getResourceID());
        newBook.setRowVersion(oldBook.getRowVersion());
        newBook.setPublisherName(oldBook.getPublisherName());
        newBook.setPageNo(oldBook.getPageNo());
        newBook.setPageCount(oldBook.getPageCount());
        newBook.setMJPN(oldBook.getMJPN());
        newBook.setAddBook(oldBook.isAddBook());

    }
}
