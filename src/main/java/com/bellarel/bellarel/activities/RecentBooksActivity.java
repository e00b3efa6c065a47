/*
 * Lists the books recorded as studied in the app database, lets the user filter them by typing,
 * opens a book on tap and removes one from the recent list after a long press. onCreate reads
 * optional title data from the intent, then builds the toolbar, loads the list from DatabaseHelper
 * into an AdapterListBooks, attaches the search watcher and hides the keyboard. arrayList is the
 * shared backing list: filtering reads it, deleting removes the book from it, and onResume reloads it
 * from the database once a book has been opened. A long press goes through a bottom sheet and then
 * a confirmation dialog before the database row and the list entry are removed.
 */
package com.bellarel.bellarel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;

import java.util.ArrayList;
import java.util.List;

public class RecentBooksActivity extends BaseActivity {

    private View parent_view;

    private RecyclerView recyclerView;

    private AdapterListBooks mAdapter;
    // Set on each adapter, the search's included, so filtered rows open and delete too.
    private AdapterListBooks.OnClickListener listener;

    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;

    private View bottom_sheet;

    /**
     * Backing list loaded from the database; the filter builds new lists from it and delete
     * removes from it by the position the adapter reported.
     */
    List<Book> arrayList = new ArrayList<>();

    public EditText search;

    int p_mjcn = 0;
    String p_maktaba_name;

    private Toolbar toolbar;

    private ActionMode actionMode;
    List<Integer> selectedItemPositions = new ArrayList<>();
    /**
     * Position of the last book opened from the list; it stays -1 until a tap opens a book, which
     * lets onResume skip the reload on the first start.
     */
    int currrentBookPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);
        parent_view = findViewById(R.id.lyt_parent);

        // get intent data
        Intent i = getIntent();
        // The bundle is optional; without it p_mjcn stays 0 and p_maktaba_name stays null, so the
        // toolbar title is set to null.
        Bundle args = i.getBundleExtra("data");
        if (args != null) {
            p_mjcn = args.getInt("P_mjcn");
            p_maktaba_name = args.getString("p_maktaba_name");
        }
        // initToolbar must run after the extras are read because it uses p_maktaba_name, and
        // addTextListener must run after initComponent because it uses the search field assigned
        // there.
        initToolbar();
        initComponent();
        addTextListener();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload only after returning from an opened book, so the studied list picks up the book
        // just viewed.
        if (currrentBookPos != -1) {
            arrayList.clear();
            arrayList.addAll(readDB());
            // The search listener builds the shown rows again from the fresh list.
            search.setText(search.getText());
        }
    }

    private void hideKeyboard() {
        // check if no view has focus:
        View v = getCurrentFocus();
        // Nothing has focus, so there is no window token to hide the keyboard from.
        if (v == null)
            return;

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void addTextListener() {

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {

                // The query, book name and author name are lower-cased; matching is a plain
                // substring test, so an empty query keeps every book.
                query = query.toString().toLowerCase();

                List<Book> filteredList = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {
                    String authorName = arrayList.get(i).getAuthorName();
                    final String bookName = arrayList.get(i).getName();

                    if (bookName.toLowerCase().contains(query) || authorName.toLowerCase().contains(query)) {
                        filteredList.add(arrayList.get(i));
                    }
                }

                // Each keystroke replaces the adapter with a fresh one over the filtered list
                // instead of filtering the existing adapter in place.
                recyclerView.setLayoutManager(new LinearLayoutManager(RecentBooksActivity.this));
                mAdapter = new AdapterListBooks(RecentBooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnClickListener(listener);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
            public void onClick(View view) {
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

        //set data and list adapter
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        arrayList = readDB();

        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnClickListener(listener = new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int position) {
                // A tap opens the book only while no items are selected in the adapter; the book
                // is stored in Constants.CurrentBook, its position is remembered for onResume, and
                // the viewer opens at the book's saved page number.
                if (mAdapter.getSelectedItemCount() <= 0) {
                    Constants.CurrentBook = mAdapter.getItem(position);
                    currrentBookPos = position;
                    MaktabaUtils.openBookViewer(RecentBooksActivity.this, mAdapter.getItem(position),
                            mAdapter.getItem(position).getPageNo());
                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {

                // A long press does not check the selection state and offers the delete sheet for
                // the pressed book and its position.
                showBottomSheetDialog(obj, pos);

            }
        });
    }

    private void showBottomSheetDialog(final Book obj, int pos) {
        // The persistent sheet is collapsed before the modal sheet is shown.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                shouldDeleteItem(obj, pos);

            }
        });
        // Only the delete action is offered here; the copy row is hidden.
        view.findViewById(R.id.lyt_make_copy).setVisibility(View.GONE);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        // Clearing the field on dismiss records that no sheet is showing.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void shouldDeleteItem(final Book libraryItem, final int pos) {

        try {

            // The sheet is still open when its delete row is tapped, so it is dismissed before the
            // confirmation dialog appears.
            mBottomSheetDialog.dismiss();

            LayoutInflater li = LayoutInflater.from(this);
            View view = li.inflate(R.layout.dialog_alert_download, null);

            final CheckBox deleteAll = view.findViewById(R.id.checkbox);
            // The checkbox from the shared dialog layout is hidden, so the dialog asks about this
            // single book only.
            deleteAll.setVisibility(View.GONE);
            new AlertDialog.Builder(this, R.style.Dialog_Theme)
                    .setMessage("کیا آپ واقعی ["+libraryItem.getName()+"] ختم کرنا چاہتے ہیں")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton("جی ہاں",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    // The database row is deleted first, then the book is removed
                                    // from arrayList and the adapter is notified; pos is the
                                    // position reported by the long press.
                                    DatabaseHelper.getInstance(
                                            getApplicationContext())
                                            .deleteRecentBook(libraryItem);

                                    arrayList.remove(libraryItem);
                                    mAdapter.notifyItemRemoved(pos);
                                    mAdapter.notifyDataSetChanged();
                                    // A search shows its rows again from arrayList, without the deleted one.
                                    search.setText(search.getText());

                                }
                            })
                    .setNegativeButton("نہیں",
                            null).create().show();
        } catch (
                IndexOutOfBoundsException e)

        {

        }
    }

    /**
     * Returns the studied-books list from the DatabaseHelper singleton, obtained with the
     * application context.
     */
    private List<Book> readDB() {

        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        return db.getBooksStudied();

    }
}
