/*
 * Opens every activity the manifest lists with one shared set of extras and asserts that each
 * content view has children, after putting book 101 in place and setting Constants.CurrentBook.
 * The intent merges what the different callers pass: a data bundle with a title, the book, the
 * viewer choice and a reader URL on TestSupport's server. The name of any activity that fails is
 * given as the assertion message.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Every activity of the manifest opens with its layout, given the extras its callers pass.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyManifestActivityOpensWithItsLayout() throws Exception {
        TestSupport.freshData();
        Settings.getInstance(RuntimeEnvironment.getApplication());
        Book book = TestSupport.downloadBook(101);
        Constants.CurrentBook = book;
        Bundle data = new Bundle();
        data.putString("p_maktaba_name", "میری لائبریری");
        Intent extras = new Intent().putExtra("data", data).putExtra(Constants.BOOK, book)
                .putExtra(Constants.BASE_VIEWER, Constants.UNICODE_VIEWER).putExtra("url", TestSupport.startServer() + "/web_reader.php");

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // At least 20 activities must be found, so the loop cannot pass by checking nothing.
        assertTrue(activities.length >= 20);
        for (ActivityInfo info : activities) {
            // The manifest gives class names as strings, so the cast to an Activity type is
            // unchecked and suppressed above.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // Each activity gets its own copy of the intent, so one screen cannot change the
            // extras the next one sees.
            Activity screen = Robolectric.buildActivity(type, new Intent(extras)).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
