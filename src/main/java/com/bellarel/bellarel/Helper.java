/*
 * Static UI and connectivity helpers shared by the screens: a full-screen message dialog that
 * cannot be cancelled (one variant also closes an activity on OK), a deferred scroll, Glide image
 * loading with a crossfade and no disk cache, keyboard hiding, a network check through the
 * application instance, and a multi-choice dialog that edits the caller's list in place.
 */
package com.bellarel.bellarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class Helper {

    public static void showMessage(Context context, String title, String message){

        final Dialog dialog = new Dialog(context);

        // requestFeature must come before setContentView; the window is made full screen with no
        // title.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.message_layout);
        // A transparent window background lets the message_layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        Button ok;
        TextView txtTitle, txtMessage;
        ok = dialog.findViewById(R.id.positive_button);
        txtTitle = dialog.findViewById(R.id.title);
        txtMessage = dialog.findViewById(R.id.message);
        txtTitle.setText(title);
        txtMessage.setText(message);

        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Same dialog, but OK also finishes the given activity, which need not be the same object as
     * context.
     */
    public static void showMessage(Context context, String title, String message, final Activity activity){

        final Dialog dialog = new Dialog(context);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.message_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        Button ok;
        TextView txtTitle, txtMessage;
        ok = dialog.findViewById(R.id.positive_button);
                txtTitle = dialog.findViewById(R.id.title);
        txtMessage = dialog.findViewById(R.id.message);
        txtTitle.setText(title);
        txtMessage.setText(message);

        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                activity.finish();
            }
        });
        dialog.show();
    }


    /**
     * post defers the scroll until after layout, when targetView.getBottom() has a value; the x
     * offset is fixed at 500.
     */
    public static void nestedScrollTo(final NestedScrollView nested, final View targetView) {
        nested.post(new Runnable() {
            @Override
            public void run() {
                nested.scrollTo(500, targetView.getBottom());
            }
        });
    }

    /**
     * Any exception from Glide is caught and ignored, so a failed load leaves img unchanged.
     */
    public static void displayImageOriginal(Context ctx, ImageView img, int drawable) {
        try {
            Glide.with(ctx).load(drawable).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
        } catch (Exception e) {
        }
    }

    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to close the keyboard with, so nothing is
        // done.
        if (inputMethodManager.isActive() && context.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isconnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BellaRelApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected; no service or no active
            // network gives false.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Marks each item present in assigned_items, then each click adds or removes that item's text
     * in assigned_items directly. For items [A, B, C] and assigned [B], the flags are [false,
     * true, false], and checking C makes assigned [B, C].
     */
    public static void multi_selected_list(final List<String> assigned_items, final List<String> items, String title, AlertDialog.Builder builder) {

        builder.setTitle(title);
        final CharSequence[] dialogList = items.toArray(new CharSequence[items.size()]);

        // check the selected items
        final boolean[] checkedItems = new boolean[dialogList.length];
        for (int i = 0; i < items.size(); i++) {
            if (assigned_items.size() >= 1 && assigned_items.contains(items.get(i))) {
                checkedItems[i] = true;
            } else {
                checkedItems[i] = false;
            }
        }
        builder.setMultiChoiceItems(dialogList, checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
                            // if the user checked the item, add it to the selected items
                            assigned_items.add(dialogList[which].toString()
                            );

                        } else {
                            // else, if the item is already in the array, remove it
                            assigned_items.remove(dialogList[which].toString());
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        // A newly created dialog is never showing, so in practice it is shown whenever items is
        // not empty.
        if (!alertDialog.isShowing() && !items.isEmpty()) {
            alertDialog.show();
        }
    }


}
