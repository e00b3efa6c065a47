/*
 * A radio button whose typeface is set from MaktabaUtils.getUrduFont in both constructors, so
 * buttons built in code and buttons inflated from XML look the same.
 */
package com.bellarel.bellarel.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.bellarel.bellarel.utils.MaktabaUtils;

/**
 * A RadioButton that shows its text in the app's Urdu font.
 */
public class UrduRadioButton extends AppCompatRadioButton {

    public UrduRadioButton(Context context) {
        super(context);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }

    /**
     * Layout inflation uses this constructor, and setTypeface runs after super has applied the XML
     * attributes, so the Urdu font replaces any typeface given there.
     */
    public UrduRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MaktabaUtils.getUrduFont(context));
    }
}
