/*
 * Robolectric tests that drive the catalog screens as a user would: searching from the home
 * screen, stepping through categories into a book list and confirming downloads in dialogs. They
 * then check what reached the DownloadManager shadow, which files landed in the books and PDF
 * folders, and which books the database records. Each test starts from TestSupport.freshData, and
 * the tests that need real file contents start TestSupport's server first. Download work runs on
 * other threads, so results are polled with TestSupport.waitFor and the main looper is idled
 * before work posted back to it is checked.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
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
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// Quick search, catalog browsing and downloads, started from the screens as a user starts them.
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    @Before
    public void freshData() throws Exception {
        // Resets the data before every test, so counts asserted below do not depend on what
        // earlier tests downloaded or recorded.
        TestSupport.freshData();
    }

    @Test
    public void quickSearchListsMatchingBooks() throws Exception {
        // setup() takes the activity through create, start and resume, so the search box exists
        // and its editor listener is attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.et_search);
        // An empty query is answered with a toast instead of a search, and the assertion compares
        // the toast text exactly.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("برائےکرم مصنف یا کتاب کا نام درج کریں۔", ShadowToast.getTextOfLatestToast());

        box.setText("احمد علی");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search hands its query to BooksActivity by intent, and building that activity from
        // the captured intent stands for the launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, next).setup().get();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        // DataLayerTest's direct getSearchedBooks call for the same name also returns 3, so the
        // screen lists the database result as it is.
        assertEquals(3, list.getAdapter().getItemCount());

        // Filtered to 102 and 103 (rows 1 and 2 of the list), both picked, downloaded from the action bar.
        books.search.setText("قرآن");
        list = books.findViewById(R.id.recyclerView);
        // The long click opens the action mode with row 0 picked, and the plain click on row 1
        // then joins the selection instead of opening the book.
        TestSupport.item(list, 0).performLongClick();
        TestSupport.item(list, 1).performClick();
        // actionMode is private in BooksActivity, so it is read by reflection to press the
        // Download item on the action bar it shows.
        Field mode = BooksActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(books)).getMenu().performIdentifierAction(R.id.action_download, 0);
        // The download action first asks for confirmation, and TestSupport.ok accepts that dialog.
        TestSupport.ok(ShadowDialog.getLatestDialog());
        DownloadManager manager = (DownloadManager) books.getSystemService(Context.DOWNLOAD_SERVICE);
        // Requests are enqueued off the main thread, so the count is polled until both appear.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 2));
        Set<String> fetched = new HashSet<>();
        // Shadow download ids are scanned upward from 0 until two requests are found. The last
        // path segment of each URI names the file fetched, one .mjbz per picked book.
        for (long id = 0; fetched.size() < 2; id++)
            if (shadowOf(manager).getRequest(id) != null) fetched.add(shadowOf(shadowOf(manager).getRequest(id)).getUri().getLastPathSegment());
        assertEquals(new HashSet<>(Arrays.asList("102.mjbz", "103.mjbz")), fetched);
    }

    @Test
    public void browseCategoriesToBooksAndDownloadOneWithItsPdf() throws Exception {
        // This test needs real bytes from the downloads, so the server must be running before any
        // request is made.
        TestSupport.startServer();
        Settings.getInstance(RuntimeEnvironment.getApplication()); // as MainActivity does at start
        // An empty data bundle opens the top level of categories.
        Category_Activity roots = Robolectric.buildActivity(Category_Activity.class,
                new Intent().putExtra("data", new Bundle())).setup().get();
        RecyclerView list = roots.findViewById(R.id.recyclerView);
        // Three root categories, the same count DataLayerTest gets from getSyncCategories(0, ...).
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        // Tapping a category starts Category_Activity again for its children, so each level is
        // built from the intent the level above started.
        Category_Activity quran = Robolectric.buildActivity(Category_Activity.class,
                shadowOf(roots).getNextStartedActivity()).setup().get();
        // The child screen's title is the tapped category's name.
        assertEquals("قرآن و تفسیر", ((TextView) quran.findViewById(R.id.title)).getText().toString());
        list = quran.findViewById(R.id.recyclerView);
        // The first root category has two sub-categories.
        assertEquals(2, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        // A category without sub-categories hands on to its book list.
        Category_Activity tafseer = Robolectric.buildActivity(Category_Activity.class,
                shadowOf(quran).getNextStartedActivity()).setup().get();
        // Nothing is tapped on the tafseer level, because its setup alone starts BooksActivity.
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class,
                shadowOf(tafseer).getNextStartedActivity()).setup().get();
        list = books.findViewById(R.id.recyclerView);
        // Category 11 holds two books.
        assertEquals(2, list.getAdapter().getItemCount());

        // A book declined with No is not downloaded with the next one.
        TestSupport.item(list, 1).performClick();
        // android.R.id.button2 is the dialog's negative button. Idling the looper lets the
        // dismissal finish before the next tap, so that dialog is not picked up as the latest one.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.item(list, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        TestSupport.ok(dialog);
        // A second book confirmed while the first download's thread still pauses gets its own.
        TestSupport.item(list, 1).performClick();
        TestSupport.ok(ShadowDialog.getLatestDialog());
        DownloadManager manager = (DownloadManager) books.getSystemService(Context.DOWNLOAD_SERVICE);
        // Two requests, for the two confirmed books; the row declined earlier adds none.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 2));
        // The fixed sleep outlasts the pause in the download threads, and the main looper is
        // drained afterwards to run what they posted back.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        // completeDownloads must report 2, matching the two confirmed books.
        assertEquals(2, TestSupport.completeDownloads(books));

        // The zip held the PDF and the text; both are unpacked and the book is recorded.
        assertTrue(new File(Settings.getInstance().getPDFDir(), "tafseer_taaruf.pdf").length() > 0);
        // A size above 2048 bytes tells an unpacked book apart from an empty or stub file.
        assertTrue(new File(Settings.getInstance().getBooksDir(), "101.mjbz").length() > 2048);
        // Both downloaded books are now recorded under category 11, 101 first and then 102.
        assertEquals(Arrays.asList(101, 102), Arrays.asList(Constants.db.getBooks(11).get(0).getMJBN(), Constants.db.getBooks(11).get(1).getMJBN()));
    }

    @Test
    public void finishedDownloadsRecordOnlyBooksWhoseFilesArrived() throws Exception {
        // Opens the database as MainActivity would, without building any activity.
        Settings.getInstance(RuntimeEnvironment.getApplication());
        // The application's downloadFile is called directly, without going through any screen.
        BellaRelApplication application = (BellaRelApplication) RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first data root is where both downloads are told to land.
        String root = com.bellarel.bellarel.utils.MaktabaUtils.getDataRootPaths(application).get(0);
        Book zipped = Constants.db.getBook(101).get(0);
        zipped.setAddBook(true);
        application.downloadFile(Uri.parse("https://library.example/books/x.zip"), zipped, Uri.parse("file://" + root + "/x.zip"), "x", "");
        Book text = Constants.db.getBook(102).get(0);
        application.downloadFile(Uri.parse("https://library.example/import/102.mjbz"), text, Uri.parse("file://" + root + "/102.mjbz"), "102", "");
        // Creates the text download's file at its destination; nothing is ever created for x.zip.
        assertTrue(new File(root, "102.mjbz").createNewFile());
        assertTrue(new File(Settings.getInstance().getBooksDir(), "102.mjbz").mkdirs());  // the copy cannot write here
        // The app update (Helper) is enqueued without a book.
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://library-books.example/app.apk")));
        // Ids below 50 are scanned. Each request found is marked successful and its completion
        // broadcast is sent, and the main looper is idled each time so the receiver handles one
        // completion before the next.
        for (long id = 0; id < 50; id++) {
            if (shadowOf(manager).getRequest(id) == null) continue;
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ShadowLooper.idleMainLooper();
        }
        // The zip never arrived and the text could not be copied: neither book is recorded.
        assertTrue(Constants.db.getBooks(11).isEmpty());
        // When the copy fails, the arrived file stays where the download left it.
        assertTrue(new File(root, "102.mjbz").exists());
    }

    @Test
    public void queuedPdfAndTextDownloadsFetchTheirFiles() throws Exception {
        TestSupport.startServer();
        Settings.getInstance(RuntimeEnvironment.getApplication());
        // Fetched twice, once for the PDF queue and once for the text queue, each with its own
        // download id set.
        Book book = Constants.db.getBook(104).get(0);
        // Ids come from getDownloadId under "UnicodeIds", keyed by the PDF's name for one and by
        // the text file name for the other.
        book.setDownloadID(Constants.db.getDownloadId("UnicodeIds", book.getPdf()));
        Book text = Constants.db.getBook(104).get(0);
        text.setDownloadID(Constants.db.getDownloadId("UnicodeIds", "104.mjbz"));
        // Constants.downloadsPdfs and downloadsUnicode are static lists, and the wait below
        // expects DownoadPDFFile to empty both.
        Constants.downloadsPdfs.add(book);
        Constants.downloadsUnicode.add(text);
        // execute() returns before the files arrive, so the test polls the queues.
        new DownoadPDFFile(RuntimeEnvironment.getApplication()).execute();

        assertTrue(TestSupport.waitFor(() -> Constants.downloadsUnicode.isEmpty() && Constants.downloadsPdfs.isEmpty()));
        assertTrue(new File(Settings.getInstance().getPDFDir(), "hadith_chalees.pdf").length() > 0);
        assertTrue(new File(Settings.getInstance().getBooksDir(), "104.mjbz").length() > 2048);
        // The finished text download records book 104 under category 21.
        assertEquals(104, Constants.db.getBooks(21).get(0).getMJBN());
    }

    @Test
    public void homeScreenShowsDownloadProgressAndRecordsTheFinishedBook() throws Exception {
        // The home screen is built first, so its fragment is present to receive the progress
        // broadcasts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestSupport.downloadBook puts 102 in place; the lines after it move the file and drop
        // the record, so the book looks like a download that has arrived but is not yet recorded.
        TestSupport.downloadBook(102);
        File text = new File(Settings.getInstance().getBooksDir(), "102.mjbz");
        File arrived = new File(com.bellarel.bellarel.utils.MaktabaUtils.getDataRootPaths(main).get(0), "102.mjbz");
        assertTrue(text.renameTo(arrived));
        Constants.db.deleteBook(Constants.db.getBook(102).get(0));
        // lastDownloadedBook is set so the final progress message has a book to record.
        Constants.lastDownloadedBook = Constants.db.getBook(102).get(0);

        // The home screen's view is made again (detach, attach): the book is still handled once.
        androidx.fragment.app.Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // Toasts from setup and the reattach are cleared, so the count below sees only the one
        // from the finished download.
        ShadowToast.reset();
        LocalBroadcastManager progress = LocalBroadcastManager.getInstance(main);
        // At 40 the name row becomes visible and the bar shows that value.
        progress.sendBroadcast(new Intent("DOWNLOAD_PROGRESS").putExtra("book_name", "102.mjbz").putExtra("progress", 40));
        ShadowLooper.idleMainLooper();
        TextView name = main.findViewById(R.id.downloadBookName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.downloadProgressBar)).getProgress());
        // At 100 the row hides, one toast appears, the text is copied into the books folder and
        // the book is recorded. The single toast shows the reattached view did not handle the
        // message twice.
        progress.sendBroadcast(new Intent("DOWNLOAD_PROGRESS").putExtra("book_name", "102.mjbz").putExtra("progress", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, name.getVisibility());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(text.length() > 2048);
        assertEquals(102, Constants.db.getBooks(11).get(0).getMJBN());
    }
}
