/*
 * Shows a titleless dialog of twelve palette buttons. Tapping one reads that button's background
 * colour and passes it to the SettingsActivity given through setCaller, then closes the dialog.
 * setCaller must run before any tap, because onClick calls the caller without a null check.
 */
package com.bellarel.bellarel.Views;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.activities.SettingsActivity;

public class ColorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through setCaller; stays null until then.
     */
    private SettingsActivity caller;

    public ColorDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.dialog_color, container, false);

        // Removes the dialog's title bar so only the palette layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View b;

        // All twelve buttons share this fragment as listener, so onClick tells them apart only by
        // their background colour.
        b = rootView.findViewById(R.id.btn_palette_1);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_2);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_3);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_4);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_5);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_6);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_7);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_8);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_9);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_10);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_11);
        b.setOnClickListener(this);
        b = rootView.findViewById(R.id.btn_palette_12);
        b.setOnClickListener(this);

        return rootView;
    }

    public void setCaller(SettingsActivity s)
    {
        caller = s;
    }

    @Override
    public void onClick(View v)
    {
        // The cast needs every palette button's background to be a plain colour drawable; a shape
        // or selector background would throw ClassCastException here.
        ColorDrawable c = (ColorDrawable) v.getBackground();

        // The colour goes to the caller as a packed ARGB int, and the dismissal after it means one
        // tap both chooses and closes.
        caller.colorSelected(c.getColor());
        this.getDialog().dismiss();
    }
}
