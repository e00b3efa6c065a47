/*
 * Registers, on a background thread, book files already present in storage for each book number
 * the database lists as synced. For each number it builds the path storage/books-dir/number.mjbz.
 * If that file exists, it reads the book's details with BooksAnalyzer and records them through
 * addDownloadedBook. Numbers with no file on disk are skipped without notice.
 */
package com.bellarel.bellarel.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.model.Book;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ImportRunnerFullBooks extends AsyncTask<String, String, String> {
    Context context;
    Activity activity;
    private String resp;
    ProgressDialog progressDialog;

    public ImportRunnerFullBooks(Context _context, Activity _activity) {
        context = _context;
        activity = _activity;
    }

    @Override
    protected String doInBackground(String... params) {
        // Register the synced books that exist in the books folder

        if (activity != null) {


            Settings.getInstance(context);
            String booksDir = Settings.getInstance().getStorageLocation()
                    + File.separator
                    + MaktabaUtils.DIR_BOOKS;

            List<String> localBooksNumbers = DatabaseHelper.getInstance(context).getSyncBooksNumbers();
            if (localBooksNumbers != null && localBooksNumbers.size() != 0) {

                for (int i = 0; i < localBooksNumbers.size(); i++) {
                    // The count is posted before the file check, so it counts numbers visited, not
                    // books actually imported. onProgressUpdate does not display it.
                    publishProgress(String.valueOf(i + 1) + " Imported..");
                    String bookPath = booksDir + "/" + localBooksNumbers.get(i) + ".mjbz";
                    File file = new File(bookPath);

                    if (file.exists()) {

                        BooksAnalyzer analyzer = new BooksAnalyzer(activity, bookPath);
                        Book book = analyzer.getBookInfo();
                        // A null result from the analyzer leaves that file unregistered.
                        if (book != null) {
                            DatabaseHelper.getInstance(context).addDownloadedBook(book);
                        }

                    }


                }
            }

        }

        return resp;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }


    }

    @Override
    protected void onProgressUpdate(final String... text) {
    }

    class BookFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Accepts names ending in MaktabaUtils.EXT_BOOK; the comparison is case-sensitive.
            if (name.endsWith(MaktabaUtils.EXT_BOOK)) {
                return true;
            }
            return false;
        }
    }
}
