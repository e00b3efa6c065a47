/*
 * Drives the app's launch in Robolectric with native graphics. The test fires the splash video's
 * completion listener by hand, then checks the storage permission request and the MainActivity
 * intent that the splash starts. It builds MainActivity from that intent and lets posted work run.
 * Finally it lays the window out at 1080×1920, draws it into a bitmap and saves it as a PNG under
 * target/screenshots.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import com.bellarel.bellarel.activities.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app as its launcher does: the splash video ends, MainActivity opens with the home
// screen. Also the README's start command: it saves a screenshot of the home screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * The app keeps its database, preferences and broadcast manager in static fields, so each test
     * clears them first; otherwise state from an earlier test would carry over into this one.
     */
    @Before
    public void freshData() throws Exception {
        TestSupport.freshData();
    }

    @Test
    public void splashLeadsToHomeScreen() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_view);
        // Robolectric plays no video, so the completion callback that the splash registered is
        // invoked directly, with no player passed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Without storage permission the splash asks for writing and reading in one request.
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
                java.util.Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work that MainActivity posted to the main looper during setup before its views are
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(main.findViewById(R.id.et_search));

        View root = main.getWindow().getDecorView();
        // Measuring with EXACTLY at both sizes gives the decor view a fixed 1080×1920 frame;
        // without a measure and layout pass it has zero size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        // Creates target/screenshots when it is absent; otherwise opening the stream would fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen screenshot: " + png.getAbsolutePath());
    }
}
