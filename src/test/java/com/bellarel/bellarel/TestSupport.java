package com.bellarel.bellarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.utils.Constants;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Starts stubs/server/server.py once for the test run, waits for responses, and does DownloadManager's part. */
public final class TestSupport {
    private static String server;

    public static synchronized String startServer() throws Exception {
        if (server == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (out.readLine() == null) throw new IllegalStateException("server did not start");
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
            server = "http://127.0.0.1:" + port;
        }
        System.setProperty("bellarel.server", server);
        return server;
    }

    /** Each test starts from the bundled database, preferences and broadcasts: the app holds them in static fields. */
    public static void freshData() throws Exception {
        if (Constants.db != null) Constants.db.getReadableDatabase().close();
        Constants.db = null;
        Settings.preferences = null;
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Puts a catalog book in place as a finished download leaves it: its files from the server, recorded. */
    public static com.bellarel.bellarel.model.Book downloadBook(int mjbn) throws Exception {
        com.bellarel.bellarel.model.Book book = Constants.db.getBook(mjbn).get(0);
        fetch(startServer() + "/import/" + mjbn + ".mjbz", new File(Settings.getInstance().getBooksDir(), mjbn + ".mjbz"));
        if (!book.getPdf().isEmpty()) fetch(startServer() + "/books/" + book.getPdf(), new File(Settings.getInstance().getPDFDir(), book.getPdf()));
        Constants.db.addDownloadedBook(book);
        return book;
    }

    public static void fetch(String url, File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Lays the list out and gives the row at position, to click as a user does. */
    public static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row, picks delete in its sheet and confirms, as a user removes a row. */
    public static void deleteRow(RecyclerView list, int position) {
        item(list, position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_delete_cat).performClick();
        ok(ShadowDialog.getLatestDialog());
    }

    /** Presses an alert's positive button; AlertController delivers the click through a Handler. */
    public static void ok(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fetches every enqueued request to its destination, marks it successful and broadcasts completion. */
    public static int completeDownloads(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int done = 0;
        for (long id = 0; done < shadow.getRequestCount() && id < 1000; id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                done += request == null ? 0 : 1;
                continue;
            }
            fetch(shadowOf(request).getUri().toString(), new File(shadowOf(request).getDestination().getPath()));
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ShadowLooper.idleMainLooper();
            done++;
        }
        return done;
    }
}
