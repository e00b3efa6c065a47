/*
 * Collects UI helpers: status-bar colouring, capturing a view to a bitmap and sharing it, a theme
 * chooser that restarts the activity, and a summary request whose HTML reply is shown in a WebView
 * dialog with a copy button. The one-argument setSystemBarColor depends on
 * ThemeUtil.setupThemeActivity having filled Constants.STATUSBAR_COLOR. The theme chooser's two
 * listeners share the static selectedThemeIndex. The summary flow runs on an instance: showSummary
 * opens the instance's progress dialog and sends a POST through Volley, and its callbacks close
 * that dialog and hand off to showPopup or showError.
 */
package com.bellarel.bellarel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.db.Settings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * Static, so it starts at 0 and keeps the last pick between dialogs; the OK handler in
     * setTheme maps it to a theme name.
     */
    public static  int selectedThemeIndex;

    /**
     * Color.parseColor throws IllegalArgumentException if Constants.STATUSBAR_COLOR is not a valid
     * colour string.
     */
    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            // The draw flag must be on and the translucent flag off for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(Constants.STATUSBAR_COLOR));
        }
    }
    /**
     * colorId is a colour resource id, not a colour value.
     */
    public static void setSystemBarColor(Activity act, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(colorId));
        }
    }

    /**
     * Renders the view at its current laid-out size; Bitmap.createBitmap throws when the width or
     * height is zero, as it is before layout.
     */
    public static Bitmap getBitmapByView(View view){
        Bitmap screenshot = null;
        FileOutputStream fos=null;
        if(view!=null){
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
            try {
                // Each call overwrites temp.png; the name is appended to getThumbsDir as it
                // stands, with no separator added.
                fos = new FileOutputStream(Settings.getInstance().getThumbsDir() + "temp.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
                // A failed open or write is ignored and the bitmap is still returned, so callers
                // cannot tell whether the file was written.
                if (fos != null) {
                    try {
                        // PNG is lossless, so the quality value 100 has no effect.
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (IOException e) {
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
        }
        return screenshot;
    }

    public static void shareBitMap(Bitmap bitmap, Context context, String extraText){
        // Each share adds a new entry to the shared image store. When storing fails (null), only
        // the text is shared.
        String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"title", null);
        Uri uri = stored == null ? null : Uri.parse(stored);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM,uri);
        share.putExtra(Intent.EXTRA_TEXT, extraText);
        // The chooser lets the user pick a target each time instead of using a remembered default.
        context.startActivity(Intent.createChooser(share, "Share"));
    }
    public static void setTheme(Activity context, Intent intent)
    {
        // Only these three names can be picked, so of the branches below only indices 12, 10 and 2
        // can be set from this dialog. For example, tapping "Green" sets 2, and OK then stores
        // "Green".
        final CharSequence[] choice = {"Default", "Brown dust", "Green"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog_Theme);
        builder.setTitle("Select Theme");
        // -1 preselects nothing, so pressing OK without a click uses whatever selectedThemeIndex
        // already holds.
        builder.setSingleChoiceItems(choice,-1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(choice[i]=="Blue")
                    selectedThemeIndex = 0;
                else if(choice[i]=="Dark")
                    selectedThemeIndex = 1;
                else if(choice[i]=="Green")
                    selectedThemeIndex = 2;
                else if(choice[i]=="Indigo")
                    selectedThemeIndex = 3;
                else if(choice[i]=="Red")
                    selectedThemeIndex = 4;
                else if (choice[i] == "Maroon")
                    selectedThemeIndex = 5;
                else if (choice[i] == "Navy")
                    selectedThemeIndex = 6;
                else if (choice[i] == "Pink")
                    selectedThemeIndex = 7;
                else if (choice[i] == "Purple")
                    selectedThemeIndex = 8;
                else if (choice[i] == "Teal")
                    selectedThemeIndex = 9;
                else if (choice[i] == "Brown dust")
                    selectedThemeIndex = 10;
                else if (choice[i] == "Dark Navy Blue")
                    selectedThemeIndex = 11;
                else if (choice[i] == "Default")
                    selectedThemeIndex = 12;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               // If nothing was picked in this or any earlier dialog, the index is still 0 and
               // "Blue" is stored.
               if(selectedThemeIndex == 0)
                   ThemeUtil.setTheme(context, "Blue");
               else if(selectedThemeIndex == 1)
                    ThemeUtil.setTheme(context, "Dark");
               else if(selectedThemeIndex == 2)
                    ThemeUtil.setTheme(context, "Green");
               else if(selectedThemeIndex == 3)
                    ThemeUtil.setTheme(context, "Indigo");
               else if(selectedThemeIndex == 4)
                    ThemeUtil.setTheme(context, "Red");
               else if (selectedThemeIndex == 5)
                    ThemeUtil.setTheme(context, "Maroon");
               else if (selectedThemeIndex == 6)
                    ThemeUtil.setTheme(context, "Navy");
               else if (selectedThemeIndex == 7)
                    ThemeUtil.setTheme(context, "Pink");
               else if (selectedThemeIndex == 8)
                    ThemeUtil.setTheme(context, "Purple");
               else if (selectedThemeIndex == 9)
                   ThemeUtil.setTheme(context, "Teal");
               else if (selectedThemeIndex == 10)
                   ThemeUtil.setTheme(context, "Brown dust");
               else if (selectedThemeIndex == 11)
                   ThemeUtil.setTheme(context, "Dark Navy Blue");
               else if (selectedThemeIndex == 12)
                   ThemeUtil.setTheme(context, "Default");

                // Finishing before starting the intent replaces the current activity, so the new
                // one is created after the theme key has been stored.
                context.finish();
                context.startActivity(intent);

            }
        });
        builder.show();
    }

    private ProgressDialog progressDialog;

    /**
     * Needs an activity context for its dialogs. The progress dialog cannot be cancelled, so it
     * stays until a Volley callback dismisses it.
     */
    public void showSummary(String content, Context context) {
        // Show progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading summary...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A new request queue, with its own worker threads, is created on every call.
        RequestQueue queue = Volley.newRequestQueue(context);
        String apiUrl = Constants.serverUrl("http://library.example/api/product/prompt.php");

        // Create JSON object
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("content", content);
            jsonBody.put("token", "YOUR_API_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Volley delivers both listeners on the main thread, so they may dismiss the dialog and
        // show new ones directly.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, apiUrl, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // The reply must carry an "html" string; a missing key raises
                            // JSONException, which is shown as an error dialog instead.
                            String htmlContent = response.getString("html");
                            // Pass the response to the existing showPopup method
                            showPopup(htmlContent, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError("Invalid JSON response", context);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();
                        showError("API request failed: " + error.getMessage(), context);
                    }
                }
        );

        // Add the request to the RequestQueue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, // 30 seconds timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // With Volley's default of one retry and a backoff multiplier of 1, a failing request
        // makes two 30-second attempts, so onErrorResponse may run only after about 60 seconds.
        queue.add(request);
    }

