/*
 * Tests DatabaseHelper directly on the catalog that TestSupport.freshData restores and Settings
 * opens, with no screens built. They cover the catalog queries and their counts, and how recording
 * a downloaded book copies its category chain into the library tree. They also cover favourites
 * and recent books round-tripping and deleting, deleting a library root together with the book's
 * file, and an ordered search inside a downloaded book.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.Favorite;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchType;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// The bundled catalog through DatabaseHelper, opened by Settings as MainActivity opens it.
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Constants.db as Settings left it; the tests use that static instance and do not make their
     * own.
     */
    private DatabaseHelper db;

    @Before
    public void open() throws Exception {
        TestSupport.freshData();
        // Settings.getInstance with a context is what sets Constants.db, so it must run before db
        // is read on the next line.
        Settings.getInstance(RuntimeEnvironment.getApplication());
        db = Constants.db;
    }

    @Test
    public void catalogQueriesReadTheBundledDatabase() {
        // The list argument is passed in empty, and the returned list is the one checked.
        List<Category> roots = db.getSyncCategories(0, new ArrayList<>());
        assertEquals(3, roots.size());
        assertEquals("قرآن و تفسیر", roots.get(0).getName());
        assertEquals(2, db.getSyncCategories(1, new ArrayList<>()).size());
        List<Book> tafseer = new ArrayList<>();
        db.getCategoriesBooks(11, tafseer);
        assertEquals("تفسیر کا تعارف", tafseer.get(0).getName());
        assertEquals(2, tafseer.size());
        // Book name, author and publisher all match.
        assertEquals(105, db.getSearchedBooks("سیرت").get(0).getMJBN());
        assertEquals(3, db.getSearchedBooks("احمد علی").size());
        assertEquals(5, db.getEcodesList().size());
        // Preferences come back as strings, and getMaxResults reads the same entry as an int.
        assertEquals("100", db.readPreferences().get("MaxSearchResults"));
        assertEquals(100, Settings.getInstance().getMaxResults());
    }

    @Test
    public void downloadedFavouriteAndRecentBooksChangeWhatScreensRead() throws Exception {
        Book book = db.getBook(101).get(0);
        // Recording the download is what fills the library tree read by getLibraryItems.
        db.addDownloadedBook(book);
        // The book's categories up to the root are copied with it.
        LibraryItem root = db.getLibraryItems(0).get(0);
        assertEquals("قرآن و تفسیر", ((Category) root).getName());
        // Level 11 is the book's own category, so its item is the book rather than a category.
        assertEquals(101, ((Book) db.getLibraryItems(11).get(0)).getMJBN());

        Favorite favorite = new Favorite();
        favorite.setMjbn(101);
        favorite.setPageNo(2);
        favorite.setTitle("باب دوم");
        db.addFavoriteBook(favorite);
        // addRecentBook stores the page set on the Book, as the 3 read back from getBooksStudied
        // shows.
        book.setPageNo(3);
        db.addRecentBook(book);
        assertEquals("باب دوم", db.getFavouriteBooks().get(0).getFavTitle());
        assertEquals(3, db.getBooksStudied().get(0).getPageNo());

        assertTrue(db.deleteFavBook(db.getFavouriteBooks().get(0)));
        assertTrue(db.deleteRecentBook(book));
        assertTrue(db.getFavouriteBooks().isEmpty());
        assertTrue(db.getBooksStudied().isEmpty());

        // A 4096-byte file in the books folder lets the delete below show that it removes the
        // book's file too.
        File file = new File(Settings.getInstance().getBooksDir(), "101.mjbz");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        // Deleting the root with true clears the whole chain and the book's file, as the three
        // checks after it show.
        db.deleteItem(root, true);
        assertTrue(db.getLibraryItems(0).isEmpty());
        assertTrue(db.getBooks(11).isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void orderMatchFindsWordsInTheirOrderOnly() throws Exception {
        Book book = TestSupport.downloadBook(104);
        // The analyzer reads the downloaded book from the path that MaktabaUtils.getBookFilePath
        // gives for 104.
        BooksAnalyzer reader = new BooksAnalyzer(RuntimeEnvironment.getApplication(), MaktabaUtils.getBookFilePath(104));
        SearchOptions options = new SearchOptions();
        options.setSearchType(SearchType.CompleteBook);
        options.setSearchMatch(SearchMatch.OrderMatch);
        options.setSearchText("اعمال نیتوں");
        // OrderMatch finds both words in this order on page 1, and the same words reversed match
        // nothing.
        assertEquals(1, reader.searchInTheBook(options, book).get(0).getPageNo());
        options.setSearchText("نیتوں اعمال");
        assertTrue(reader.searchInTheBook(options, book).isEmpty());
    }
}
