/*
 * Stores the chosen theme name in the private "properties" preferences and turns it into a style
 * resource, a status-bar colour and a navigation-bar colour. setTheme writes the key and getTheme
 * reads it back, with "Light" as the default. setupThemeActivity applies the style to the context
 * and stores the status-bar colour in the shared Constants.STATUSBAR_COLOR for later status-bar
 * code. It then sets the navigation-bar colour and, optionally, the keep-screen-on flag. A name
 * that matches no constant falls back to the base AppTheme and to colorPrimary.
 */
package com.bellarel.bellarel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bellarel.bellarel.R;

public class ThemeUtil {
    /**
     * Theme names are compared exactly against the stored string, so renaming a constant orphans
     * values already saved under the old name.
     */
    public static final String THEME_DEFAULT = "Default";
    public static final String THEME_LIGHT = "Light";
    public static final String THEME_DARK = "Dark";
    public static final String THEME_GREEN = "Green";
    public static final String THEME_NIGHT = "Night";
    public static final String THEME_BLUE = "Blue";
    public static final String THEME_INDIGO = "Indigo";
    public static final String THEME_NAVY = "Navy";
    public static final String THEME_PURPLE = "Purple";
    public static final String THEME_PINK = "Pink";
    public static final String THEME_MAROON = "Maroon";
    public static final String THEME_TEAL = "Teal";
    public static final String THEME_RED = "Red";
    public static final String THEME_BROWN = "Brown dust";
    public static final String THEME_DARK_NAVY_BLUE = "Dark Navy Blue";

