package com.bellarel.bellarel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.db.Settings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tools {
    /**
     * Index of the last choice clicked in the theme dialog. It is static, so it keeps its value
     * between dialogs and starts at 0.
     */
    public static  int from;

    /**
     * Reads Constants.STATUSBAR_COLOR, so ThemeUtil.setupThemeActivity must have set it first.
     */
    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            // The status bar colour is drawn only with this flag set and translucency cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(Constants.STATUSBAR_COLOR));
        }
    }
    public static void setSystemBarColor(Activity act, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(colorId));
        }
    }

    public static Bitmap getBitmapByView(View view){
        Bitmap screenshot = null;
        FileOutputStream fos=null;
        if(view!=null){
            // The view must already be laid out, since a zero width or height makes createBitmap
            // throw.
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
            try {
                // The file name is appended with no separator, so the thumbs dir string has to end
                // with one. Each call overwrites the same file.
                fos = new FileOutputStream(Settings.getInstance().getThumbsDir() + "temp.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
                if (fos != null) {
                    try {
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }
                }
        }
        // The bitmap is returned even when writing the file failed.
        return screenshot;
    }

    public static void shareBitMap(Bitmap bitmap, Context context, String saveBitmap){
        // Each share adds a new entry to the shared image store.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"title", null));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM,uri);
        share.putExtra(Intent.EXTRA_TEXT, saveBitmap);
        context.startActivity(Intent.createChooser(share, "Share"));
    }
    public static void setTheme(Activity context, Intent intent)
    {
        final CharSequence[] choice = {"Default", "Brown dust", "Green"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog_Theme);
        builder.setTitle("Select Theme");
        // -1 preselects nothing, so pressing OK without a click uses whatever from already holds.
        builder.setSingleChoiceItems(choice,-1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The indices 0 to 12 set here must match the names written in the OK handler
                // below.
                if(choice[i]=="Blue")
                    from = 0;
                else if(choice[i]=="Dark")
                    from = 1;
                else if(choice[i]=="Green")
                    from = 2;
                else if(choice[i]=="Indigo")
                    from = 3;
                else if(choice[i]=="Red")
                    from = 4;
                else if (choice[i] == "Maroon")
                    from = 5;
                else if (choice[i] == "Navy")
                    from = 6;
                else if (choice[i] == "Pink")
                    from = 7;
                else if (choice[i] == "Purple")
                    from = 8;
                else if (choice[i] == "Teal")
                    from = 9;
                else if (choice[i] == "Brown dust")
                    from = 10;
                else if (choice[i] == "Dark Navy Blue")
                    from = 11;
                else if (choice[i] == "Default")
                    from = 12;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               if(from == 0)
                   ThemeUtil.setTheme(context, "Blue");
               else if(from == 1)
                    ThemeUtil.setTheme(context, "Dark");
               else if(from == 2)
                    ThemeUtil.setTheme(context, "Green");
               else if(from == 3)
                    ThemeUtil.setTheme(context, "Indigo");
               else if(from == 4)
                    ThemeUtil.setTheme(context, "Red");
               else if (from == 5)
                    ThemeUtil.setTheme(context, "Maroon");
               else if (from == 6)
                    ThemeUtil.setTheme(context, "Navy");
               else if (from == 7)
                    ThemeUtil.setTheme(context, "Pink");
               else if (from == 8)
                    ThemeUtil.setTheme(context, "Purple");
               else if (from == 9)
                   ThemeUtil.setTheme(context, "Teal");
               else if (from == 10)
                   ThemeUtil.setTheme(context, "Brown dust");
               else if (from == 11)
                   ThemeUtil.setTheme(context, "Dark Navy Blue");
               else if (from == 12)
                   ThemeUtil.setTheme(context, "Default");

                // The activity is restarted so that setupThemeActivity applies the newly saved
                // theme.
                context.finish();
                context.startActivity(intent);

            }
        });
        builder.show();
    }
}
