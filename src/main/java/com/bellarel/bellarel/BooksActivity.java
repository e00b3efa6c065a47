/*
 * Lists books that can be downloaded and fetches the chosen ones in the background. The list comes
 * from the database for the category id passed in the "data" bundle, or from the shared
 * Constants.bookList when that id is 0. Database, settings and list setup wait until write-storage
 * permission is held, either at once or in onRequestPermissionsResult. A tap with nothing selected
 * queues one book, and a long press starts a multi-select action mode. Both paths go through
 * showDownloadDialog and then downloadBooks, which hands copied positions to startDownload on a
 * new thread.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BooksActivity extends BaseActivity {
    public EditText search;

    private RecyclerView recyclerView;
    /**
     * Replaced on every search keystroke, so the action mode callbacks and the download code act
     * on whichever adapter is current.
     */
    private AdapterListBooks mAdapter;
    private ActionModeCallback actionModeCallback;
    /**
     * Null whenever no multi-select mode is running; enableActionMode relies on this to decide
     * whether to start one.
     */
    private ActionMode actionMode;
    private View parent_view;
    private Toolbar toolbar;
    /**
     * Full unfiltered list; every position stored in selectedItemPositions indexes into this list,
     * not into a filtered adapter.
     */
    List<Book> arrayList = new ArrayList<>();
    /**
     * Category id from the launching intent; 0, the default when no bundle is given, means the
     * shared Constants.bookList is shown instead of a database query.
     */
    int p_mjcn = 0;
    String p_maktaba_name;
    /**
     * Positions waiting for the dialog's answer; cleared when the dialog is declined and right
     * after downloadBooks copies them.
     */
    List<Integer> selectedItemPositions = new ArrayList<>();
    List<Integer> downloadsQueue = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, this.getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);

        parent_view = findViewById(R.id.lyt_parent);

        // Without the nested "data" bundle, p_mjcn stays 0 and p_maktaba_name stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            p_mjcn = bundle.getInt("P_mjcn");
            p_maktaba_name = bundle.getString("p_maktaba_name");
        }

        search = findViewById(R.id.search);

        // Must follow the bundle read, since the toolbar title uses p_maktaba_name.
        initToolbar();
        // The return value is ignored; when permission must be requested, the list is built later
        // in onRequestPermissionsResult instead.
        isStoragePermissionGranted();
        // The watcher uses recyclerView, which initComponent sets, so filtering works only after
        // the list has been built.
        addTextListener();

    }

    public void addTextListener() {

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Only the query is lowercased, and names are matched with contains exactly as
                // stored. An empty query matches every book, which restores the full list.
                query = query.toString().toLowerCase();

                final List<Book> filteredList = new ArrayList<>();
                String name;
                for (int i = 0; i < arrayList.size(); i++) {
                    name = arrayList.get(i).getAuthorName();
                    if (arrayList.get(i).getName().contains(query) || name.contains(query)) {
                        filteredList.add(arrayList.get(i));
                    }
                }

                // A fresh adapter is built for each change, so the click listener has to be
                // attached to it again below.
                recyclerView.setLayoutManager(new LinearLayoutManager(BooksActivity.this));
                mAdapter = new AdapterListBooks(BooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
                    @Override
                    public void onItemClick(View view, Book obj, int position) {
                        if (mAdapter.getSelectedItemCount() > 0) {
                            enableActionMode(position);
                        } else {
                            // The tapped position belongs to the filtered list and is mapped back
                            // to arrayList, because startDownload reads arrayList. For example, if
                            // the query leaves only the book at arrayList index 7, a tap at
                            // position 0 queues 7.
                            Book book = filteredList.get(position);
                            position = arrayList.indexOf(book);
                            selectedItemPositions.add(position);
                            downloadsQueue.add(position);
                            showDownloadDialog(1);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, Book obj, int position) {
                        enableActionMode(position);
                    }
                });
                actionModeCallback = new ActionModeCallback();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        title.setText(p_maktaba_name);
        ImageView btn_back = toolbar.findViewById(R.id.back_button);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Tools.setSystemBarColor(this);
    }

    /**
     * On API 23 and up with the permission held, the database and settings are created before
     * initComponent, since readDB uses Constants.db. Below API 23, only initComponent runs here.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Constants.db = new DatabaseHelper(this);
                Settings.getInstance().initialize(getApplicationContext());
                initComponent();
                return true;
            } else {
                // Request code 1 is not checked in onRequestPermissionsResult, which handles any
                // result as this request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as denial: a toast is shown and the activity closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(getApplicationContext());
            initComponent();
        } else {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Drives the multi-select bar. Its menu offers download, select all and unselect all, and all
     * three act on the current mAdapter.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_download) {
                // Argument 0 marks a multi-select download, so downloadBooks reads positions from
                // the adapter's selection.
                showDownloadDialog(0);
                return true;
            } else if (itemId == R.id.action_select_all) {
                mAdapter.SelectAll();
                int count = mAdapter.getSelectedItemCount();
                actionMode.setTitle(String.valueOf(count));
                // The title shows the selection count; invalidate asks the framework to run
                // onPrepareActionMode again.
                actionMode.invalidate();

            } else if (itemId == R.id.action_un_select_all) {
                mAdapter.clearSelections();
                // Finishing the mode triggers onDestroyActionMode, which clears selections again
                // and resets actionMode to null.
                actionMode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.clearSelections();
            // Resetting to null lets the next long press start a new mode.
            actionMode = null;
        }
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The keyboard is hidden only when some view has focus, because the window token is taken
        // from that view.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }

        if (p_mjcn != 0) {
            arrayList = readDB(p_mjcn);
            // An empty category closes the activity with a toast; otherwise a short toast gives a
            // hint about long press.
            if (arrayList.size() < 1) {

                Toast.makeText(this, "تمام کتابیں ڈاؤن لوڈ ہوچکی ہیں۔", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, "کثیر ڈاؤن لوڈ کے لئے لانگ دبائیں", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The shared list object itself is used, so changes made to its books during download
            // are visible through Constants.bookList too.
            arrayList = Constants.bookList;
            Toast.makeText(this, "کثیر ڈاؤن لوڈ کے لئے لانگ دبائیں", Toast.LENGTH_SHORT).show();
        }


        //set data and list adapter
        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int position) {

                // While any item is selected, a tap changes the selection instead of downloading.
                if (mAdapter.getSelectedItemCount() > 0) {
                    enableActionMode(position);
                } else {

                    mAdapter.getItem(position);
                    // Here the adapter wraps arrayList itself, so the adapter position already is
                    // the arrayList index.
                    selectedItemPositions.add(position);
                    downloadsQueue.add(position);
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

    CheckBox checkBox;

    /**
     * is_selected is 1 when a single tapped book is already in selectedItemPositions, and 0 for
     * the action-mode selection. The checkbox is kept in a field because downloadBooks reads it
     * after the dialog closes. setCancelable(false) forces the user to choose a button.
     */
    private void showDownloadDialog(final int is_selected) {

        View alertLayout = View.inflate(this, R.layout.dialog_alert_delete, null);
        checkBox = alertLayout.findViewById(R.id.checkbox);
        checkBox.setText("کیا آپ پی ڈی ایف فائلز بھی ڈاؤن لوڈ کرنا چاہتے ہیں؟");
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        alert.setMessage("کیا آپ " + " ڈاؤن لوڈ کرنا چاہتے ہیں")
                .setView(alertLayout)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadBooks(is_selected);
                    }
                })
                .setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedItemPositions.clear();
                    }
                })
                .create()
                .show();

    }

    /**
     * The action mode is started only once; later calls only toggle the item. It has to be started
     * before toggleSelection, which calls methods on actionMode.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }


    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position);
        int count = mAdapter.getSelectedItemCount();

        // Deselecting the last item closes the mode, and onDestroyActionMode then clears the
        // selection.
        if (count == 0) {
            actionMode.finish();

        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private void downloadBooks(int is_selected) {
        // For a multi-select download, the adapter's selected positions are mapped to arrayList
        // indexes with indexOf; the size check skips this when positions are already pending.
        if (is_selected == 0 && selectedItemPositions.size() < 1) {
            for (int position : mAdapter.getSelectedItems()) {
                selectedItemPositions.add(arrayList.indexOf(mAdapter.getItem(position)));
            }
        }
        // The positions and checkbox state are captured before the list is cleared, so the worker
        // thread gets its own list that later taps cannot change.
        final List<Integer> positions = new ArrayList<>(selectedItemPositions);
        final boolean downloadPdf = checkBox.isChecked();
        selectedItemPositions.clear();
        Thread myThread = null;
        // Runs off the UI thread because startDownload sleeps between books.
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startDownload(positions, downloadPdf);
            }
        });
        myThread.start();

    }

    public void startDownload(List<Integer> selectedItemPositions, boolean bDownloadPDF) {
        // Walks from the last queued position to the first, so books are handed off in reverse
        // order.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            Book book = arrayList.get(selectedItemPositions.get(i));
            // The book is updated before it is copied, so the copy carries this download id and
            // addBook false.
            book.setDownloadID(Constants.db.getDownloadId("UnicodeIds", String.valueOf(book.getMJBN()) + ".mjbz"));
            Book copy = new Book();
            BellaRelApplication application = (BellaRelApplication) getApplication();
            book.setAddBook(false);
            MaktabaUtils.factoryBookObjectCopier(copy, book);
            // When PDFs are wanted and the pdf name is not empty, only the zipped PDF is
            // requested; otherwise the .mjbz book file is. pdfBook is the same object as book, so
            // its new id and addBook true replace the values just set, while copy keeps the
            // earlier ones.
            if (bDownloadPDF) {
                if (!book.getPdf().equalsIgnoreCase("")) {
                    Book pdfBook = arrayList.get(selectedItemPositions.get(i));
                    pdfBook.setDownloadID(Constants.db.getDownloadId("UnicodeIds", pdfBook.getPdf()));
                    pdfBook.setAddBook(true);
                    Book pdfCopy = new Book();
                    MaktabaUtils.factoryBookObjectCopier(pdfCopy, book);
                    // The zip is saved under the first data root path and named after the PDF.
                    application.downloadFile(Uri.parse("https://library-host.example/books/" + pdfBook.getPdf() + ".zip"), pdfCopy, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + copy.getPdf() + ".zip"), copy.getPdf(), "Downloading ");
                } else {
                    application.downloadFile(Uri.parse("https://library-host.example/import/" + copy.getMJBN() + ".mjbz"), copy, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + copy.getMJBN() + ".mjbz"), copy.getMJBN() + ".mjbz", "Downloading ");
                }
            } else {
                application.downloadFile(Uri.parse("https://library-host.example/import/" + copy.getMJBN() + ".mjbz"), copy, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + copy.getMJBN() + ".mjbz"), copy.getMJBN() + ".mjbz", "Downloading ");
            }

            try {
                // Each book is followed by a 20-second wait, including the last one. For example,
                // three books take about 60 seconds before the selection is reset.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Action mode and adapter selection are UI state, so they are reset on the main thread
        // once every book has been handed off.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        } else {
            // Any other menu item only shows its title in a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fills a new list with the books of category P_mjcn through Constants.db, which must already
     * exist; the local arrayList hides the field of the same name.
     */
    private List<Book> readDB(int P_mjcn) {
        ArrayList<Book> arrayList = new ArrayList<>();

        Constants.db.getCategoriesBooks(P_mjcn, arrayList);

        return arrayList;
    }
}