    /**
     * Returns "Light" when nothing was saved; that name has no case below, so it resolves to the
     * base AppTheme.
     */
    public static String getTheme(Context context) {
        return context.getSharedPreferences("properties", Context.MODE_PRIVATE).getString("theme", "Light");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so an
     * immediate getTheme already sees the new key.
     */
    public static void setTheme(Context context, String key) {
        SharedPreferences properties = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = properties.edit();
        // The key is stored as given, with no check against the theme constants, so a mistyped
        // name later resolves to the default style.
        editor.putString("theme", key);
        editor.apply();
    }

    /**
     * Example: a stored "Navy" yields AppTheme_Blue3 and "Indigo" yields AppTheme_Blue2, while
     * "Default", "Light" or any unknown name keep AppTheme. This mapping matches the style choices
     * in setupThemeActivity and has to be kept in step with it.
     */
    public static int getThemeResourceID(Context context) {
        String theme = getTheme(context);
        int themeResourceId = R.style.AppTheme;
        if (theme.equals(THEME_INDIGO)) {
            themeResourceId = R.style.AppTheme_Blue2;
        } else if (theme.equals(THEME_NIGHT)) {
            themeResourceId = R.style.AppTheme_Night;
        } else if (theme.equals(THEME_GREEN)) {
            themeResourceId = R.style.AppTheme_GREEN;
        } else if ((theme.equals(THEME_TEAL))) {
            themeResourceId = R.style.AppTheme_Teal;
        } else if ((theme.equals(THEME_PINK))) {
            themeResourceId = R.style.AppTheme_Pink;
        } else if ((theme.equals(THEME_NAVY))) {
            themeResourceId = R.style.AppTheme_Blue3;
        } else if (theme.equals(THEME_DARK)) {
            themeResourceId = R.style.AppTheme_Dark;
        } else if ((theme.equals(THEME_BLUE))) {
            themeResourceId = R.style.AppTheme_BLUE;
        } else if (theme.equals(THEME_RED)) {
            themeResourceId = R.style.AppTheme_Red;
        } else if ((theme.equals(THEME_PURPLE))) {
            themeResourceId = R.style.AppTheme_Purple;
        } else if ((theme.equals(THEME_MAROON))) {
            themeResourceId = R.style.AppTheme_Maroon;

        }  else if ((theme.equals(THEME_BROWN))) {
            themeResourceId = R.style.AppTheme_BROWN1;

        }  else if ((theme.equals(THEME_DARK_NAVY_BLUE))) {
            themeResourceId = R.style.AppTheme_DARK_NAVY;
        }
        return themeResourceId;
    }

    /**
     * Call this before the activity inflates its views, since Context.setTheme affects only views
     * created afterwards. screenOn decides whether the keep-screen-on preference is applied to
     * this window at all.
     */
    public static void setupThemeActivity(Context context, Window window, Boolean screenOn) {
        String theme = ThemeUtil.getTheme(context);
        switch (theme){
            // THEME_DEFAULT shares the default label, so "Light", "Default" and unknown names all
            // get the base style and the colour #046d81.
            case THEME_DEFAULT:
                default:
                // Tools.setSystemBarColor(Activity) parses this static value, so it must be set
                // here before that call.
                Constants.STATUSBAR_COLOR = "#046d81";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_BLUE:
                Constants.STATUSBAR_COLOR = "#01304a";
                context.setTheme(R.style.AppTheme_BLUE);
                break;
            case THEME_NIGHT:
                Constants.STATUSBAR_COLOR = "#202020";
                context.setTheme(R.style.AppTheme_Night);
                break;
            case THEME_DARK:
                Constants.STATUSBAR_COLOR = "#202020";
                context.setTheme(R.style.AppTheme_Dark);
                break;
            case THEME_GREEN:
                Constants.STATUSBAR_COLOR = "#388E3C";
                context.setTheme(R.style.AppTheme_GREEN);
                break;
            case THEME_INDIGO:
                Constants.STATUSBAR_COLOR = "#00509f";
                context.setTheme(R.style.AppTheme_Blue2);
                break;
            case THEME_NAVY:
                Constants.STATUSBAR_COLOR = "#360982";
                context.setTheme(R.style.AppTheme_Blue3);
                break;
            case THEME_PURPLE:
                Constants.STATUSBAR_COLOR = "#480a69";
                context.setTheme(R.style.AppTheme_Purple);
                break;
            case THEME_PINK:
                Constants.STATUSBAR_COLOR = "#a50064";
                context.setTheme(R.style.AppTheme_Pink);
                break;
            case THEME_MAROON:
                Constants.STATUSBAR_COLOR = "#5e0231";
                context.setTheme(R.style.AppTheme_Maroon);
                break;
            case THEME_TEAL:
                Constants.STATUSBAR_COLOR = "#009688";
                context.setTheme(R.style.AppTheme_Teal);
                break;
            case THEME_RED:
                Constants.STATUSBAR_COLOR = "#ad2e2e";
                context.setTheme(R.style.AppTheme_Red);
                break;
            case THEME_BROWN:
                Constants.STATUSBAR_COLOR = "#492e17";
                context.setTheme(R.style.AppTheme_BROWN1);
                break;
            case THEME_DARK_NAVY_BLUE:
                Constants.STATUSBAR_COLOR = "#CFB53B";
                context.setTheme(R.style.AppTheme_DARK_NAVY);
                break;

        }
        setNavColor(context,window,theme);
        // When screenOn is false, the window's existing flag is left untouched.
        if (screenOn) {
            // Any stored value other than "Enabled" clears the flag, and a missing value counts as
            // "Enabled".
            if (getScreenOnOption(context).equals("Enabled")) {
                // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Read from the same "properties" file as the theme, under its own key.
     */
    public static String getScreenOnOption(Context context) {
        return context.getSharedPreferences("properties", Context.MODE_PRIVATE).getString("screenOnOption", "Enabled");
    }
    private static void setNavColor(Context context, Window window, String theme) {
        // Window.setNavigationBarColor exists from API 21, so older devices keep their default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starts as colorPrimary, which the default branch leaves unchanged for "Default",
            // "Light" and unknown names.
            Integer colorNav = ContextCompat.getColor(context, R.color.colorPrimary);
            switch (theme){
                case THEME_DEFAULT:
                    default:
                    break;
                case THEME_BLUE:
                    colorNav = ContextCompat.getColor(context, R.color.blue800);
                    break;
                case THEME_NIGHT:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_black);
                    break;
                case THEME_DARK:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Dark);
                    break;
                case THEME_GREEN:
                    colorNav = ContextCompat.getColor(context, R.color.green800);
                    break;
                case THEME_INDIGO:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Blue2);
                    break;
                case THEME_NAVY:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Blue3);
                    break;
                case THEME_PURPLE:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Purple);
                    break;
                case THEME_PINK:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Pink);
                    break;
                case THEME_MAROON:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Maroon);
                    break;
                case THEME_TEAL:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Teal);
                    break;
                case THEME_RED:
                    colorNav = ContextCompat.getColor(context, R.color.colorPrimary_Red);
                    break;
                case THEME_BROWN:
                    colorNav = ContextCompat.getColor(context, R.color.brown800);
                    break;
                case THEME_DARK_NAVY_BLUE:
                    colorNav = ContextCompat.getColor(context, R.color.backgroundNavy_body);
                    break;

            }

            window.setNavigationBarColor(colorNav);
        }
    }

}
