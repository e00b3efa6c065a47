/*
 * Registers book files that already sit in the books folder, but only when the database reports
 * zero downloaded books and Constants.BaseActivity is set. Files stay where they are. Each file
 * BooksAnalyzer recognises is added to the database, and the rest are skipped. The progress dialog
 * opens in onPreExecute, shows the per-file count, and closes in onPostExecute.
 */
package com.bellarel.bellarel.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Registers the books already in the books folder when none are recorded yet.
 */
public class ImportRunnerAuto extends AsyncTask<String, String, String> {
    private String resp;
    ProgressDialog progressDialog;

    @Override
    protected String doInBackground(String... args) {
        // Returning here, before any publishProgress, keeps onProgressUpdate from touching the
        // dialog, which onPreExecute creates only when BaseActivity is set.
        if(Constants.db.getDownloadedBooksCount()>0 || Constants.BaseActivity==null){
            return resp;
        }
        File dir =  new File(Settings.getInstance().getStorageLocation() + File.separator + MaktabaUtils.DIR_BOOKS);
        File [] files = dir.listFiles(new BookFilter());
        if(files==null || files.length==0 ){
            return resp;
        }
        for(int i=0;i<files.length;i++){
            publishProgress( ( i + 1 ) + " / " + files.length + " Imported..");
            String filePath = files[i].getAbsolutePath();
            Book book = (new BooksAnalyzer(Constants.BaseActivity, filePath)).getBookInfo();
            // Unrecognised files get no entry and are left in place.
            if (book!=null) {
                Constants.db.addDownloadedBook(book);
            }
        }
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if(Constants.BaseActivity!=null) {
            progressDialog = ProgressDialog.show(Constants.BaseActivity, "توجہ",
                    "انتظار فرمائں ،،، "   );
            progressDialog.setIndeterminate(true);
        }
    }
    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setMessage(values[0]);
    }
    class BookFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Only the plain book extension matches here, while the import filter also accepts the
            // other extension.
            return (name.endsWith(MaktabaUtils.EXT_BOOK));
        }
    }
}
