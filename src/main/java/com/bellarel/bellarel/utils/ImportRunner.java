/*
 * Moves recognised book files from the import folder into the books folder on a background thread
 * and records each one in the database, with a progress dialog shown meanwhile. onPreExecute opens
 * the dialog on Constants.SettingsActivity. doInBackground publishes a count per file, which
 * onProgressUpdate writes into the dialog, and onPostExecute closes it. Toasts are posted to the
 * UI thread from the background step, since doInBackground does not run there.
 */
package com.bellarel.bellarel.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Imports book files from the import folder into the books folder and registers them.
 */
public class ImportRunner  extends AsyncTask<String, String, String> {
    /**
     * Never assigned, so doInBackground always returns null; onPostExecute ignores the result.
     */
    private String resp;
    ProgressDialog progressDialog;

    @Override
    protected String doInBackground(String... args) {
        File dir =  new File(Settings.getInstance().getStorageLocation() + File.separator + MaktabaUtils.DIR_IMPORT);
        File [] files = dir.listFiles(new BookFilter());
        // listFiles returns null when the folder is missing or unreadable; both that case and an
        // empty match end the task with a toast.
        if(files==null || files.length==0 ){

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Constants.SettingsActivity,"امپورٹ کے فولڈر میں کوئی کتاب موجود نہیں ہے۔", Toast.LENGTH_LONG).show();
                }
            });
            return resp;
        }
        for(int i=0;i<files.length;i++){
            // For the third of ten files the dialog reads "3 / 10 Imported..".
            publishProgress( ( i + 1 ) + " / " + files.length + " Imported..");
            String filePath = files[i].getAbsolutePath();
            // Rebuilt on each iteration, because the file name is appended to it below.
            StringBuilder filePathDes = new StringBuilder();
            filePathDes.append(Settings.getInstance().getStorageLocation()).append(File.separator).append(MaktabaUtils.DIR_BOOKS);
            Book book = (new BooksAnalyzer(Constants.SettingsActivity, filePath)).getBookInfo();
            if (book!=null) {
                try {
                    // Copying before recording means a failed copy leaves no database entry for
                    // that book.
                    MaktabaUtils.copyFile(files[i], new File(filePathDes.append(File.separator).append(files[i].getName()).toString()));
                    Constants.db.addDownloadedBook(book);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

            }
            // Runs for a copied or an unrecognised file; a file whose copy failed stays in the
            // import folder.
            files[i].delete();
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Constants.SettingsActivity,"درآمد کامیابی سے کردی گئی ہے۔", Toast.LENGTH_LONG).show();
            }
        });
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
        progressDialog = ProgressDialog.show(Constants.SettingsActivity, "درآمد",
                "درآمد جاری ہے"   );
        progressDialog.setIndeterminate(true);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setMessage(values[0]);
    }
    /**
     * Accepts names ending in either book extension; endsWith is case-sensitive.
     */
    class BookFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.endsWith(MaktabaUtils.EXT_BOOK) || name.endsWith(MaktabaUtils.EXT_BOOK_SHAMILA));
        }
    }
}
