/*
 * A text view that applies MaktabaUtils.getUrduFont in each constructor, so every instance uses
 * that typeface whether it is created in code or inflated.
 */
package com.bellarel.bellarel.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellarel.bellarel.utils.MaktabaUtils;

/**
 * A TextView that shows its text in the app's Urdu font.
 */
public class UrduTextView extends AppCompatTextView {

    public UrduTextView(Context context) {
        super(context);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }

    /**
     * Inflation from XML arrives here; the font is set after the attributes are applied, so it
     * overrides any typeface attribute in the layout.
     */
    public UrduTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }
}
