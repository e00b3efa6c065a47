/*
 * Builds MainActivity after starting TestSupport's server, then waits for two results of its
 * start-up work: the news title shown on screen and the four catalog versions stored in Settings.
 * It then checks that a new category and a book moved into it reached the catalog tables, and that
 * the category version was also written to the preferences table.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Catalog sync and news at start, through MainActivity as the app starts it, with the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void freshData() throws Exception {
        TestSupport.freshData();
    }

    @Test
    public void startSyncsCatalogAndShowsNews() throws Exception {
        TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.title);

        // Both waits poll, since the news and the sync arrive off the main thread.
        assertTrue(TestSupport.waitFor(() -> "سیرت کی نئی کتاب اب دستیاب ہے۔".equals(title.getText().toString())));
        assertTrue(TestSupport.waitFor(() -> "9".equals(Settings.getInstance().getCatVersion())
                && "7".equals(Settings.getInstance().getBookVersion())
                && "4".equals(Settings.getInstance().getAuthVersion())
                && "3".equals(Settings.getInstance().getPubVersion())));
        // The changed rows (records newer than the bundled versions) are in the catalog tables.
        assertEquals("تاریخ اسلام", Constants.db.getSyncCategory(32).getName());
        // Book 106 is read from SyncBook with a raw query, and its mjcn must be the new category
        // 32.
        android.database.Cursor book = Constants.db.getReadableDatabase().rawQuery("select mjcn from SyncBook where mjbn = 106", null);
        assertTrue(book.moveToFirst());
        assertEquals(32, book.getInt(0));
        assertEquals("9", Constants.db.readPreferences().get("CatVersion"));
    }
}
