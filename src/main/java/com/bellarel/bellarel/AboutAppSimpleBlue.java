/*
 * Shows the about screen. It inflates the about_us layout, shows the build's version name, and
 * makes links inside the about text respond to taps. A button opens HowToUseActivity through the
 * inherited openAcitivty helper, and the toolbar's back arrow finishes the activity.
 */
package com.bellarel.bellarel;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellarel.bellarel.Views.UrduButton;
import com.bellarel.bellarel.utils.Tools;

public class AboutAppSimpleBlue extends BaseActivity {
    UrduButton use;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);


        // about_us and version are fields declared further down the class. They can only be looked
        // up after setContentView, because before it the activity has no content views to search.
        about_us = findViewById(R.id.about_us);
        version = findViewById(R.id.version);
        use = findViewById(R.id.use);
        version.setText(BuildConfig.VERSION_NAME);

        // Without LinkMovementMethod, links inside the about text are drawn but do not react to
        // taps.
        about_us.setMovementMethod(LinkMovementMethod.getInstance());
        initToolbar();
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAcitivty(HowToUseActivity.class);
            }
        });
    }

    TextView about_us, version;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView btn_back = toolbar.findViewById(R.id.back_button);
        TextView title = toolbar.findViewById(R.id.title);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("ہمارے بارے میں");
        Tools.setSystemBarColor(this);
    }

}
