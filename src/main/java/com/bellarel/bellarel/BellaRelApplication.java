/*
 * Holds the process-wide state for book downloads and catalogue syncing. downloadFile enqueues a
 * DownloadManager request and keeps its id against the book. onCreate registers onComplete, which
 * runs checkDownloadStatus on each finished download. That method turns the status into a label,
 * installs the file (unpacking a zip into the books and PDF folders, or moving one .mjbz file),
 * records the book in Constants.db and posts a notification. callVersionsApi seeds missing version
 * preferences with "0", then sends one POST per table (author, book, category, publisher) so newer
 * server records reach the database and the stored version rises.
 */
package com.bellarel.bellarel;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Author;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.Publisher;
import com.bellarel.bellarel.services.PDFDownloadService;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BellaRelApplication extends Application {

    public static final int SCHEMA_VERSION = 0;

    /**
     * Set in onCreate; getInstance returns null until the application object has been created.
     */
    private static BellaRelApplication instance;
    /** Downloaded books waiting for addBook to record them. */
    public static java.util.Queue<Book> queue = new java.util.LinkedList<>();
    private com.bellarel.bellarel.fragments.HomeFragment homeFragment;
    /**
     * An instance of DownloadReciever, which answers any broadcast it receives with a local
     * "DOWNLOAD_FILE" status.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReciever();
    /**
     * Maps each id returned by enqueue in downloadFile to its Book, so checkDownloadStatus can
     * find the book when the completion broadcast arrives; ids from anywhere else have no entry
     * here.
     */
    HashMap<Long, Book> downloadListBook=new HashMap();
    /**
     * The only id onDownloadComplete reacts to; as a primitive field it starts at 0.
     */
    private long downloadID;
    /**
     * Acts only when the broadcast's id equals downloadID, where a missing extra gives -1. On a
     * match it shows a toast and sends a local "DOWNLOAD_FILE" broadcast with the same text and
     * is_enable true. It then stops PDFDownloadService.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                Toast.makeText(getApplicationContext(), "ڈاؤن لوڈ مکمل ہو گیا ہے", Toast.LENGTH_SHORT).show();
                Intent statusIntent = new Intent("DOWNLOAD_FILE");
                statusIntent.putExtra("file_status", "ڈاؤن لوڈ مکمل ہو گیا ہے");
                statusIntent.putExtra("is_enable",  true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
                context.stopService(new Intent(context, PDFDownloadService.class));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is stored before the receiver is registered, so code reached from download
        // callbacks can already use getInstance.
        instance = this;
        // onComplete is a field initialised when the object is constructed, so it already exists
        // here; registering it on the application object ties it to the application rather than to
        // any screen.
        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
           }

      public static BellaRelApplication getInstance() {
        return instance;
    }

    public void setHomeFragment(com.bellarel.bellarel.fragments.HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /** Records every queued book as downloaded. */
    public static void addBook(Context context) {
        // Polls until the queue is empty, so each book is handed to DatabaseHelper exactly once
        // and removed; an empty queue does nothing.
        while (!queue.isEmpty()) {
            com.bellarel.bellarel.db.DatabaseHelper.getInstance(context).addDownloadedBook(queue.poll());
        }
    }

    /**
     * Accepts files whose name ends with MaktabaUtils.EXT_BOOK; the directory argument plays no
     * part.
     */
    class BookFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.endsWith(MaktabaUtils.EXT_BOOK));
        }
    }


    /**
     * Ignores the contents of the incoming intent and always sends the English "Download Complete"
     * text with is_enable true as a local "DOWNLOAD_FILE" broadcast.
     */
    class DownloadReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent statusIntent = new Intent("DOWNLOAD_FILE");
            statusIntent.putExtra("file_status", "Download Complete");
            statusIntent.putExtra("is_enable",  true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        }
    }
    /**
     * The source address is uri's string passed through Constants.serverUrl. title and description
     * appear in the system download notification. The book is stored against the returned id so
     * checkDownloadStatus can later install it and name it.
     */
    public void downloadFile(final Uri uri,final Book book, final Uri destinationUri, String title, String description) {

 DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Constants.serverUrl(uri.toString())));
        request.setAllowedOverRoaming(false);
        request.setTitle(title); // Set notification title
        request.setDescription(description); // Set notification description
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(destinationUri); // Set download location
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue only schedules the transfer and returns at once; completion is reported later
        // through ACTION_DOWNLOAD_COMPLETE to onComplete.
        long id = downloadManager.enqueue(request);
        downloadListBook.put(id,book);
    }





    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A broadcast without the id extra yields -1, which matches no download, so
            // checkDownloadStatus finds no row and does nothing.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            checkDownloadStatus(id);
        }
    };


    /**
     * Reads the download's row from DownloadManager and maps status and reason to a text label; an
     * id with no row ends without a notification. Only a successful download whose id is in
     * downloadListBook is installed, and every download found in that map gets a notification
     * titled with the book name, showing the label or the install error.
     */
    private void checkDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        String statusText = "";
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        int reason;
        if(cursor.moveToFirst()){
            int status= cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The reason column is read for every status but only consulted for paused and failed
            // downloads.
            reason=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            switch (status){
                case DownloadManager.STATUS_PAUSED:
                    switch (reason){
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            statusText ="PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            statusText ="PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            statusText ="PAUSED_WAITING_TO_RETRY";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            statusText ="PAUSED_UNKNOWN";
                            break;
                        // Paused reasons outside the four listed ones fall back to the generic
                        // paused label.
                        default:
                            statusText ="STATUS_PAUSED";
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    statusText ="STATUS_PENDING";
                    break;
                case DownloadManager.STATUS_FAILED:
                    switch (reason){
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            statusText ="ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            statusText ="ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            statusText ="ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            statusText ="ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            statusText ="ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            statusText ="ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            statusText ="ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            statusText ="ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            statusText ="ERROR_UNKNOWN";
                            break;
                        // A failure reason that matches none of the listed ERROR_ constants gets
                        // the literal label "403".
                        default:
                            statusText ="403";
                    }
                    break;
                case DownloadManager.STATUS_RUNNING:
                    statusText ="STATUS_RUNNING";

                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    statusText ="STATUS_SUCCESSFUL";
                    break;
            }
             // Statuses outside the switch leave statusText empty. On API 26 and later the channel
             // must exist before notify, so it is ensured on every check.
             createNotificationChannel();
            Book book = downloadListBook.get(id);
            // A download that this process did not enqueue has no book to install or name.
            if (book == null) return;
            // Only success triggers installation; if installing fails the label becomes
            // ERROR_FILE_ERROR, so the notification reports the failure instead.
            if(statusText.equalsIgnoreCase("STATUS_SUCCESSFUL")){
                // These books arrive as a zip named after getPdf in the first data root; the book
                // is recorded only when unpackZip returns true.
                if (book.isAddBook()) {
                    if (unpackZip(MaktabaUtils.getDataRootPaths(getApplicationContext()).get(0) + File.separator + book.getPdf() + ".zip"))
                        Constants.db.addDownloadedBook(book);
                    else
                        statusText = "ERROR_FILE_ERROR";
                } else {
                    // Other books arrive as a single <MJBN>.mjbz file that is copied into the
                    // books directory. The original is deleted and the book recorded only after
                    // the copy; an IOException skips both.
                    String src = MaktabaUtils.getDataRootPaths(getApplicationContext()).get(0) + File.separator + book.getMJBN() + ".mjbz";

                    try {
                        MaktabaUtils.copyFile(new File(src),
                                new File(Settings.getInstance().getBooksDir() + "/" + book.getMJBN() + ".mjbz"));
                         File file = new File(src);
                         file.delete();
                         Constants.db.addDownloadedBook(book);
                     } catch (IOException e) {
                        e.printStackTrace();
                        statusText = "ERROR_FILE_ERROR";
                    }
                }
             }
            // Uses channel "id1" created by createNotificationChannel; because the notification id
            // is fixed, each new download notification replaces the previous one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "id1")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(book.getName())
                    .setContentText(statusText);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(455, builder.build());
        }

     }

    /**
     * Extracts each entry of the archive, sending .mjbz entries to the books directory and all
     * others to the PDF directory. The archive is deleted only after the last entry. An
     * IOException anywhere returns false and keeps the archive, though files already written stay
     * on disk.
     */
    private boolean unpackZip(String zipFileName) {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)))) {

            String filename;
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                String root = "";

                if (filename.endsWith(".mjbz")) {
                    root = Settings.getInstance().getBooksDir();
                } else {
                    root = Settings.getInstance().getPDFDir();
                }

                // For root /books and entry "../x.pdf", outFile canonicalises to /x.pdf, which
                // lacks the /books/ prefix, so the check below skips it. Requiring the trailing
                // separator also rejects a sibling such as /books2/a.
                File outFile = new File(root, filename);
                // Skip entries whose path would leave the target directory
                if (!outFile.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }

                // Copies the current entry in 1024-byte chunks until read returns -1 at the
                // entry's end; try-with-resources closes the output even if a write fails.
                try (FileOutputStream fout = new FileOutputStream(outFile)) {
                    while ((count = zis.read(buffer)) != -1) {
                         fout.write(buffer, 0, count);
                    }
                }
                zis.closeEntry();
            }
            File file = new File(zipFileName);
            file.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String id="id1";
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls from checkDownloadStatus leave a single "id1" channel.
            NotificationChannel channel = new NotificationChannel(id, "chanel1", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Each version preference that is still null is set to "0" in both the database and
     * Settings.preferences first, because the response handler parses the stored value with
     * Integer.parseInt. The four requests run asynchronously and independently, so their responses
     * may be applied in any order.
     */
    public void callVersionsApi() {
        if (Settings.getInstance().getAuthVersion() == null) {
            Constants.db.insertPrefrences("AuthVersion", "0");
            Settings.preferences.put("AuthVersion", "0");
        }
        if (Settings.getInstance().getBookVersion() == null) {
            Constants.db.insertPrefrences("BookVersion", "0");
            Settings.preferences.put("BookVersion", "0");
        }

        if (Settings.getInstance().getCatVersion() == null) {
            Constants.db.insertPrefrences("CatVersion", "0");
            Settings.preferences.put("CatVersion", "0");

        }
        if (Settings.getInstance().getPubVersion() == null) {
            Constants.db.insertPrefrences("PubVersion", "0");
            Settings.preferences.put("PubVersion", "0");

        }
        checkNewVersionsOfBooks("author", Settings.getInstance().getAuthVersion());
        checkNewVersionsOfBooks("book", Settings.getInstance().getBookVersion());
        checkNewVersionsOfBooks("category", Settings.getInstance().getCatVersion());
        checkNewVersionsOfBooks("publisher", Settings.getInstance().getPubVersion());
    }

    /**
     * POSTs the table name and the version known at call time as form fields, on a RequestQueue
     * built for this call. The response's "records" array is applied to the database only for the
     * table named by tableName.
     */
    public void checkNewVersionsOfBooks(final String tableName, final String version) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest versionsRequest = new StringRequest(Request.Method.POST, Constants.serverUrl("http://library.example/api/product/read.php"),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        JSONObject jObject;
                        try {
                            if (!resp.equalsIgnoreCase("")) {
                                // Turns each char back into one byte with ISO-8859-1 and decodes
                                // those bytes as UTF-8. This recovers UTF-8 text that Volley
                                // decoded as Latin-1.
                                String utf8Response = new String(resp.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);


                                // A body that is not JSON or has no "records" array throws
                                // JSONException, caught below, so nothing is applied.
                                JSONArray jsonArray = new JSONObject(utf8Response).getJSONArray("records");
                                if (tableName.equalsIgnoreCase("category")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                         JSONObject object = jsonArray.getJSONObject(i);
                                        Category category = new Category();
                                        category.setMICN(object.getInt("mjcn"));
                                        category.setParentMICN(object.getInt("P_mjcn"));
                                        category.setSortKey(object.getInt("SortKey"));
                                        category.setName(object.getString("Name"));
                                         // The stored version is re-read on every record, so it
                                         // ends at the highest value seen; for stored "3" and
                                         // records with version_data 5, 4, 7 it becomes "5",
                                         // stays, then becomes "7".
                                         if (object.getInt("version_data") > Integer.parseInt(Settings.getInstance().getCatVersion())) {
                                            Constants.db.insertPrefrences("CatVersion", object.getString("version_data"));
                                            Settings.preferences.put("CatVersion", object.getString("version_data"));
                                        }
                                        // Every record is written whether or not its version beat
                                        // the stored one. A record missing any key read above
                                        // throws and stops the loop, leaving the earlier records
                                        // applied.
                                        Constants.db.updateCategoryActivity(category);
                                     }
                                }
                                if (tableName.equalsIgnoreCase("author")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Author author = new Author();
                                        author.setMjan(object.getInt("mjan"));
                                        author.setName(object.getString("Name"));
                                        author.setBiography(object.getString("Biography"));
                                         if (object.getInt("version_data") > Integer.parseInt(Settings.getInstance().getAuthVersion())) {
                                            Constants.db.insertPrefrences("AuthVersion", object.getString("version_data"));
                                            Settings.preferences.put("AuthVersion", object.getString("version_data"));
                                        }
                                        Constants.db.updateAuthorActivity(author);
                                     }
                                }
                                if (tableName.equalsIgnoreCase("publisher")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Publisher publisher = new Publisher();
                                        publisher.setMjpn(object.getInt("mjpn"));
                                        publisher.setName(object.getString("Name"));
                                        publisher.setIntroduction(object.getString("Introduction"));
                                        if (object.getInt("version_data") > Integer.parseInt(Settings.getInstance().getPubVersion())) {
                                            Constants.db.insertPrefrences("PubVersion", object.getString("version_data"));
                                            Settings.preferences.put("PubVersion", object.getString("version_data"));
                                        }
                                        Constants.db.updatePublisherActivity(publisher);
                                    }
                                }
                                if (tableName.equalsIgnoreCase("book")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Book rows take only mjbn, Pdf and mjcn from the server
                                        // record.
                                        Book book = new Book();
                                        book.setMJBN(object.getInt("mjbn"));
                                        book.setPdf(object.getString("Pdf"));
                                        book.setMJCN(object.getInt("mjcn"));
                                        if (object.getInt("version_data") > Integer.parseInt(Settings.getInstance().getBookVersion())) {
                                            Constants.db.insertPrefrences("BookVersion", object.getString("version_data"));
                                            Settings.preferences.put("BookVersion", object.getString("version_data"));
                                        }
                                        Constants.db.updateBookActivity(book);
                                    }
                                }
                                // The body is parsed again only to read "message". An empty body
                                // instead reaches new JSONObject(""), which throws; either failure
                                // is only printed.
                                jObject = new JSONObject(utf8Response);
                            } else {
                                jObject = new JSONObject(resp);
                            }
                            jObject.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // Network and HTTP errors are only printed; the stored versions stay unchanged.
              error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // ver is the version string captured when checkNewVersionsOfBooks was called, not
                // a value raised by earlier responses.
                params.put("ver", version);
                params.put("name", tableName);
                return params;
            }
        };

        // Volley reads this timeout in milliseconds, so each attempt waits up to 50 seconds. retry
        // rethrows the error, so a timeout or failure ends the request after one attempt and goes
        // to the error listener. The retry count returned is only reported.
        versionsRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        queue.add(versionsRequest);

    }
}
