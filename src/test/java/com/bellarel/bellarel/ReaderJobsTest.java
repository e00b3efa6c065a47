/*
 * Robolectric tests over books already in place: before each test the data is reset, Settings is
 * opened and book 101 is downloaded through TestSupport. The tests walk the my-library tree down
 * to the book and delete it. They page through the text reader and use its go-to, bookmark,
 * contents, PDF-switch and exit actions. They also open and delete rows of the recent and
 * favourite lists. Each screen is built from the intent its caller started, read back with
 * getNextStartedActivity.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.bellarel.activities.FavouriteBooksActivity;
import com.bellarel.bellarel.activities.MyLibraryBooksActivity;
import com.bellarel.bellarel.activities.MyLibrary_Activity;
import com.bellarel.bellarel.activities.PDFViewerActivity;
import com.bellarel.bellarel.activities.RecentBooksActivity;
import com.bellarel.bellarel.activities.TOCActivity;
import com.bellarel.bellarel.activities.UnicodeViewerActivity;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// My library, the readers, the table of contents, favourites and recent books, over downloaded books.
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * Book 101 as TestSupport.downloadBook returned it; the readers are opened with this object.
     */
    private Book book;

    @Before
    public void download() throws Exception {
        TestSupport.freshData();
        Settings.getInstance(RuntimeEnvironment.getApplication());
        book = TestSupport.downloadBook(101);
    }

    /**
     * Builds the launch intent the list screens read: a "data" bundle carrying the title string
     * under the p_maktaba_name key.
     */
    static Intent screen(String title) {
        Bundle data = new Bundle();
        data.putString("p_maktaba_name", title);
        return new Intent().putExtra("data", data);
    }

    @Test
    public void myLibraryListsOpensAndDeletesWithFiles() {
        MyLibrary_Activity root = Robolectric.buildActivity(MyLibrary_Activity.class, screen("میری لائبریری")).setup().get();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Only the downloaded book's root category is in the library, hence one row.
        assertEquals(1, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        MyLibrary_Activity quran = Robolectric.buildActivity(MyLibrary_Activity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        TestSupport.item(quran.findViewById(R.id.recyclerView), 0).performClick();
        MyLibrary_Activity tafseer = Robolectric.buildActivity(MyLibrary_Activity.class, shadowOf(quran).getNextStartedActivity()).setup().get();
        // The lowest category level starts MyLibraryBooksActivity during its setup, with no tap.
        MyLibraryBooksActivity books = Robolectric.buildActivity(MyLibraryBooksActivity.class, shadowOf(tafseer).getNextStartedActivity()).setup().get();
        TestSupport.item(books.findViewById(R.id.recyclerView), 0).performClick();
        // A downloaded book opens in the text reader.
        assertEquals(UnicodeViewerActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());

        // Back on the root list, the long click opens the item's menu dialog, and its delete entry
        // leads to a confirmation.
        TestSupport.item(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_delete_cat).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the checkbox ticked, both the text file and the PDF are removed along with the
        // records.
        confirm.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        TestSupport.ok(confirm);
        // The root list's adapter updates at once, and the database agrees with it.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Constants.db.getLibraryItems(0).isEmpty());
        assertFalse(new File(Settings.getInstance().getBooksDir(), "101.mjbz").exists());
        assertFalse(new File(Settings.getInstance().getPDFDir(), "tafseer_taaruf.pdf").exists());
    }

    @Test
    public void textReaderTurnsPagesBookmarksOpensContentsAndRecordsRecent() {
        UnicodeViewerActivity reader = Robolectric.buildActivity(UnicodeViewerActivity.class,
                new Intent().putExtra(Constants.BOOK, book)).setup().get();
        // button_pagenav_go shows the current page number, and tapping it opens the go-to dialog.
        TextView pageNo = reader.findViewById(R.id.button_pagenav_go);
        ViewPager pager = reader.findViewById(R.id.pager_book);
        // Book 101 has three pages, one per pager item.
        assertEquals(3, pager.getAdapter().getCount());
        reader.findViewById(R.id.button_pagenav_next).performClick();
        assertEquals("2", pageNo.getText().toString());
        reader.findViewById(R.id.button_pagenav_last).performClick();
        // From the last page, next does not move and a toast is shown instead.
        reader.findViewById(R.id.button_pagenav_next).performClick();
        assertEquals("آپ پہلے ہی آخری صفحہ پہ ہیں", ShadowToast.getTextOfLatestToast());
        pageNo.performClick();
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) go.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("1");
        TestSupport.ok(go);
        assertEquals("1", pageNo.getText().toString());

        // RoboMenuItem calls the options handler directly, without inflating the menu.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_fav));
        android.app.Dialog mark = ShadowDialog.getLatestDialog();
        ((EditText) mark.findViewById(R.id.title)).setText("تعارف");
        // Saving stores a favourite with the typed title.
        mark.findViewById(R.id.save).performClick();
        assertEquals("تعارف", Constants.db.getFavouriteBooks().get(0).getFavTitle());

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_toc));
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ListView titles = toc.findViewById(R.id.list_toc);
        // The top level of the contents has two titles, and item 1 has children.
        assertEquals(2, titles.getAdapter().getCount());
        shadowOf(titles).performItemClick(1); // a title with children opens their level
        toc.onBackPressed();  // Back steps up a level and keeps the contents open
        assertFalse(toc.isFinishing());
        shadowOf(titles).performItemClick(1);
        // Item 0 of that child level opens page 3, passed back as CURRENT_PAGE.
        shadowOf(titles).performItemClick(0);
        assertEquals(3, shadowOf(toc).getNextStartedActivity().getIntExtra(Constants.CURRENT_PAGE, 0));

        // The PDF viewer opens the book's downloaded PDF (PdfRenderer has no native part in this host).
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));
        Intent pdf = shadowOf(reader).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PDFViewerActivity.class, pdf).setup().get().findViewById(R.id.pager_book) != null);

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit_book));
        // Exit records the page being read, 1, as the recent book's page.
        assertEquals(1, Constants.db.getBooksStudied().get(0).getPageNo());

        // Opened from a search, page 3 marks the found word; a bracket and a doubled space are typed text.
        com.bellarel.bellarel.model.SearchOptions options = new com.bellarel.bellarel.model.SearchOptions();
        // The doubled space must not yield an empty search word, which would show as an empty mark
        // element in the page.
        options.setSearchText("اصول  (");
        options.setSearchMatch(com.bellarel.bellarel.model.SearchMatch.AnyWord);
        UnicodeViewerActivity found = Robolectric.buildActivity(UnicodeViewerActivity.class, new Intent().putExtra(Constants.BOOK, book)
                .putExtra(Constants.SEARCH_OPTIONS, options).putExtra(Constants.CURRENT_PAGE, 3)).setup().get();
        // The HTML is read from the shadow of the WebView at position 0, as last given to
        // loadDataWithBaseURL.
        String page = shadowOf((android.webkit.WebView) found.getViewAtPosition(0)).getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, so a failing run shows the HTML.
        assertTrue(page, page.contains("<mark>اصول</mark>") && !page.contains("<mark></mark>"));
    }

    @Test
    public void favouritesAndRecentBooksOpenAndDelete() throws Exception {
        // A second downloaded book gives each list two rows.
        Book other = TestSupport.downloadBook(102);
        book.setPageNo(2);
        Constants.db.addRecentBook(book);
        // 101 is added first, with page 2, so 102 is on top and 101 is row 1.
        Constants.db.addRecentBook(other);
        ActivityController<RecentBooksActivity> recentScreen = Robolectric.buildActivity(RecentBooksActivity.class, screen("حالیہ مطالعہ")).setup();
        RecentBooksActivity recent = recentScreen.get();
        RecyclerView list = recent.findViewById(R.id.recyclerView);
        TestSupport.item(list, 1).performClick();
        Intent opened = shadowOf(recent).getNextStartedActivity();
        assertEquals(101, ((Book) opened.getSerializableExtra(Constants.BOOK)).getMJBN());
        // The stored page travels with the book in the intent.
        assertEquals(2, opened.getIntExtra(Constants.CURRENT_PAGE, 0));
        // Reading moves the book to the top; back on the list, the rows follow the database.
        Constants.db.addRecentBook(book);
        recentScreen.pause().resume();
        TestSupport.item(list, 0).performClick();
        assertEquals(101, ((Book) shadowOf(recent).getNextStartedActivity().getSerializableExtra(Constants.BOOK)).getMJBN());
        // A search's rows open and delete their own books.
        recent.search.setText("قرآن");
        TestSupport.item(list, 0).performClick();
        assertEquals(102, ((Book) shadowOf(recent).getNextStartedActivity().getSerializableExtra(Constants.BOOK)).getMJBN());
        // The filtered list empties, while the database keeps 101.
        TestSupport.deleteRow(list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing the search shows the remaining book again.
        recent.search.setText("");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(101, Constants.db.getBooksStudied().get(0).getMJBN());
        assertEquals(1, Constants.db.getBooksStudied().size());

        com.bellarel.bellarel.model.Favorite favorite = new com.bellarel.bellarel.model.Favorite();
        favorite.setMjbn(101);
        favorite.setPageNo(3);
        favorite.setTitle("رحم");
        Constants.db.addFavoriteBook(favorite);
        favorite.setMjbn(102);
        // The same Favorite object is saved again with only mjbn changed, giving favourites for
        // 101 and 102 with the same title and page; the newer one is row 0.
        Constants.db.addFavoriteBook(favorite);
        ActivityController<FavouriteBooksActivity> favouritesScreen = Robolectric.buildActivity(FavouriteBooksActivity.class, screen("پسندیدہ")).setup();
        FavouriteBooksActivity favourites = favouritesScreen.get();
        list = favourites.findViewById(R.id.recyclerView);
        TestSupport.item(list, 1).performClick();
        opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(101, ((Book) opened.getSerializableExtra(Constants.BOOK)).getMJBN());
        assertEquals(3, opened.getIntExtra(Constants.CURRENT_PAGE, 0));
        // The list is reloaded before the delete, so row indexes follow the database.
        favouritesScreen.pause().resume();
        // Row 1 is 101's favourite, so deleting it leaves only 102.
        TestSupport.deleteRow(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(102, Constants.db.getFavouriteBooks().get(0).getMJBN());
        assertEquals(1, Constants.db.getFavouriteBooks().size());

        // With the library folder gone, a tap says which folder is missing.
        Settings.getInstance().setStorageLocation("/missing");
        TestSupport.item(list, 0).performClick();
        assertEquals("مکتبہ کا فولڈر اس جگہ موجود نہیں ہے:/missing", ShadowToast.getTextOfLatestToast());
    }
}
