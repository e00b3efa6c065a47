/*
 * Shows the about screen. It sets the version label, makes links in the about text tappable, and
 * sets up a custom toolbar with an Urdu title and a back arrow that finishes the activity. A
 * button opens HowToUseActivity through BaseActivity's openAcitivty.
 */
package com.bellarel.bellarel.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.Views.UrduButton;

public class AboutAppSimpleBlue extends BaseActivity {

    TextView about_us,version;
    UrduButton use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        about_us = findViewById(R.id.about_us);
        version = findViewById(R.id.version);
        use = findViewById(R.id.use);

        // The version is a fixed literal rather than read from the package, so it changes only
        // when edited here.
        version.setText("1.0.0");


        // Without LinkMovementMethod, link spans in the about text would be drawn but would not
        // respond to taps.
        about_us.setMovementMethod(LinkMovementMethod.getInstance());

        initToolbar();

        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openAcitivty starts the screen with NEW_TASK and CLEAR_TOP flags.
                openAcitivty(HowToUseActivity.class);
            }
        });



    }

    /**
     * Requires the toolbar layout to contain back_button and title views, otherwise these lookups
     * return null and the calls below throw.
     */
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back_button = toolbar.findViewById(R.id.back_button);
        TextView title = toolbar.findViewById(R.id.title);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("ہمارے بارے میں");
        Tools.setSystemBarColor(this);
    }


}
