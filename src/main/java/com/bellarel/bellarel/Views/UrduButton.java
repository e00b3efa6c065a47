package com.bellarel.bellarel.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.bellarel.bellarel.utils.MaktabaUtils;

/**
 * A Button that shows its text in the app's Urdu font.
 */
public class UrduButton extends AppCompatButton {

    public UrduButton(Context context) {
        super(context);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }

    public UrduButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }
}
