/*
 * Plays a bundled video full-screen as a launch splash, then opens MainActivity. onCreate finds
 * the VideoView, starts the video and then registers the completion listener. That listener stops
 * playback, calls the inherited storage-permission check, launches MainActivity and finishes the
 * splash.
 */
package com.bellarel.bellarel.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bellarel.bellarel.MainActivity;
import com.bellarel.bellarel.R;

public class SplashScreen extends BaseActivity {
    VideoView splash_video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        setViews();
        runVideoOnSplash();
        setListnerAndStartMainActivity();
    }

    public void setViews() {
        splash_video_view = findViewById(R.id.video_view);
    }

    public void runVideoOnSplash() {
        // The android.resource URI built from the package name and raw resource id points the
        // player at the video packed in the app.
        splash_video_view.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
        splash_video_view.setMediaController(new MediaController(this));
        splash_video_view.requestFocus();
        // With these two setMediaController calls together, no playback controls remain attached.
        splash_video_view.setMediaController(null);
        splash_video_view.start();
    }

    public void setListnerAndStartMainActivity() {
        splash_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                splash_video_view.stopPlayback();
                isStoragePermissionGranted();
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not replay it.
                finish();
            }
        });
    }

}
