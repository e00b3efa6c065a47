/*
 * Startup activity: it creates the Settings singleton with this activity, asks the application
 * object to call the versions API, and then shows HomeFragment in the content area.
 */
package com.bellarel.bellarel;

import android.os.Bundle;

import com.bellarel.bellarel.activities.BaseActivity;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.fragments.HomeFragment;

public class MainActivity extends BaseActivity {

    // The bundled catalog database: DatabaseHelper copies this asset and opens it under this name.
    public static String db = "maktaba.sqlite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.getInstance(this);
        BellaRelApplication.getInstance().callVersionsApi();
        // A saved state means the activity is being recreated and the fragment manager restores
        // HomeFragment itself, so replacing it again would throw away the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }
}
