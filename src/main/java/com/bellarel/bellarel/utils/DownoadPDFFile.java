/*
 * Downloads the queued PDF files one after another on an AsyncTask worker thread, and hands over
 * to DownloadUnicodeFile once the PDF queue is empty. Each pass takes the head of
 * Constants.downloadsPdfs and starts PDFDownloadService with the PDF name. It checks that the
 * target path stays inside the PDF directory, streams the file there while updating
 * Constants.Progress, records the book in Constants.db and removes it from the queue. On failure
 * it shows a message, removes the book and still moves on to the next one.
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownoadPDFFile extends AsyncTask<String, String, String> {
    int progress = 0;
    Context m_context;
    Intent runningIntent;
    /**
     * Static, so every instance shares it. The toast runnables read it when they run on the UI
     * thread.
     */
    public static String m_book_name = "";
    Book key;
    NotificationCompat.Builder mBuilder;
    private DownloadManager downloadManager;
    private static HashMap<Long, Book> downloadsRunning = new HashMap<>();

    public DownoadPDFFile(Context context) {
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
        // PDFs are handled first here, and the Unicode task starts only when no PDF is queued.
        if (Constants.downloadsPdfs.size() > 0){
            download();
        }else if(Constants.downloadsUnicode.size() > 0){
            new DownloadUnicodeFile(m_context).execute();
        }
        return null;
    }

    public void download(){
        // Read before the try block, so the list must be non-empty on entry. doInBackground and
        // the recursive calls both check its size first.
        final Book book = Constants.downloadsPdfs.get(0);
        try {
            System.out.println("Downloading");
            key = book;
            m_book_name = book.getPdf();
            runningIntent = new Intent(m_context, PDFDownloadService.class);
            runningIntent.putExtra(Constants.INTENT_KEY_NAME,m_book_name);
            m_context.startService(runningIntent);

            URL pdf_url = new URL(Constants.serverUrl(Constants.BASE_URL_DOWNLOAD_PDF + book.getDownloadID()));
            // The output file name comes from book.getPdf(), which is why the containment check
            // below runs before anything is written.
            String output_pdf_file_path = Settings.getInstance().getPDFDir() + "/" + book.getPdf();
            ensureInsideDir(Settings.getInstance().getPDFDir(), output_pdf_file_path);

            HttpURLConnection connection_pdf = (HttpURLConnection) pdf_url.openConnection();
            // Asking for identity encoding keeps the reported content length equal to the raw file
            // bytes rather than a compressed size. getContentLength gives -1 when the server sends
            // no length.
            connection_pdf.setRequestProperty("Accept-Encoding", "identity");
            connection_pdf.setRequestMethod("HEAD");
            connection_pdf.connect();
            int pdf_lenOfFile = connection_pdf.getContentLength();

                int count = 0;
                InputStream input_stream = new BufferedInputStream(pdf_url.openStream(), 99999);
                OutputStream output_stream = new FileOutputStream(output_pdf_file_path);

                byte data[] = new byte[4096];

            long total = 0;
            Constants.Progress = 0;
            while ((count = input_stream.read(data)) != -1) {
                total += count;
                output_stream.write(data, 0, count);
                // progress is kept as downloaded bytes / 100
                Constants.Progress = total / 100;
            }
            output_stream.flush();
            output_stream.close();
            input_stream.close();
            // The book is recorded only after the stream has been fully written and closed.
            Constants.db.addDownloadedBook(book);

            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(m_context, m_book_name.concat(" ڈاؤن لوڈ ہو گیا ہے "), Toast.LENGTH_LONG).show();
                }
            });
            Constants.downloadsPdfs.remove(key);
            // The service is stopped after each file, and the next pass starts it again with the
            // next name.
            m_context.stopService(runningIntent);
            if(Constants.downloadsPdfs.size() > 0){
                download();
            }else{
                if (Constants.downloadsUnicode.size() > 0){
                    DownloadUnicodeFile downloadUnicodeFile = new DownloadUnicodeFile(m_context);
                    downloadUnicodeFile.execute();
                }
            }

        } catch (final Exception e) {
            String error = e.getMessage();
            // One failure counts as partial success. When the exception message equals the fixed
            // URL string and MJBT is 3 or 1, the book is still recorded and a different message is
            // shown. Any other failure only reports an error.
            if (error != null && error.equalsIgnoreCase("https://docs.google.com/uc?export=download&id=") && (book.getMJBT() == 3 || book.getMJBT() == 1)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread, asynchronously to the queue steps that follow the
                        // catch block.
                        Constants.db.addDownloadedBook(book);
                        Toast.makeText(m_context, m_book_name + " پی ڈی ایف موجود نہیں، یونیکوڈ ڈاونلوڈ ہو گیا۔پی ڈی ایف جیسے ہی مکتبہ کو ملے گی اپلوڈ کر دی جائے گی ", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(m_context, m_book_name + " فائل ڈاؤن لوڈ نہیں کی جا سکتی، انٹرنیٹ یا کچھ اور مسئلہ ", Toast.LENGTH_LONG).show();
                    }
                });
            }
            Constants.downloadsPdfs.remove(key);
            m_context.stopService(runningIntent);
            if(Constants.downloadsPdfs.size() > 0){
                download();
            }else{
                if (Constants.downloadsUnicode.size() > 0){
                    DownloadUnicodeFile downloadUnicodeFile = new DownloadUnicodeFile(m_context);
                    downloadUnicodeFile.execute();
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, following .. and symlinks, and requires the file to lie
     * strictly under the base. With base /d/pdf, a name of ../x.pdf resolves to /d/x.pdf and
     * throws, and so does an empty name, which resolves to /d/pdf itself. The appended separator
     * keeps /d/pdf2/x from matching /d/pdf. The IOException reaches download's catch and is
     * reported as a failed download.
     */
    private static void ensureInsideDir(String baseDir, String filePath) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!new File(filePath).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name");
        }
    }

    /**
     * Same formatting as the helper in DownloadUnicodeFile. With si true, 1536 gives exp 1, prefix
     * k and 1.5 kB.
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
