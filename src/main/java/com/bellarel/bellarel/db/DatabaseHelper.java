/*
 * Keeps one SQLite file in the first path from MaktabaUtils.getWritablePaths and answers the app's
 * queries on books, categories, authors, publishers, gallery entries, favorites, recent books,
 * property pairs and E-code rows. When that file is missing or its stored version differs from
 * DATABASE_VERSION, a copy packaged in the assets overwrites it. Nearly every method fills the
 * shared database field from getWritableDatabase the first time it is needed, so the methods reuse
 * one connection. open() swaps in a connection from SQLiteImporterExporter, and close() closes
 * only that one. Data moves between two table families: the SyncBook and SyncCategory tables feed
 * inserts into the book and category tables, as in addDownloadedBook. Deletes walk category trees
 * and gallery folders depth first.
 */
package com.bellarel.bellarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.ajts.androidmads.sqliteimpex.SQLiteImporterExporter;
import com.bellarel.bellarel.MainActivity;
import com.bellarel.bellarel.model.Author;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.Ecode;
import com.bellarel.bellarel.model.Favorite;
import com.bellarel.bellarel.model.Gallery;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.Publisher;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "maktaba.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * copies the asset database over the file.
     */
    public static final int DATABASE_VERSION = 20;
    /**
     * Key under which importDataBaseFromAssets records a finished copy in the "books_pref"
     * preferences file.
     */
    public static final String SHARED_PREF_DB = "books_prefs11";
    private final Context context;
    /**
     * Static, so each call to open() on any instance replaces it, and close() on any instance
     * closes whichever one was made last.
     */
    private static SQLiteImporterExporter dbHelper;
    /**
     * The connection the query methods share. It stays null until open() or the first method that
     * checks it.
     */
    public SQLiteDatabase database;

    /** The shared helper in Constants.db, created on first use. */
    public static DatabaseHelper getInstance(Context context) {
        // Only the application context is handed on, so the shared helper never holds a reference
        // to an Activity.
        if (Constants.db == null)
            Constants.db = new DatabaseHelper(context.getApplicationContext());
        return Constants.db;
    }

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper accepts an absolute path as the name, so the file lives in the first
        // writable path and not in the default databases folder. This path must match the one
        // built by doesDataBaseExists and importDataBaseFromAssets.
        super(context, MaktabaUtils.getWritablePaths(context).get(0) + File.separator + MainActivity.db, null, DATABASE_VERSION);
        SharedPreferences importPrefs = context.getSharedPreferences("books_pref", Context.MODE_PRIVATE);
        importPrefs.getString(SHARED_PREF_DB, "");

        // Set before the existence check, because doesDataBaseExists and importDataBaseFromAssets
        // both read this field.
        this.context = context;
        // On a first run the asset is copied before anything opens the file. The open that follows
        // then checks the copied file's stored version against DATABASE_VERSION.
        if (!doesDataBaseExists()) {
            importDataBaseFromAssets();
            // getWritableDatabase opens the freshly copied file, which may run onUpgrade, and then
            // runs the SQL in Constants.GALLERY_TABLE on it. The connection it returns is not
            // stored in the database field.
            getWritableDatabase().execSQL(Constants.GALLERY_TABLE);
        }
    }

    /**
     * Copies the asset byte for byte over the database file and shows a toast if that fails. The
     * preference flag at the end is written whether or not the copy succeeded.
     */
    public void importDataBaseFromAssets() {


        SharedPreferences  prefs_import = context.getSharedPreferences("books_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs_import.edit();
        InputStream inputStream = null;

        try {
            // AssetManager.open throws when the asset is absent, so a missing asset lands in the
            // catch block with inputStream still null.
            inputStream = context.getAssets().open(MainActivity.db);
            if (inputStream != null) {
                String localDb = Environment.getExternalStorageDirectory() + File.separator +
                        "BellaRel" + File.separator + MainActivity.db;
                List<String> writablePath = MaktabaUtils.getWritablePaths(context);
                String outFileName = writablePath.get(0) + File.separator + MainActivity.db;
                // Creating the folder first stops FileOutputStream from failing because the parent
                // folder is missing.
                File f = new File(writablePath.get(0));
                if (!f.exists()) {
                    f.mkdirs();
                }

                // FileOutputStream without append truncates any existing file, so the file ends up
                // holding only the asset's bytes.
                FileOutputStream fs = new FileOutputStream(new File(outFileName));
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, and with a non-empty buffer it returns
                // at least one byte otherwise, so the loop copies everything. For example, a
                // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    fs.write(buf, 0, len);
                }
                inputStream.close();
                fs.close();
            } else {
                Toast toastInsertion = Toast.makeText(context, "Could not load books , get Assets Faild...", Toast.LENGTH_LONG);
                toastInsertion.show();
            }
        } catch (Exception ex) {
            // A non-null stream means the open succeeded and the failure happened during the copy
            // or the close.
            if (inputStream != null) {
                Toast toastInsertion = Toast.makeText(context, "Could not load books " + context.getDatabasePath(MainActivity.db).getPath(), Toast.LENGTH_LONG);
                toastInsertion.show();
            } else {
                Toast toastInsertion = Toast.makeText(context, "Could not load books " + context.getAssets().toString(), Toast.LENGTH_LONG);
                toastInsertion.show();
            }
        }
        // commit writes the flag synchronously, so it is stored by the time this method returns.
        edit.putString(SHARED_PREF_DB, "BOOKS HAS BEEN IMPORTED");
        edit.commit();
    }

    /**
     * Replaces whatever connection the database field held with one from the library, and keeps
     * that library object in the static field that close() uses.
     */
    public DatabaseHelper open() throws SQLException {
        dbHelper = new SQLiteImporterExporter(context, MainActivity.db);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        // Requires open() to have run first, since dbHelper is otherwise null. It closes only the
        // library's connection, not the one this helper opens through getWritableDatabase.
        dbHelper.close();
    }

    /**
     * Nothing is created here. The tables come from the copied asset, and SQLiteOpenHelper calls
     * this only for a file whose stored version is 0.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    // import database when upgrading, android automatically runs onUpgrade when database version changes from installed dbversion and current dbversion
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        doesDataBaseExists();
        // Copies the asset over the file again, so the file's contents become the asset's
        // contents, whatever was written to it before.
        importDataBaseFromAssets();
        // The database being upgraded is the one handed in; asking for it again here would
        // recurse.
        database.execSQL(Constants.GALLERY_TABLE);
    }

    /**
     * Lists direct subcategories from the category table first, sorted by SortKey and without rows
     * whose Name is null, then the books of the same category. For example, category 5 with
     * subcategories 7 and 9 and books 30 and 31 yields [7, 9, 30, 31].
     */
    public List<LibraryItem> getLibraryItems(int micn) {
        List<LibraryItem> items = new ArrayList<LibraryItem>();
        List<Category> categories = getDpwnloadedCategories(micn);
        for (Category category : categories)
            items.add(category);
        List<Book> books = getBooks(micn);
        for (Book book : books)
            items.add(book);

        return items;
    }

    /**
     * Reads the book table. Left joins keep a book that has no matching author or publisher, with
     * a null AuthorName or PublisherName. The int mjcn is written into the SQL as digits, so it
     * needs no quoting.
     */
    public List<Book> getBooks(int mjcn) {
        if (database == null)
            database = getWritableDatabase();
        List<Book> books = new ArrayList<Book>();
        Cursor cursor = database.rawQuery("select b.*, a.Name as AuthorName, p.Name as PublisherName from " +
                "book b left join author a on b.mjan = a.mjan " +
                "left join Publisher p on b.mjpn = p.mjpn " +
                "where b.mjcn = " + mjcn + " order by b.sortkey", null);

        // moveToFirst is false on an empty result, so no rows gives an empty list rather than
        // null.
        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                book.setMJPN(cursor.getInt(cursor.getColumnIndex("mjpn")));
                book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
                book.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));

                books.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return books;
    }

    /**
     * Reads SyncBook, not book, and returns every row with that mjbn as a list, which is empty
     * when there is no match.
     */
    public List<Book> getBook(int mjbn) {
        if (database == null)
            database = getWritableDatabase();
        List<Book> books = new ArrayList<Book>();
        Cursor cursor = database.rawQuery("select b.*, a.Name as AuthorName, p.Name as PublisherName from " +
                "SyncBook b left join author a on b.mjan = a.mjan " +
                "left join Publisher p on b.mjpn = p.mjpn " +
                "where b.mjbn = " + mjbn + " order by b.sortkey", null);

        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                book.setMJPN(cursor.getInt(cursor.getColumnIndex("mjpn")));
                book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
                book.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));

                books.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return books;
    }

    /**
     * Reads the book table and maps only the first matching row. It returns null when nothing
     * matches. Unlike getBooks, it leaves MJPN unset but still fills PublisherName.
     */
    public Book findBookByMJBN(int mjbn) {

        if (database == null)
            database = getWritableDatabase();

        Cursor cursor = database.rawQuery("select b.*, a.Name as AuthorName, p.Name as PublisherName from " +
                "book b left join author a on b.mjan = a.mjan " +
                "left join Publisher p on b.mjpn = p.mjpn " +
                "where b.mjbn = " + mjbn, null);
        Book book = null;
        if (cursor.moveToFirst()) {
            book = new Book();
            book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
            book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
            book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
            book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
            book.setName(cursor.getString(cursor.getColumnIndex("Name")));
            book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
            book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
            book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
            book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
            book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
            book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
            book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
            book.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));
        }
        cursor.close();
        return book;
    }

    /**
     * Reads a raw resource line by line and joins the lines with nothing between them, because
     * readLine drops the line endings. The whole text goes to one execSQL call. Each line must
     * therefore end with whatever spacing the SQL needs across the join. The return value counts
     * lines read, not rows inserted.
     */
    public int insertFromFile(int sqlFilePointer, SQLiteDatabase db) throws IOException {
        InputStream insertsStream = context.getResources().openRawResource(sqlFilePointer);
        BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));
        int lines = 0;
        String query = "";
        while (insertReader.ready()) {
            String insertStmt = "";
            String line = insertReader.readLine();
            if (line != null) {
                insertStmt += line;
            }
            query += insertStmt;
            lines++;
        }
        insertReader.close();
        db.execSQL(query);
        return lines;
    }

    /**
     * Deletes depth first: every child listed by getLibraryItems is removed before the category's
     * own row, so the walk covers only the category and book tables.
     */
    public void deleteItem(LibraryItem item, boolean deletePDF) {
        if (item instanceof Category) {
            Category category = (Category) item;
            for (LibraryItem child : getLibraryItems(category.getMICN())) {
                if (child instanceof Category)
                    deleteItem(child, deletePDF);
                else
                    removeBook((Book) child, deletePDF);
            }
            deleteCategory(category);
        } else if (item instanceof Book) {
            removeBook((Book) item, deletePDF);
        }
    }

    public void deleteGalleryItem(Gallery item) {
        // An is_book of 0 marks a folder, whose children are found through parent_id.
        if (item.getIs_book() == 0)  //folder
        {
            ArrayList<Gallery> gallery = new ArrayList<Gallery>();
            for (Gallery child : getSyncGalleryItems(item.getId(), gallery)) {
                // This tests the parent item, which is a folder here, so every child goes through
                // deleteGalleryItem. That method handles both folders and single entries.
                if (item.getIs_book() == 0)
                    deleteGalleryItem(child);
                else
                    deleteGallery(child);
            }
            // The folder's own row goes last, after all its descendants.
            deleteGallery(item);
        } else {
            deleteGallery(item);
        }
    }
    public boolean deleteCategory(Category category) {
        if (database == null)
            database = getWritableDatabase();
        int mjcn = category.getMICN();
        // Returns true when at least one row was removed. For example, mjcn 12 builds the clause
        // "mjcn=12".
        return database.delete("category", "mjcn" + "=" + mjcn, null) > 0;
    }

    /**
     * Removes the book file, the companion file with "-journal" added to its name and, when asked,
     * the PDF, and then the book row. When getBookFile gives null, neither the files nor the row
     * are touched.
     */
    private void removeBook(Book book, boolean deletePDF) {

        File file = MaktabaUtils.getBookFile(book.getMJBN());
        if (file != null) {
            file.delete();
            file = new File(Settings.getInstance().getBooksDir(), book.getMJBN() + MaktabaUtils.EXT_BOOK + "-journal");
            if (file.exists())
                file.delete();
            if (deletePDF) {
                File pdf = MaktabaUtils.getPDFFile(book.getPdf());
                if (pdf != null && pdf.exists())
                    pdf.delete();
            }
            // The row is deleted only after the files, inside the branch that found a book file.
            deleteBook(book);
        }
    }

    public boolean deleteBook(Book book) {
        if (database == null)
            database = getWritableDatabase();
        int mjbn = book.getMJBN();
        return database.delete("book", "mjbn" + "=" + mjbn, null) > 0;
    }

    public boolean deleteGallery(Gallery gallery) {
        if (database == null)
            database = getWritableDatabase();
        int id = gallery.getId();
        return database.delete("gallery", "id" + "=" + id, null) > 0;
    }

    /**
     * Removes every RecentBook row for this book number, and returns true when at least one went.
     */
    public boolean deleteRecentBook(Book book) {
        if (database == null)
            database = getWritableDatabase();
        int mjbn = book.getMJBN();
        return database.delete("RecentBook", "mjbn" + "=" + mjbn, null) > 0;
    }

    /**
     * Keys on FavoriteID, which getFavouriteBooks fills from the fav_id column, so the Book should
     * come from that list.
     */
    public boolean deleteFavBook(Book book) {
        if (database == null)
            database = getWritableDatabase();
        int fav_id = book.getFavoriteID();
        return database.delete("Favorite", "FavoriteID" + "=" + fav_id, null) > 0;
    }

    /**
     * Builds the same path the constructor passes to SQLiteOpenHelper, and checks only that the
     * file is present, not its contents.
     */
    public boolean doesDataBaseExists() {
        List<String> writablePaths = MaktabaUtils.getWritablePaths(context);
        File databaseFile = new File(writablePaths.get(0) + File.separator + MainActivity.db);
        return (databaseFile.exists());
    }

    /**
     * Returns a new Category even when no row matches, with its fields left as Category's
     * defaults. addDownloadedBook depends on the parent number read here to stop its upward walk.
     */
    public Category getSyncCategory(int mjcn) {
        if (database == null)
            database = getWritableDatabase();
        String SQL_QUERY = "select  * from SyncCategory where mjcn = " + mjcn;
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        Category category = new Category();

        if (cursor.moveToFirst()) {
            category.setMICN(cursor.getInt(cursor.getColumnIndex("mjcn")));
            category.setName(cursor.getString(cursor.getColumnIndex("Name")));
            category.setParentMICN(cursor.getInt(cursor.getColumnIndex("P_mjcn")));
            category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
        }
        cursor.close();
        return category;
    }

    /**
     * The table name is concatenated into the SQL, while the book name is bound as an argument.
     * String.valueOf turns a null name into the text "null". LIMIT 1 means the loop reads at most
     * one row, and the result is "" when there is none.
     */
    public String getDownloadId(String Table, String name ) {
        if (database == null) {
            database = getWritableDatabase();
        }

        String query = "select url_id from "+Table+" where book_name = ? limit 1";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(name)});
        String downloadId = "";
        if (cursor.moveToFirst()) {
            do {
                downloadId = cursor.getString(cursor .getColumnIndex("url_id"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return downloadId;
    }

    /**
     * Turning off write-ahead logging from API 16 on sends writes straight into the main file
     * rather than a -wal side file, so the single file that doesDataBaseExists checks and the
     * asset copy overwrites holds all the data.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Appends the direct children of mjcn from SyncCategory, sorted by SortKey, to the caller's
     * list and returns that same list. Each child is marked as not a header.
     */
    public List<Category> getSyncCategories(int mjcn, List<Category> categories) {
        if (database == null)
            database = getWritableDatabase();
        Cursor cursor = database.rawQuery("select  * from SyncCategory where P_mjcn = " + mjcn + " Order by SortKey Asc", null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setMICN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                category.setName(cursor.getString(cursor.getColumnIndex("Name")));
                category.setParentMICN(cursor.getInt(cursor.getColumnIndex("P_mjcn")));
                category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                category.setHeader(false);
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    /**
     * Appends the direct children of a gallery entry, sorted by sort_key, to the caller's list. An
     * SQLiteException, such as one from a missing gallery table, is caught here. The
     * Constants.GALLERY_TABLE SQL then runs, and the list is returned with whatever it holds so
     * far.
     */
    public List<Gallery> getSyncGalleryItems(int id, List<Gallery> galleries) {
        try {
            if (database == null)
                database = getWritableDatabase();
            Cursor cursor = database.rawQuery("select  * from gallery where parent_id = " + id + " Order by sort_key Asc", null);
            if (cursor.moveToFirst()) {
                do {
                    Gallery gallery = new Gallery();
                    gallery.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    gallery.setIs_book(cursor.getInt(cursor.getColumnIndex("is_book")));
                    gallery.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
                    gallery.setName(cursor.getString(cursor.getColumnIndex("name")));
                    gallery.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    gallery.setType(cursor.getString(cursor.getColumnIndex("type")));
                    galleries.add(gallery);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLiteException e) {
            database.execSQL(Constants.GALLERY_TABLE);
        }
        return galleries;
    }

    public int getGalleryItemId(String path) {
        if (database == null)
            database = getWritableDatabase();
        int id = -1;
        // GLOB is case-sensitive and treats *, ? and [ as wildcards. Wrapping the path in *
        // matches any name that contains it, so "a.jpg" matches "x/a.jpg".
        Cursor cursor = database.rawQuery("select id from gallery where name GLOB ?", new String[]{"*" + path + "*"});
        if (cursor.moveToFirst()) {
            do {
                // The loop keeps overwriting id, so the last matching row wins. It stays -1 when
                // nothing matches.
                id = cursor.getInt(cursor.getColumnIndex("id"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    public void updateGallerySortKey(int sort_key, int id) {
        if (database == null)
            database = getWritableDatabase();
        // Both values are ints concatenated as digits. An id with no row changes nothing and
        // raises no error.
        String query = "update gallery set sort_key = " + sort_key + " where id = " + id;
        database.execSQL(query);
    }

    /**
     * Writes to SyncCategory, not category. The numbers go into the SQL as digits, while the name
     * is bound so that quotes in it do not break the statement.
     */
    public void updateCategoryActivity(Category category) {
        if (database == null)
            database = getWritableDatabase();

        String category_sort = String.valueOf(category.getSortKey());
        String parent_module_id = String.valueOf(category.getParentMICN());
        String category_name = category.getName();
        String category_module_id = String.valueOf(category.getMICN());

        String query = "update SyncCategory set SortKey = " + category_sort + ", P_mjcn = " + parent_module_id + ", Name = ?" +
                " where mjcn = " + category_module_id;
        database.execSQL(query, new Object[]{category_name});

    }

    /**
     * Updates an author's name and biography by mjan. The text values are bound and the number is
     * concatenated.
     */
    public void updateAuthorActivity(Author author) {
        if (database == null)
            database = getWritableDatabase();

        String name = author.getName();
        String biography = author.getBiography();
        String module_id = String.valueOf(author.getMjan());

        String query = "update Author set Name = ?, Biography = ?" +
                " where mjan = " + module_id;
        database.execSQL(query, new Object[]{name, biography});

    }
    /**
     * Updates a publisher's name and introduction by mjpn. The text values are bound and the
     * number is concatenated.
     */
    public void updatePublisherActivity(Publisher publisher) {
        if (database == null)
            database = getWritableDatabase();

        String name = publisher.getName();
        String introduction = publisher.getIntroduction();
        String module_id = String.valueOf(publisher.getMjpn());

        String query = "update Publisher set Name = ?, Introduction = ?" +
                " where mjpn = " + module_id;
        database.execSQL(query, new Object[]{name, introduction});

    }

    /**
     * Moves a SyncBook row to another category and sets its Pdf value. A book that exists only in
     * the book table is not changed.
     */
    public void updateBookActivity(Book book) {
        if (database == null)
            database = getWritableDatabase();

        String parent_module_id = String.valueOf(book.getMJCN());
        String pdf_id = book.getPdf();
        String book_module_id = String.valueOf(book.getMJBN());

        String query = "update SyncBook set mjcn = " + parent_module_id + ", Pdf = ?" +
                " where mjbn = " + book_module_id;
        database.execSQL(query, new Object[]{pdf_id});

    }
    /**
     * The id the insert assigns is set on the item, and sort_key is not set here;
     * updateGallerySortKey sets it later. Insert failures return -1 rather than throwing, and both
     * branches only print.
     */
    public void addGalleryItem(Gallery galleryItem) {
        if (database == null)
            database = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_book", galleryItem.getIs_book());
            contentValues.put("parent_id", galleryItem.getParent_id());
            contentValues.put("name", galleryItem.getName());
            contentValues.put("path", galleryItem.getPath());
            contentValues.put("type", galleryItem.getType());
            long response = database.insert("gallery", null, contentValues);
            // The id is written back before the result is checked, so a failed insert leaves the
            // item with id -1.
            galleryItem.setId((int) response);
            if (response != -1) {
                System.out.print(0);
            } else {
                System.out.print(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Copies the book's chain of categories from SyncCategory into category, then the book itself
     * into book, so getLibraryItems can reach it from the top.
     */
    public void addDownloadedBook(Book book) {

        if (database == null)
            database = getWritableDatabase();
//		create categories first and add to database
        int parentId = book.getMJCN();
        // Walks up the tree until a parent number of 0 or less. For example, mjcn 12 with parent
        // 4, whose parent is 0, copies 12 and then 4 before stopping.
        while (parentId > 0) {
            Category category = getSyncCategory(parentId);
            parentId = category.getParentMICN();
            // insert reports a failure such as a key conflict by returning -1, so a category that
            // was already copied does not stop the walk.
            addCategory(category);
        }


        try {
            ContentValues contentValues = new ContentValues();
            // The lower-case column names still match the Name and PDF columns read elsewhere,
            // because SQLite compares column names without regard to case.
            contentValues.put("mjbn", book.getMJBN());
            contentValues.put("mjan", book.getMJAN());
            contentValues.put("mjcn", book.getMJCN());
            contentValues.put("mjbt", book.getMJBT());
            contentValues.put("mjpn", book.getMJPN());
            contentValues.put("version", book.getVersion());
            contentValues.put("pagecount", book.getPageCount());
            contentValues.put("sortkey", book.getSortKey());
            contentValues.put("name", book.getName());
            contentValues.put("pdf", book.getPdf());
            contentValues.put("language", book.getLang());
            contentValues.put("description", book.getDescription());
            // A failed insert returns -1. Both branches below only print, so the caller is not
            // told whether the book was added.
            long response = database.insert("book", null, contentValues);
            if (response != -1) {
                System.out.print(0);
            } else {
                System.out.print(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies the four category fields into the category table. A failed insert is only printed.
     */
    public void addCategory(Category category) {
        if (database == null)
            database = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mjcn", category.getMICN());
            contentValues.put("Name", category.getName());
            contentValues.put("P_mjcn", category.getParentMICN());
            contentValues.put("SortKey", category.getSortKey());
            long response = database.insert("category", null, contentValues);
            if (response != -1) {
                System.out.print(0);
            } else {
                System.out.print(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void addFavoriteBook(Favorite favorite){
        // getReadableDatabase normally returns the same writable connection, so the insert below
        // can write. This method does not use the database field.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "insert into Favorite (mjbn, pageno, title) values(?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindLong(1, favorite.getMjbn());
        statement.bindLong(2, favorite.getPageNo());
        // bindString rejects a null title with an exception, so each favorite needs a title.
        statement.bindString(3, favorite.getTitle());
        statement.execute();
    }

    /**
     * Reads direct children from the category table, sorted by SortKey, and drops rows whose Name
     * is null.
     */
    public List<Category> getDpwnloadedCategories(int mjcn) {
        if (database == null)
            database = getWritableDatabase();

        List<Category> categories = new ArrayList<Category>();
        String SQL_QUERY =
                "select  * from category where P_mjcn = " +
                        mjcn + " Order by SortKey Asc";
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setMICN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                category.setName(cursor.getString(cursor.getColumnIndex("Name")));
                category.setParentMICN(cursor.getInt(cursor.getColumnIndex("P_mjcn")));
                category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                if (category.getName() != null) {
                    categories.add(category);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    public int getCountOfCategories(int categoryId) {
        // Uses the database field without filling it first, so some other method must have opened
        // it. COUNT always returns one row, so the result is the number of children.
        String SQL_QUERY = "select  COUNT (*) from SyncCategory where P_mjcn = " + categoryId;
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        int categoryCount = 0;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            categoryCount = cursor.getInt(0);
        }
        cursor.close();
        return categoryCount;
    }

    public int getCountOfCategory(int mjcn) {
        // Same precondition as getCountOfCategories. The result is how many SyncCategory rows
        // carry this mjcn.
        String SQL_QUERY = "select  COUNT (*) from SyncCategory where mjcn = " + mjcn;
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        int categoryCount = 0;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            categoryCount = cursor.getInt(0);
        }
        cursor.close();
        return categoryCount;
    }

    /**
     * Walks SyncCategory recursively and collects books only from categories that have no
     * subcategories, so a parent's own books are never read. Books already in the book table are
     * skipped. The parent's cursor stays open while its children are visited.
     */
    public void getCategoriesBooks(int mjcn, List<Book> downloadBooks) {
        if (database == null)
            database = getWritableDatabase();

        Cursor subCategoryCursor = database.rawQuery("SELECT * from SyncCategory where P_mjcn = " + mjcn, null);
        if (subCategoryCursor.getCount() > 0) {
            if (subCategoryCursor.moveToFirst()) {
                do {
                    int sub_category_module_id = subCategoryCursor.getInt(subCategoryCursor.getColumnIndex("mjcn"));
                    getCategoriesBooks(sub_category_module_id, downloadBooks);
                } while (subCategoryCursor.moveToNext());
            }
        } else {
            // A left join keeps books that have no author, and PublisherName is not filled here.
            Cursor bookCursor = database.rawQuery("select  b.*, a.Name as AuthorName from SyncBook b left join author a on b.mjan = a.mjan where b.mjcn = " + mjcn, null);
            if (bookCursor.getCount() > 0) {
                if (bookCursor.moveToFirst()) {

                    do {
                        int module_id = bookCursor.getInt(bookCursor.getColumnIndex("mjbn"));
                        // Skips books already copied into book, so the list holds only those not
                        // yet downloaded.
                        if (!doesBookExistsAlready(module_id)) {
                            Book book = new Book();
                            book.setMJBN(bookCursor.getInt(bookCursor.getColumnIndex("mjbn")));
                            book.setMJCN(bookCursor.getInt(bookCursor.getColumnIndex("mjcn")));
                            book.setMJAN(bookCursor.getInt(bookCursor.getColumnIndex("mjan")));
                            book.setMJBT(bookCursor.getInt(bookCursor.getColumnIndex("mjbt")));
                            book.setMJPN(bookCursor.getInt(bookCursor.getColumnIndex("mjpn")));
                            book.setName(bookCursor.getString(bookCursor.getColumnIndex("Name")));
                            book.setVersion(bookCursor.getInt(bookCursor.getColumnIndex("Version")));
                            book.setPageCount(bookCursor.getInt(bookCursor.getColumnIndex("PageCount")));
                            book.setDescription(bookCursor.getString(bookCursor.getColumnIndex("Description")));
                            book.setPdf(bookCursor.getString(bookCursor.getColumnIndex("PDF")));
                            book.setLang(bookCursor.getString(bookCursor.getColumnIndex("Language")));
                            book.setSortKey(bookCursor.getInt(bookCursor.getColumnIndex("SortKey")));
                            book.setAuthorName(bookCursor.getString(bookCursor.getColumnIndex("AuthorName")));

                            downloadBooks.add(book);
                        }
                    } while (bookCursor.moveToNext());
                }
            }
            bookCursor.close();
        }
        subCategoryCursor.close();
    }

    /**
     * Searches SyncBook by book, author or publisher name with case-sensitive GLOB, on text first
     * passed through MaktabaUtils.ignoreOrNot. An SQLiteException is caught and the list is
     * returned as it stands. PublisherName is selected but not set on the Book.
     */
    public List<Book> getSearchedBooks(String searchedText) {
        if (database == null)
            database = getWritableDatabase();
        List<Book> books = new ArrayList<Book>();

        String SQL_QUERY =
                "select b.*, a.Name as AuthorName, p.Name as PublisherName from SyncBook b left join author a on b.mjan = a.mjan left join Publisher p on b.mjpn = p.mjpn " +
                        "where b.name GLOB ?" +
                        " OR  a.Name GLOB ?" +
                        " OR p.Name GLOB ? order by b.name, a.name, p.name";
        // The same pattern, *text*, fills all three placeholders, so a match in any one name is
        // enough.
        String[] args = new String[]{
                "*" + MaktabaUtils.ignoreOrNot(searchedText, true) + "*",
                "*" + MaktabaUtils.ignoreOrNot(searchedText, true) + "*",
                "*" + MaktabaUtils.ignoreOrNot(searchedText, true) + "*"};
        try {
            Cursor cursor = database.rawQuery(SQL_QUERY, args);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        Book book = new Book();
                        book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                        book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                        book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                        book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                        book.setMJPN(cursor.getInt(cursor.getColumnIndex("mjpn")));
                        book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                        book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                        book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                        book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                        book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                        book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                        book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                        book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));

                        books.add(book);
                    } while (cursor.moveToNext());
                }

            }
            cursor.close();
        } catch (SQLiteException e) {
        }

        return books;
    }

    /**
     * The same search as getSearchedBooks but over the book table, with no catch, so SQL errors
     * reach the caller.
     */
    public List<Book> getSearchedDownloadBooks(String searchedText) {
        if (database == null)
            database = getWritableDatabase();
        List<Book> books = new ArrayList<Book>();

        String name_like = MaktabaUtils.ignoreOrNot(searchedText, true);
        String author_name_like = MaktabaUtils.ignoreOrNot(searchedText, true);
        String publisher_name_like = MaktabaUtils.ignoreOrNot(searchedText, true);

        String SQL_QUERY =
                "select b.*, a.Name as AuthorName, p.Name as PublisherName from book b left join author a on b.mjan = a.mjan left join Publisher p on b.mjpn = p.mjpn " +
                        "where b.name GLOB ?" +
                        " OR  a.Name GLOB ?" +
                        " OR p.Name GLOB ? order by b.name, a.name, p.name";
        Cursor cursor = database.rawQuery(SQL_QUERY, new String[]{
                "*" + name_like + "*", "*" + author_name_like + "*", "*" + publisher_name_like + "*"});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    Book book = new Book();
                    book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                    book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                    book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                    book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                    book.setMJPN(cursor.getInt(cursor.getColumnIndex("mjpn")));
                    book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                    book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                    book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                    book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                    book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                    book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));

                    books.add(book);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return books;
    }
    /**
     * Ensures the E120 row exists before reading.
     */
    public List<Ecode> getEcodesList() {
        if (database == null)
            database = getWritableDatabase();
        // Runs after the database field is filled, because checkIfEcodeExist reads that field
        // directly.
        checkIfEcodeExist();

        List<Ecode> list = new ArrayList<>();
         String SQL_QUERY =
                "Select * from ECodes" ;
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Ecode ecode = new Ecode();
                // Each column of an ECodes row goes into the Ecode object with the matching
                // setter.
                ecode.setId(cursor.getInt(cursor.getColumnIndex("id")));
                ecode.setName(cursor.getString(cursor.getColumnIndex("name")));
                ecode.setEcode(cursor.getString(cursor.getColumnIndex("ecode")));
                ecode.setExtra_uses(cursor.getString(cursor.getColumnIndex("extra_uses")));
                ecode.setFunctions(cursor.getString(cursor.getColumnIndex("functions")));
                ecode.setHealth_info(cursor.getString(cursor.getColumnIndex("health_info")));
                ecode.setOther_name(cursor.getString(cursor.getColumnIndex("other_name")));
                ecode.setSource(cursor.getString(cursor.getColumnIndex("source")));
                ecode.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                ecode.setUses(cursor.getString(cursor.getColumnIndex("uses")));
                list.add(ecode);

            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Inserts the E120 row only when no row has that ecode. `Ecodes` and ECodes name the same
     * table, because SQLite table names ignore case.
     */
    public void checkIfEcodeExist(){
        String SQL_QUERY =
                "Select * from ECodes where ecode = 'E120'";
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        if (!cursor.moveToFirst()) {
            SQL_QUERY = "insert into `Ecodes` (ecode,name,other_name,functions,status,source,health_info,uses,extra_uses)" +
                    "values('E120','Carminic Acid','Carmine of Cochineal; C.I. 75470; Natural Red 4','Colouring','Haraam'," +
                    "'From insect Cochineal','Red, Asthma, anaphylaxis (possibly lifethreatening), hay fever, hives, aspirin " +
                    "sensitive people may wish to avoid','Some alcoholic drinks, red apple sauce, pie fillings, meats, baked goods," +
                    " yoghurt','Cosmetics, red eye make-up, shampoo, mascara')";
            database.execSQL(SQL_QUERY);
        }
    }

    /**
     * Mirrors getCategoriesBooks over the category and book tables: it recurses to categories with
     * no subcategories and adds every book there, with no filter for existing ones.
     */
    public void getCategoriesDownloadedBooks(int mjcn, List<Book> downloadBooks) {
        if (database == null)
            database = getWritableDatabase();
        Cursor subCategoryCursor = database.rawQuery("SELECT * from category " +
                "where P_mjcn = " + mjcn, null);
        if (subCategoryCursor.getCount() > 0) {
            if (subCategoryCursor.moveToFirst()) {
                do {
                    int sub_category_module_id = subCategoryCursor.getInt(subCategoryCursor.getColumnIndex("mjcn"));
                    getCategoriesDownloadedBooks(sub_category_module_id, downloadBooks);
                } while (subCategoryCursor.moveToNext());
            }
        } else {
            Cursor bookCursor = database.rawQuery("select  b.*, a.Name as AuthorName from book b left join author a on b.mjan = a.mjan where b.mjcn = " + mjcn, null);
            if (bookCursor.getCount() > 0) {
                if (bookCursor.moveToFirst()) {

                    do {
                        Book book = new Book();
                        book.setMJBN(bookCursor.getInt(bookCursor.getColumnIndex("mjbn")));
                        book.setMJCN(bookCursor.getInt(bookCursor.getColumnIndex("mjcn")));
                        book.setMJAN(bookCursor.getInt(bookCursor.getColumnIndex("mjan")));
                        book.setMJBT(bookCursor.getInt(bookCursor.getColumnIndex("mjbt")));
                        book.setMJPN(bookCursor.getInt(bookCursor.getColumnIndex("mjpn")));
                        book.setName(bookCursor.getString(bookCursor.getColumnIndex("Name")));
                        book.setVersion(bookCursor.getInt(bookCursor.getColumnIndex("Version")));
                        book.setPageCount(bookCursor.getInt(bookCursor.getColumnIndex("PageCount")));
                        book.setDescription(bookCursor.getString(bookCursor.getColumnIndex("Description")));
                        book.setPdf(bookCursor.getString(bookCursor.getColumnIndex("PDF")));
                        book.setLang(bookCursor.getString(bookCursor.getColumnIndex("Language")));
                        book.setSortKey(bookCursor.getInt(bookCursor.getColumnIndex("SortKey")));
                        book.setAuthorName(bookCursor.getString(bookCursor.getColumnIndex("AuthorName")));
                        downloadBooks.add(book);
                    } while (bookCursor.moveToNext());
                }
            }
            bookCursor.close();
        }
        subCategoryCursor.close();
    }

    /**
     * Loads the property table into a Key to Value map, where a repeated key keeps its last value.
     * A missing table gives an empty map.
     */
    public HashMap readPreferences() {
        if (database == null)
            database = getWritableDatabase();
        HashMap hashMap = new HashMap();
        try {
            Cursor cursor = database.rawQuery("select * from property", null);
            if (cursor.moveToFirst()) {
                // loop over all the records in the table and add them to hashmap
                do {
                    hashMap.put(cursor.getString(cursor.getColumnIndex("Key")), cursor.getString(cursor.getColumnIndex("Value")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
            /* don't do anything if prefrences not found here */
        }
        return hashMap;
    }

    /**
     * Lists recently read books, newest RecentBookID first. The inner join with Author leaves out
     * any book whose mjan has no author row. The stored page number comes from RecentBook.
     */
    public List<Book> getBooksStudied() {
        if (database == null)
            database = getWritableDatabase();
        List<Book> booksStudied = new ArrayList<Book>();
        Cursor cursor = database.rawQuery("select b.*, r.pageno, a.Name as AuthorName from RecentBook r, Book b, Author a where b.mjbn = r.mjbn and a.mjan = b.mjan order by r.RecentBookID desc", null);
        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                book.setPageNo(cursor.getInt(cursor.getColumnIndex("PageNo")));
                book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
                booksStudied.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return booksStudied;
    }
    /**
     * Same join as getBooksStudied over Favorite, adding the favorite's title and FavoriteID,
     * which deleteFavBook uses later.
     */
    public List<Book> getFavouriteBooks() {
        if (database == null)
            database = getWritableDatabase();
        List<Book> favouriteBooks = new ArrayList<Book>();
        Cursor cursor = database.rawQuery("select b.*, r.pageno, a.Name as AuthorName, r.title as title, r.FavoriteID as fav_id from Favorite r, Book b, Author a where b.mjbn = r.mjbn and a.mjan = b.mjan order by r.FavoriteID desc", null);
        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.setMJBN(cursor.getInt(cursor.getColumnIndex("mjbn")));
                book.setMJCN(cursor.getInt(cursor.getColumnIndex("mjcn")));
                book.setMJAN(cursor.getInt(cursor.getColumnIndex("mjan")));
                book.setMJBT(cursor.getInt(cursor.getColumnIndex("mjbt")));
                book.setName(cursor.getString(cursor.getColumnIndex("Name")));
                book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
                book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
                book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
                book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
                book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
                book.setPageNo(cursor.getInt(cursor.getColumnIndex("PageNo")));
                book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
                book.setFavTitle(cursor.getString(cursor.getColumnIndex("title")));
                book.setFavoriteID(cursor.getInt(cursor.getColumnIndex("fav_id")));
                favouriteBooks.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favouriteBooks;
    }
    public void addRecentBook(Book book) {
        if (database == null)
            database = getWritableDatabase();
        int mjbn = book.getMJBN();
        // Deleting first keeps at most one RecentBook row per book. The insert then adds a fresh
        // row with the current page, which getBooksStudied orders by descending RecentBookID.
        database.execSQL("delete from RecentBook where mjbn = " + mjbn);
        mjbn = book.getMJBN();
        int pageNo = book.getPageNo();
        database.execSQL("insert into RecentBook (mjbn, pageno) values(" + mjbn + "," + pageNo + ");");

    }

    /**
     * Does the same insert as addCategory but does not fill the database field, so the field must
     * already hold a connection.
     */
    public void addRecentCategory(Category category) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mjcn", category.getMICN());
            contentValues.put("Name", category.getName());
            contentValues.put("P_mjcn", category.getParentMICN());
            contentValues.put("SortKey", category.getSortKey());
            long response = database.insert("category", null, contentValues);
            if (response != -1) {
                System.out.print(0);
            } else {
                System.out.print(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * EXISTS always yields one row holding 0 or 1, so moveToFirst has a row to read.
     */
    private boolean doesBookExistsAlready(int mjbn) {
        if (database == null)
            database = getWritableDatabase();
        String Query = "SELECT EXISTS (SELECT * FROM book WHERE mjbn='" + mjbn + "' LIMIT 1)";
        Cursor cursor = database.rawQuery(Query, null);
        // The EXISTS query always returns one row, holding 1 when a matching book row exists and 0
        // when none does.
        cursor.moveToFirst();
        if (cursor.getInt(0) == 1) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;

    }

    public void setPreference(String key, String value) {
        if (database == null) {
            database = getWritableDatabase();
        }
        // Only updates, so a key with no row is not created and the call changes nothing. New keys
        // go through insertPrefrences.
        String query = "update property set value = ? where key = ?";
        database.execSQL(query, new Object[]{value, key});
    }

    public void insertPrefrences(String key, String value) {
        if (database == null)
            database = getWritableDatabase();
        // Inserts a new Key and Value row, binding both. Whether a repeated key is allowed depends
        // on the property table's schema.
        String query = "insert into property(Key, Value)Values(?,?)";
        database.execSQL(query, new Object[]{key, value});
    }

    public int getAllBooksCount() {
        if (database == null)
            database = getWritableDatabase();
        // Counts rows by fetching every SyncBook row and taking the cursor's size.
        String SQL_QUERY = "select  * from SyncBook";
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        return cursor.getCount();
    }

    public int getDownloadedBooksCount() {
        if (database == null)
            database = getWritableDatabase();
        // Counts rows in the book table the same way, by taking the size of a full select.
        String SQL_QUERY = "select  * from Book";
        Cursor cursor = database.rawQuery(SQL_QUERY, null);
        return cursor.getCount();
    }

    /**
     * The book numbers (mjbn) of every SyncBook row, as text for building file names.
     */
    public List<String> getSyncBooksNumbers() {
        if (database == null)
            database = getWritableDatabase();
        List<String> numbers = new ArrayList<>();
        Cursor cursor = database.rawQuery("select mjbn from SyncBook", null);
        // A new cursor sits before the first row, so moveToNext also reaches the first one. An
        // empty table gives an empty list.
        while (cursor.moveToNext())
            numbers.add(cursor.getString(0));
        cursor.close();
        return numbers;
    }
}
