/*
 * Shows the how-to-use screen, applying the app theme to the window before its layout is inflated.
 */
package com.bellarel.bellarel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellarel.bellarel.utils.ThemeUtil;

public class HowToUseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_how_to_use);
    }
}
