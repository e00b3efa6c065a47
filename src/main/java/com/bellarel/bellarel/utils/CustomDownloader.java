/*
 * Downloads a file over HTTP to a local path on a background thread and reports percent progress,
 * completion or failure through a callback. Each callback call is posted to the main looper, so
 * listeners may touch views. The Book argument is not read here; it is only handed back in
 * onComplete.
 */
package com.bellarel.bellarel.Utils;

import android.os.Handler;
import android.os.Looper;

import com.bellarel.bellarel.model.Book;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomDownloader {

    public interface ProgressCallback {
        void onProgress(int progress);
        void onComplete(Book book);
        void onError(Exception e);
    }

    public void downloadFile(String fileUrl, File destinationFile, Book book, ProgressCallback callback) {
        // A new thread is started for every call, so downloadFile returns before any bytes are
        // read.
        new Thread(() -> {
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                FileOutputStream output = new FileOutputStream(destinationFile);

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                Handler mainHandler = new Handler(Looper.getMainLooper());

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // Without a content length (-1) there is no share to report.
                    if (fileLength > 0) {
                        // Multiplying before dividing keeps precision in long arithmetic: 512 of
                        // 2048 bytes gives 51200 / 2048 = 25. A value is posted after every chunk
                        // read, so updates can repeat the same percent.
                        int progress = (int) (total * 100 / fileLength);
                        mainHandler.post(() -> callback.onProgress(progress));
                    }
                }

                output.flush();
                output.close();
                input.close();

                mainHandler.post(() -> callback.onComplete(book));

            } catch (Exception e) {
                // Any exception, such as a malformed URL or an unwritable destination, reaches
                // onError on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(e));
            }
        }).start();
    }
}
