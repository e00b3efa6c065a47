/*
 * Collects static UI and file helpers: a custom message dialog, keyboard hiding, a multi-choice
 * picker bound to a list, and zip extraction into the app's book and PDF folders. The dialog's
 * button either queues a download through the system DownloadManager or starts an ImportRunner
 * task, depending on a flag fixed when the dialog is built. The helpers share no state.
 */
package com.bellarel.bellarel.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.ImportRunner;
import com.bellarel.bellarel.db.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Helper {


    public static void showMessage(final Context context, String title, String message,
                                   final Activity activity, final boolean isDownload) {
        final Dialog dialog = new Dialog(context);
        // requestFeature must run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.message_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        Button positiveButton = dialog.findViewById(R.id.positive_button);

        // A download dialog can be dismissed with the back key and shows a Download label.
        // Otherwise the button keeps the layout's text and is the only way to close the dialog.
        if (isDownload) {
            dialog.setCancelable(true);
            positiveButton.setText("Download");
        }

        TextView txtTitle = dialog.findViewById(R.id.title);
        TextView txtMessage = dialog.findViewById(R.id.message);

        txtTitle.setText(title);
        txtMessage.setText(message);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownload) {
                    dialog.cancel();
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse("https://library-books.example/app.apk");
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("BellaRel");
                    request.setDescription("Downloading");
                    // Saves into the shared Downloads directory under the name BellaRel. enqueue
                    // returns immediately, and the system performs the transfer.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "BellaRel");
                    dm.enqueue(request);
                } else {
                    dialog.cancel();
                    // Without the download flag the button starts an import task instead, with an
                    // empty string as its only parameter.
                    new ImportRunner().execute("");
                }

            }
        });

        dialog.show();

    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Both checks are needed, because with no focused view there is no window token to pass.
        if (imm.isActive() && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Pre-checks each entry of dialogList that already appears in assigned_items, then changes
     * assigned_items in place as the user toggles boxes. The caller's list therefore holds the
     * selection without any confirm button. For example, dialogList [A, B, C] with assigned [B]
     * opens with only B checked, and ticking C makes assigned [B, C].
     */
    public static void multi_selected_list(final List<String> assigned_items, final List<String> dialogList, String title, AlertDialog.Builder builder) {
        builder.setTitle(title);
        final CharSequence[] dialogItemList = dialogList.toArray(new CharSequence[dialogList.size()]);

        //selected items array
        final boolean[] itemChecked = new boolean[dialogItemList.length];
        for (int j = 0; j < dialogList.size(); j++) {
            if (assigned_items.size() >= 1) {
                if (assigned_items.contains(dialogList.get(j))) {
                    itemChecked[j] = true;
                } else {
                    itemChecked[j] = false;
                }
            } else {
                itemChecked[j] = false;
            }
        }

        builder.setMultiChoiceItems(dialogItemList, itemChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //item which are checked are saved in this arraylist

                if (isChecked) {
                    assigned_items.add(dialogItemList[which].toString());
                } else {
                    assigned_items.remove(dialogItemList[which].toString());
                }
            }
        });


        AlertDialog alert = builder.create();
        // A freshly created dialog is not showing, so only an empty dialogList keeps it hidden.
        if (!alert.isShowing() && !dialogList.isEmpty()) {
            alert.show();
        }
    }

    /**
     * Extracts every entry of the archive at path, sending .mjbz files to the books folder from
     * Settings and all other files to the PDF folder, then deletes the archive. Any IOException
     * makes it return false; the archive is then kept, and entries already written stay on disk.
     */
    public static boolean unpackZip(String path, Context context) {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            String filename;
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                String directory = "";
                if (filename.endsWith(".mjbz")) {
                    directory = Settings.getInstance(context).getBooksDir();
                } else {
                    directory = Settings.getInstance(context).getPDFDir();
                }

                // Skip entries that would be written outside the target directory
                File outFile = new File(directory, filename);
                // For example, an entry named ../x.pdf resolves to the folder's parent and is
                // skipped. The trailing separator also rejects a sibling folder whose name merely
                // starts with the same text.
                if (!outFile.getCanonicalPath().startsWith(new File(directory).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }

                // An existing file with the same name is overwritten.
                try (FileOutputStream fout = new FileOutputStream(outFile)) {
                    // reading and writing
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
                zis.closeEntry();
            }

            File file = new File(path);
            file.delete();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
