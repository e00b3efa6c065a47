/*
 * Static helpers that animate views over 200 ms through translation, alpha and rotation. A hidden
 * view sits one view-height below its place, fully transparent and GONE: initShowOut puts it there
 * at once, showOut animates into that state and showIn animates out of it.
 */
package com.bellarel.bellarel.utils;

import android.view.View;

// Show, hide and rotate animations for the gallery's floating action buttons.
public class ViewAnimation {

    public static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200).rotation(rotate ? 135f : 0f);
        return rotate;
    }

    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate().setDuration(200).translationY(0).alpha(1f);
    }

    public static void showOut(final View v) {
        v.animate().setDuration(200).translationY(v.getHeight()).alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility changes only when the slide ends, so the view stays drawn
                        // while it moves out and fades.
                        v.setVisibility(View.GONE);
                    }
                });
    }

    public static void initShowOut(final View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }
}