/**
 * Converts a small Markdown subset with regexes. Example: "**Note**\n* a\n* b" becomes
 * "<strong>Note</strong><br><ul><li>a</li></ul><br><ul><li>b</li></ul>", since the lazy list
 * pattern wraps each item in its own ul. Newlines become br only after the list steps, which need
 * them for their line anchors.
 */
public static String convertMarkdownToHtml(String markdownText) {
    markdownText = markdownText
            .replaceAll("\\*\\*(.*?)\\*\\*", "<strong>$1</strong>")  // convert **text** to bold
            .replaceAll("(?m)^\\* (.*?)$", "<li>$1</li>")             // convert * item to li
            .replaceAll("(?s)(<li>.*?</li>)", "<ul>$1</ul>")          // wrap in <ul>
            .replace("\n", "<br>");                                  // newlines

    return markdownText;
}

    public void copyToClipboard(String text, Context context) {
        // Remove all <style> blocks (including @font-face)
        String cleanedText = text.replaceAll("(?s)@font-face\\s*\\{.*?\\}|<style.*?>.*?</style>", "");

        // Convert remaining HTML to plain text
        String plainText = HtmlCompat.fromHtml(cleanedText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", plainText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "کاپی ہوگیا", Toast.LENGTH_SHORT).show();
    }


    public void showPopup(String message, Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptEnabled(false);

        // Only the displayed copy is converted; the copy button below passes the unconverted
        // message to copyToClipboard.
        String convertedMessage = convertMarkdownToHtml(message);

        String baseUrl = "about:blank";
        // The base URL is null and about:blank is the history URL; the data is loaded as UTF-8
        // HTML.
        webView.loadDataWithBaseURL(null, convertedMessage, "text/html", "utf-8", baseUrl);

        // Create the Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Theme);
        builder.setView(webView);
        builder.setPositiveButton("بند کریں", (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton("کاپی کریں", (dialog, which) -> copyToClipboard(message, context));

        AlertDialog dialog = builder.create();
        dialog.show();

        // The size is set after show(), once the dialog window exists, so the dialog spans the
        // screen width and is as tall as its content.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.drawable.dialog_border);
        }
    }

    /**
     * Uses the default dialog style, unlike the themed popup.
     */
    private void showError(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
