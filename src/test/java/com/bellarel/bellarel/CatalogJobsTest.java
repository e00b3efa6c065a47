package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.activities.BooksActivity;
import com.bellarel.bellarel.activities.Category_Activity;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.DownoadPDFFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Quick search, catalog browsing and downloads, started from the screens as a user starts them.
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    @Before
    public void freshData() {
        TestSupport.freshData();
    }

    @Test
    public void quickSearchListsMatchingBooks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.et_search);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("برائےکرم مصنف یا کتاب کا نام درج کریں۔", ShadowToast.getTextOfLatestToast());

        box.setText("احمد علی");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(main).getNextStartedActivity();
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, next).setup().get();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void browseCategoriesToBooksAndDownloadOneWithItsPdf() throws Exception {
        TestSupport.startServer();
        Settings.getInstance(RuntimeEnvironment.getApplication()); // as MainActivity does at start
        Category_Activity roots = Robolectric.buildActivity(Category_Activity.class,
                new Intent().putExtra("data", new Bundle())).setup().get();
        RecyclerView list = roots.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        Category_Activity quran = Robolectric.buildActivity(Category_Activity.class,
                shadowOf(roots).getNextStartedActivity()).setup().get();
        list = quran.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        // A category without sub-categories hands on to its book list.
        Category_Activity tafseer = Robolectric.buildActivity(Category_Activity.class,
                shadowOf(quran).getNextStartedActivity()).setup().get();
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class,
                shadowOf(tafseer).getNextStartedActivity()).setup().get();
        list = books.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        TestSupport.item(list, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        TestSupport.ok(dialog);
        DownloadManager manager = (DownloadManager) books.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 1));
        assertEquals(1, TestSupport.completeDownloads(books));

        // The zip held the PDF and the text; both are unpacked and the book is recorded.
        assertTrue(new File(Settings.getInstance().getPDFDir(), "tafseer_taaruf.pdf").length() > 0);
        assertTrue(new File(Settings.getInstance().getBooksDir(), "101.mjbz").length() > 2048);
        assertEquals(101, Constants.db.getBooks(11).get(0).getMJBN());
    }

    @Test
    public void queuedPdfAndTextDownloadsFetchTheirFiles() throws Exception {
        TestSupport.startServer();
        Settings.getInstance(RuntimeEnvironment.getApplication());
        Book book = Constants.db.getBook(104).get(0);
        book.setDownloadID(Constants.db.getDownloadId("UnicodeIds", book.getPdf()));
        Book text = Constants.db.getBook(104).get(0);
        text.setDownloadID(Constants.db.getDownloadId("UnicodeIds", "104.mjbz"));
        Constants.downloadsPdfs.add(book);
        Constants.downloadsUnicode.add(text);
        new DownoadPDFFile(RuntimeEnvironment.getApplication()).execute();

        assertTrue(TestSupport.waitFor(() -> Constants.downloadsUnicode.isEmpty() && Constants.downloadsPdfs.isEmpty()));
        assertTrue(new File(Settings.getInstance().getPDFDir(), "hadith_chalees.pdf").length() > 0);
        assertTrue(new File(Settings.getInstance().getBooksDir(), "104.mjbz").length() > 2048);
        assertEquals(104, Constants.db.getBooks(21).get(0).getMJBN());
    }

    @Test
    public void homeScreenShowsDownloadProgressAndRecordsTheFinishedBook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.downloadBook(102);
        File text = new File(Settings.getInstance().getBooksDir(), "102.mjbz");
        File arrived = new File(com.bellarel.bellarel.utils.MaktabaUtils.getDataRootPaths(main).get(0), "102.mjbz");
        assertTrue(text.renameTo(arrived));
        Constants.db.deleteBook(Constants.db.getBook(102).get(0));
        Constants.lastDownloadedBook = Constants.db.getBook(102).get(0);

        LocalBroadcastManager progress = LocalBroadcastManager.getInstance(main);
        progress.sendBroadcast(new Intent("DOWNLOAD_PROGRESS").putExtra("book_name", "102.mjbz").putExtra("progress", 40));
        ShadowLooper.idleMainLooper();
        TextView name = main.findViewById(R.id.downloadBookName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.downloadProgressBar)).getProgress());
        progress.sendBroadcast(new Intent("DOWNLOAD_PROGRESS").putExtra("book_name", "102.mjbz").putExtra("progress", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, name.getVisibility());
        assertTrue(text.length() > 2048);
        assertEquals(102, Constants.db.getBooks(11).get(0).getMJBN());
    }
}
