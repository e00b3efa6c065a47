/*
 * Lists books so the user can download them, either from one category read from the local database
 * or from a shared in-memory list, and lets the user filter by name or author. onCreate reads the
 * category id and title from the launching intent, then initComponent builds the list and its
 * adapter, while typing in the search box rebuilds the adapter over the matches. A tap with
 * nothing selected queues that one book and asks for confirmation, and a long tap opens a
 * contextual action bar for picking several books. On confirmation a background thread hands each
 * chosen book to the application's downloader, then posts cleanup of the selection state back to
 * the UI thread.
 */
package com.bellarel.bellarel.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.BellaRelApplication;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BooksActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AdapterListBooks mAdapter;
    /**
     * Master list that the indices in selectedItemPositions refer to. When no category id is given
     * it is the same List object as Constants.bookList, not a copy.
     */
    List<Book> arrayList = new ArrayList();
    /**
     * Checkbox of the most recently shown download dialog. downloadBooks reads its checked state,
     * so showDownloadDialog must run before downloadBooks.
     */
    CheckBox checkBox;
    /**
     * Category id from the intent; zero, which is also the value when no extras arrive, selects
     * the shared list instead of a database query.
     */
    int p_mjcn = 0;
    public EditText search;
    String p_maktaba_name;
    /**
     * Indices into arrayList that are chosen for download. It is filled by single taps, or taken
     * from the adapter when a download starts from the action mode, and it is cleared when a
     * download starts or is declined.
     */
    List<Integer> selectedItemPositions = new ArrayList();
    List<Integer> downloadsQueue = new ArrayList<>();
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode resets it so that
     * enableActionMode can start a new one.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);
        // The extras arrive inside a bundle stored under the "data" key, not as top-level intent
        // extras.
        Bundle bundleExtra = getIntent().getBundleExtra("data");

        if (bundleExtra != null) {
            this.p_mjcn = bundleExtra.getInt("P_mjcn");
            this.p_maktaba_name = bundleExtra.getString("p_maktaba_name");
        }
        this.search = findViewById(R.id.search);

        // The search field must be found before addTextListener attaches to it, and
        // isStoragePermissionGranted is what triggers initComponent.
        this.initToolbar();
        isStoragePermissionGranted();
        addTextListener();
    }

    public void addTextListener() {
        this.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // Only the query is lowercased, and names and authors are compared as stored with
                // String.contains, so an empty query keeps every book.
                String search_text = s.toString().toLowerCase();
                final List<Book> filteredList = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {
                    String bookAuthor = arrayList.get(i).getAuthorName();
                    if (arrayList.get(i).getName().contains(search_text) || bookAuthor.contains(search_text)) {
                        filteredList.add(arrayList.get(i));
                    }
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(BooksActivity.this));
                // Each keystroke installs a new adapter over filteredList, so positions reported
                // by its listener are positions in filteredList, not in arrayList.
                mAdapter = new AdapterListBooks(BooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
                    @Override
                    public void onItemClick(View view, Book obj, int pos) {
                        if (mAdapter.getSelectedItemCount() > 0) {
                            enableActionMode(pos);
                        } else {
                            // Maps the tapped filtered position back to its index in arrayList,
                            // which startDownload indexes. For example, if filteredList is [C] and
                            // C sits at index 2 of arrayList, pos 0 becomes 2.
                            pos = arrayList.indexOf(filteredList.get(pos));
                            selectedItemPositions.add(pos);
                            downloadsQueue.add(pos);
                            showDownloadDialog(1);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, Book obj, int pos) {
                        // The adapter holds the selection; downloadBooks maps it to arrayList.
                        enableActionMode(pos);
                    }
                });
                // The callback reads the mAdapter field when it runs, so it always acts on
                // whichever adapter is current.
                actionModeCallback = new ActionModeCallback();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initToolbar() {
        // The title shows the category name from the intent, which is null when no extras were
        // passed.
        this.toolbar = findViewById(R.id.toolbar);
        ((TextView) this.toolbar.findViewById(R.id.title)).setText(this.p_maktaba_name);
        this.toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Tools.setSystemBarColor(this);
    }

    @Override
    public boolean isStoragePermissionGranted() {
        // Both branches build the list and return true whatever the permission check reports.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return true;
        } else {
            initComponent();
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as a denial; a denial shows a toast and closes the
        // activity.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initComponent();
        } else {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds the book list and adapter. Positions reported by this adapter equal indices in
     * arrayList, so the listener below stores them directly.
     */
    private void initComponent() {
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setHasFixedSize(true);
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // An empty category shows a toast and finishes, but finish does not return, so the rest of
        // the method still runs over the empty list.
        if (this.p_mjcn != 0) {
            this.arrayList = readDB(this.p_mjcn);
            if (this.arrayList.size() < 1) {
                Toast.makeText(this, "تمام کتابیں ڈاؤن لوڈ ہوچکی ہیں۔", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            this.arrayList = Constants.bookList;
        }

        this.mAdapter = new AdapterListBooks(this, this.arrayList);
        this.recyclerView.setAdapter(this.mAdapter);

        mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {
                // While any item is selected, a tap extends the multi-selection instead of
                // starting a download.
                if (mAdapter.getSelectedItemCount() > 0) {
                    enableActionMode(pos);
                } else {
                    selectedItemPositions.add(pos);
                    downloadsQueue.add(pos);
                    showDownloadDialog(1);
                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                enableActionMode(pos);
            }
        });
        actionModeCallback = new ActionModeCallback();
    }

    /**
     * is_selected is 1 on the single-tap path, where the position is already queued, and 0 from
     * the action bar. The dialog cannot be cancelled, so only its two buttons close it, and only
     * the positive button starts the downloads.
     */
    private void showDownloadDialog(final int is_selected) {
        View view = View.inflate(this, R.layout.dialog_alert_download, null);
        // Kept in a field so downloadBooks can read the checkbox after the dialog has closed.
        checkBox = view.findViewById(R.id.checkbox);
        checkBox.setText("کیا آپ پی ڈی ایف فائلز بھی ڈاؤن لوڈ کرنا چاہتے ہیں؟");
        new AlertDialog.Builder(this, R.style.Dialog_Theme)
                .setMessage("کیا آپ  ڈاؤن لوڈ کرنا چاہتے ہیں")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadBooks(is_selected);
                    }
                })
                .setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedItemPositions.clear();
                    }
                })
                .create().show();
    }

    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        // Title shows the selected count, for example "3" for three items. Reaching zero finishes
        // the action mode, and onDestroyActionMode then clears the adapter selection and nulls the
        // field.
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position);
        int count = mAdapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private void downloadBooks(int is_selected) {
        // Only the action-bar path with nothing queued takes the adapter's selection, mapped from
        // the adapter's (perhaps filtered) positions to arrayList; positions queued by a tap are
        // used as they are.
        if (is_selected == 0 && selectedItemPositions.isEmpty())
            for (int pos : mAdapter.getSelectedItems())
                selectedItemPositions.add(arrayList.indexOf(mAdapter.getItem(pos)));
        Toast.makeText(this, "ڈاؤن لوڈنگ شروع ہوگئی ہے...", Toast.LENGTH_SHORT).show();
        // Each download thread walks its own copy, so taps queued meanwhile wait for their own.
        final List<Integer> positions = new ArrayList<>(selectedItemPositions);
        final boolean downloadPdf = checkBox.isChecked();
        selectedItemPositions.clear();
        // Runs on a new thread so the per-book database lookups and the two-second pauses stay off
        // the UI thread.
        new Thread(new Runnable() {
            public void run() {
                startDownload(positions, downloadPdf);
            }
        }).start();
    }

    public void startDownload(List<Integer> list, boolean download_pdf) {
        // Walks the positions from last to first. For each book it looks up a stored download id
        // keyed by the MJBN plus ".mjbz" and passes a separate Book object to the downloader.
        for (int i = list.size() - 1; i >= 0; i--) {
            Book book = arrayList.get(list.get(i).intValue());
            book.setDownloadID(DatabaseHelper.getInstance(getApplicationContext()).getDownloadId("UnicodeIds", String.valueOf(book.getMJBN()) + ".mjbz"));
            Book bookForDownload = new Book();
            BellaRelApplication application = (BellaRelApplication) getApplication();
            book.setAddBook(false);
            // bookForDownload takes its values from book through the copier; its pdf name and MJBN build the
            // destination paths below.
            MaktabaUtils.factoryBookObjectCopier(bookForDownload, book);
            if (download_pdf) {
                // When a pdf name is present, the zip archive named after it is fetched; otherwise
                // the .mjbz file is fetched.
                if (!book.getPdf().equalsIgnoreCase("")) {
                    Book pdfBook = arrayList.get(list.get(i).intValue());
                    // pdfBook is the same list entry as book, so this overwrites its id with the
                    // pdf's id. pdfBookForDownload is copied after these changes, so it carries the pdf id and
                    // the add flag.
                    pdfBook.setDownloadID(DatabaseHelper.getInstance(getApplicationContext()).getDownloadId("UnicodeIds", pdfBook.getPdf()));
                    pdfBook.setAddBook(true);
                    Book pdfBookForDownload = new Book();
                    MaktabaUtils.factoryBookObjectCopier(pdfBookForDownload, book);
                    application.downloadFile(Uri.parse("https://books.example/books/" + pdfBook.getPdf() + ".zip"), pdfBookForDownload, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + bookForDownload.getPdf() + ".zip"), bookForDownload.getPdf(), "Downloading ");
                } else {
                    //If PDF not available then download the book.
                    application.downloadFile(Uri.parse("https://books.example/import/" + bookForDownload.getMJBN() + ".mjbz"), bookForDownload, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + bookForDownload.getMJBN() + ".mjbz"), bookForDownload.getMJBN() + ".mjbz", "Downloading ");
                }
            } else {
                //Case when user do not select pdf download but only book
                application.downloadFile(Uri.parse("https://books.example/import/" + bookForDownload.getMJBN() + ".mjbz"), bookForDownload, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + bookForDownload.getMJBN() + ".mjbz"), bookForDownload.getMJBN() + ".mjbz", "Downloading ");
            }
            try {
                // Pauses two seconds between enqueues; an interrupt is only logged and the loop
                // continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The action bar and adapter belong to the UI thread, so the cleanup is posted there once
        // every book has been handed off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.finish();
                }
                mAdapter.clearSelections();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        return true;
    }

    /**
     * Home finishes; any other item only toasts its title, and every item is also passed to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), menuItem.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private List<Book> readDB(int parentIndex) {
        ArrayList<Book> arrayList = new ArrayList<>();
        // Fills a fresh list through the database helper for the given category id.
        DatabaseHelper.getInstance(getApplicationContext()).getCategoriesBooks(parentIndex, arrayList);
        return arrayList;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is not changed when invalidate is called.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_download) {
                // 0 marks the action-bar path, so downloadBooks falls back to the adapter's
                // selection if nothing is queued.
                showDownloadDialog(0);
                return true;
            }
            else if(itemId ==R.id.action_select_all){
                mAdapter.SelectAll();
                int count = mAdapter.getSelectedItemCount();
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
                return false;
            }
            else if(itemId ==R.id.action_un_select_all){
                mAdapter.clearSelections();
                // Finishing the mode also triggers onDestroyActionMode, which clears the selection
                // again and resets the field.
                actionMode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the action mode ends, whether by back, unselect all or a count of zero, the
            // adapter selection is cleared.
            mAdapter.clearSelections();

            actionMode = null;
        }
    }
}
