/*
 * Lists the books returned by the database helper's getBooksStudied, and lets the user filter them
 * by text, open one, or remove one. onCreate reads the title from the intent's "data" bundle,
 * builds the list and attaches the search watcher. Every keystroke builds a new adapter over a
 * filtered copy of arrayList, while arrayList itself stays the full list. Opening a book records
 * its row in currrentBookPos, which onResume uses to reload arrayList and apply the current query
 * again. A long press opens a bottom sheet whose delete action asks for confirmation, deletes the
 * book in the database and refreshes the view the same way.
 */
package com.bellarel.bellarel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecentBooksActivity extends BaseActivity {

    /**
     * Root layout view, looked up once in onCreate.
     */
    private View parent_view;

    private RecyclerView recyclerView;
    /**
     * Adapter currently attached to recyclerView; each search keystroke replaces it, so its
     * positions index the filtered list rather than arrayList.
     */
    private AdapterListBooks mAdapter;
    // Set on each adapter, the search's included, so filtered rows open and delete too.
    private AdapterListBooks.OnClickListener listener;

    private ActionMode actionMode;

    /**
     * Search box; setting it to its own text fires the watcher again, which is how reloads and
     * deletes refresh the visible rows.
     */
    public EditText search;
    /**
     * Full list as read from the database; the filter only reads it, while onResume and the delete
     * path change its contents.
     */
    List<Book> arrayList = new ArrayList<>();

    /**
     * Toolbar title from the "data" bundle; null when the bundle is absent.
     */
    String p_maktaba_name;
    /**
     * Read from the "data" bundle under "P_mjcn"; stays 0 when the bundle is absent.
     */
    int p_mjcn = 0;
    List<Integer> selectedItemPositions = new ArrayList<>();
    private Toolbar toolbar;

    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Row of the last opened book; -1 until a book is opened, so the first onResume after onCreate
     * does not reload.
     */
    int currrentBookPos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set up before setContentView so the inflated layout uses it.
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);

        parent_view = findViewById(R.id.lyt_parent);

        Bundle data = getIntent().getBundleExtra("data");

        if (data != null) {
            p_mjcn = data.getInt("P_mjcn");
            p_maktaba_name = data.getString("p_maktaba_name");
        }

        // initToolbar needs p_maktaba_name, so it runs after the bundle is read; initComponent
        // assigns search, so it must run before addTextListener.
        initToolbar();
        initComponent();

        addTextListener();

        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the viewer, the list is refilled from the database and the query is
        // applied again by writing the search text back onto itself, which triggers onTextChanged.
        if(currrentBookPos!=-1) {
            arrayList.clear();
            arrayList.addAll(readDB());
            search.setText(search.getText());
        }
    }

    private void hideKeyboard() {
        // The keyboard is closed through the focused view's window token; with nothing focused
        // this does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void addTextListener() {

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {

                // The query and names are lowercased and matched with contains, so an empty query
                // keeps every book.
                query = query.toString().toLowerCase();

                final List<Book> filteredList = new ArrayList<>();

                // Example: the query "ab" keeps a book named "Abc" and also one whose author is
                // "xAB".
                for (int i = 0; i < arrayList.size(); i++) {

                    final String bookAuthor = arrayList.get(i).getAuthorName();
                             if (arrayList.get(i).getName().toLowerCase().contains(query) || bookAuthor.toLowerCase().contains(query)) {
                        filteredList.add(arrayList.get(i));
                    }
                }

                // Each change swaps in a new adapter over filteredList, so the pos given to the
                // click listener indexes filteredList.
                recyclerView.setLayoutManager(new LinearLayoutManager(RecentBooksActivity.this));
                mAdapter = new AdapterListBooks(RecentBooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnClickListener(listener);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.title);
        title.setText(p_maktaba_name);


        ImageView back_button = toolbar.findViewById(R.id.back_button);
        // The back button only finishes the activity.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        search = findViewById(R.id.search);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // The in-layout sheet's behavior; showBottomSheetDialog only uses it to collapse that
        // sheet if it is expanded.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        // readDB also creates the shared Constants.db on first use, which the delete path relies
        // on later.
        arrayList = readDB();

        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(listener = new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {
                // While any row is selected a click does nothing; otherwise the book at pos
                // becomes Constants.CurrentBook and opens at its stored page.
                if (mAdapter.getSelectedItemCount() > 0) {


                } else {
                    Constants.CurrentBook = mAdapter.getItem(pos);
                    currrentBookPos = pos;
                    MaktabaUtils.openBookViewer(RecentBooksActivity.this,mAdapter.getItem(pos),mAdapter.getItem(pos).getPageNo());
                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                // obj is the book that the delete path later removes; pos is its row.
                showBottomSheetDialog(obj,pos);
            }
        });


    }
    /**
     * A new BottomSheetDialog is built on each long press; the field holds it until the dismiss
     * listener clears it.
     */
    private void showBottomSheetDialog(Book obj, int pos) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldDeleteItem(obj,pos);
            }
        });
        // Only the delete row is offered; the copy row is hidden.
        view.findViewById(R.id.lyt_make_copy).setVisibility(View.GONE);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Closes the sheet, then asks for confirmation naming the book; the dialog can only be closed
     * by a button, and the alert layout's checkbox is hidden.
     */
    private void shouldDeleteItem(final Book item, final int pos) {
        try {
            // Non-null here, since this runs from a row inside the sheet while it is still shown.
            mBottomSheetDialog.dismiss();
            LayoutInflater li = LayoutInflater.from(RecentBooksActivity.this);
            View v = li.inflate(R.layout.dialog_alert_delete, null);
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RecentBooksActivity.this, R.style.Dialog_Theme);

            dialogBuilder.setMessage("کیا آپ واقعی [" + item.getName()
                    + "] ختم کرنا چاہتے ہیں")
                    .setView(v)

                    .setCancelable(false)
                    .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Constants.db.deleteRecentBook(item);
                            // List.remove(Object) drops the first element equal to item.
                            arrayList.remove(item);
                            // pos is the row in the adapter that was shown at the time of the long
                            // press.
                            mAdapter.notifyItemRemoved(pos);
                            mAdapter.notifyDataSetChanged();
                            // A search shows its rows again from arrayList, without the deleted one.
                            search.setText(search.getText());

                        }
                    })
                    .setNegativeButton("نہیں", null).create().show();
        } catch (IndexOutOfBoundsException ignore) {
        }

    }

    /**
     * Creates the shared DatabaseHelper in Constants.db if it is missing, then returns the books
     * from getBooksStudied.
     */
    private List<Book> readDB() {

        if(Constants.db == null) {
            Constants.db = new DatabaseHelper(this);
        }

        return Constants.db.getBooksStudied();
    }

}
