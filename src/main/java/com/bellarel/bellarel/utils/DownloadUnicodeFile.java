/*
 * Downloads the queued .mjbz book files one after another on an AsyncTask worker thread, then
 * hands over to DownoadPDFFile when PDFs are queued. Each pass takes the head of
 * Constants.downloadsUnicode and starts PDFDownloadService to show a notification. It streams the
 * file into the books directory while updating Constants.Progress, records the book in
 * Constants.db and removes it from the queue. Success and failure both continue with the next
 * queued book, and user messages are posted to the UI thread.
 */
package com.bellarel.bellarel.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.services.PDFDownloadService;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadUnicodeFile extends AsyncTask<String, String, String> {

    Context m_context;
    int progress = 0;
    NotificationCompat.Builder mBuilder;
    Intent runningIntent;
    /**
     * Static, so every instance reads and writes the same value. The toast runnables read it when
     * they run, not when they are posted.
     */
    public static String m_book_name = "";
    Book key;
    private DownloadManager downloadManager;
    int total = 0;
    private static HashMap<Long, Book> downloadsRunning = new HashMap<>();

    public DownloadUnicodeFile(Context context) {

      downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        m_context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");
    }

    @Override
    protected String doInBackground(String... params) {
        // The Unicode queue is drained first. If it is empty the PDF task is started instead, and
        // if both are empty nothing runs.
        if (Constants.downloadsUnicode.size() > 0){
            download();
        }else if (Constants.downloadsPdfs.size() > 0){
            new DownoadPDFFile(m_context).execute();
        }
        return null;
    }

    public void download(){

        try {
            System.out.println("Downloading");
            final Book book = Constants.downloadsUnicode.get(0);
            key = book;
            m_book_name = book.getPdf();
            runningIntent = new Intent(m_context, PDFDownloadService.class);
            // An empty PDF name means the book has no PDF part, and the notification then shows
            // the book name. Otherwise it shows the file name, so MJBN 42 gives 42.mjbz.
            if (m_book_name.equalsIgnoreCase("")) {
                runningIntent.putExtra(Constants.INTENT_KEY_NAME, book.getName());
            } else {
                runningIntent.putExtra(Constants.INTENT_KEY_NAME, String.valueOf(book.getMJBN()) + ".mjbz");
            }
            m_context.startService(runningIntent);

            URL mjbz_url = new URL(Constants.serverUrl(Constants.BASE_URL_DOWNLOAD_MJBZ + book.getDownloadID()));
            // The file is named by MJBN, so downloading the same book again overwrites its earlier
            // file.
            String output_mjbz_file_path = Settings.getInstance().getBooksDir() + "/" + book.getMJBN() + ".mjbz";

            int count = 0;
            final HttpURLConnection connection = (HttpURLConnection) mjbz_url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();

            InputStream input_stream = new BufferedInputStream(mjbz_url.openStream(), 99999);
            OutputStream output_stream = new FileOutputStream(output_mjbz_file_path);

            byte data[] = new byte[4096];

            long total = 0;
            Constants.Progress = 0;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((count = input_stream.read(data)) != -1) {
                total += count;
                output_stream.write(data, 0, count);
                // progress is kept as downloaded bytes / 100
                Constants.Progress = total / 100;
            }
            output_stream.flush();
            output_stream.close();
            input_stream.close();
            // Only books without a PDF part stop the service, get recorded and show a toast here.
            // For books with a PDF part the notification stays up for the steps below.
            if (m_book_name.equalsIgnoreCase("")) {
                m_context.stopService(runningIntent);
                Constants.db.addDownloadedBook(book);
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(m_context, m_book_name.concat(" ڈاؤن لوڈ ہو گیا ہے "), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Removal happens before the next step is chosen, so the recursive call below finds
            // the next book at index 0.
            Constants.downloadsUnicode.remove(key);
            if(Constants.downloadsUnicode.size() > 0){
                // Each further book is handled by a nested call on the same worker thread.
                download();
            }else{
                if(Constants.downloadsPdfs.size() > 0){
                    DownoadPDFFile downoadPDFFile = new DownoadPDFFile(m_context);
                    downoadPDFFile.execute();
                }else{
                    // With both queues empty, the service is stopped and the last book is
                    // recorded.
                    m_context.stopService(runningIntent);
                    Constants.db.addDownloadedBook(book);
                }
            }
        } catch (final Exception e) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(m_context, m_book_name + " فائل ڈاؤن لوڈ نہیں کی جا سکتی، انٹرنیٹ یا کچھ اور مسئلہ ", Toast.LENGTH_LONG).show();
                }
            });
            Constants.downloadsUnicode.remove(key);
            // On failure the service is stopped here only for a book without a PDF part. The
            // branch below stops it once both queues are empty.
            if (m_book_name.equalsIgnoreCase("")) {
                m_context.stopService(runningIntent);
            }
            if(Constants.downloadsUnicode.size() > 0){
                download();
            }else{
                if(Constants.downloadsPdfs.size() > 0){
                    DownoadPDFFile downoadPDFFile = new DownoadPDFFile(m_context);
                    downoadPDFFile.execute();
                }else{
                    m_context.stopService(runningIntent);
                }
            }
        }
    }

    /**
     * Formats a byte count with a unit prefix, where exp is the whole number of unit powers in
     * bytes. For example, 1536 with si false gives exp 1, prefix Ki and 1.5 KiB. Below one unit,
     * 999 returns 999 B.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
