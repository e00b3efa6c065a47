/*
 * Shows a fixed how-to-use screen: onCreate applies the app theme to the window, then inflates the
 * layout, with no state or further logic.
 */
package com.bellarel.bellarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.ThemeUtil;

public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(),false);
        setContentView(R.layout.activity_how_to_use);
    }

}
