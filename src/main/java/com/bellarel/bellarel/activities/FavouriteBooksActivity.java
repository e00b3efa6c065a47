/*
 * Shows the books saved as favourites in the database as a searchable list, and lets the user open
 * one or remove it from favourites. onCreate reads the title from the "data" bundle extra, then
 * builds the toolbar, the list and the search listener in that order. The search listener needs
 * the search field that initComponent looks up. arrayList holds the rows read from the database:
 * typing filters it into a new adapter, a tap opens the book viewer at the saved page, and a long
 * press offers deletion after confirmation.
 */
package com.bellarel.bellarel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class FavouriteBooksActivity extends BaseActivity {

    private ActionMode actionMode;
    private Toolbar toolbar;
    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterListBooks mAdapter;
    // Set on each adapter, the search's included, so filtered rows open and delete too.
    private AdapterListBooks.OnClickListener listener;
    /**
     * Favourite books read from the database; taps, deletions and every search pass read from this
     * list or by scanning it.
     */
    List<Book> arrayList = new ArrayList<>();
    /**
     * Read from the "P_mjcn" extra and stays 0 when no bundle is passed.
     */
    int p_mjcn = 0;
    String p_maktaba_name;
    public EditText search;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    /**
     * Position of the last book opened from the list, -1 until one is opened; onResume rereads the
     * database only once this has been set.
     */
    int currrentBookPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);
        parent_view = findViewById(R.id.lyt_parent);
        // The extras arrive nested in a Bundle under "data"; without it p_mjcn stays 0 and the
        // toolbar title is set from a null name.
        Bundle extras = getIntent().getBundleExtra("data");
        if (extras != null) {
            p_mjcn = extras.getInt("P_mjcn");
            p_maktaba_name = extras.getString("p_maktaba_name");
        }
        initToolbar();
        // initComponent must run before addTextListener, because the listener is attached to the
        // search field that initComponent finds.
        initComponent();
        addTextListener();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a book has been opened from the list. The fresh read refills arrayList,
        // and the search listener builds the shown rows again from it, so later taps and
        // deletions match the screen.
        if (currrentBookPos != -1) {
            arrayList.clear();
            arrayList.addAll(readDB());
            search.setText(search.getText());
        }
    }

    /**
     * Does nothing when no view holds focus, since getCurrentFocus then returns null.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public void addTextListener() {
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query, names and author names are lowercased, and each book matches by a
                // plain substring test. An empty query matches every book because contains("") is
                // true.
                String query = s.toString().toLowerCase();

                final List<Book> filteredList = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {

                    final String authorName = arrayList.get(i).getAuthorName();
                    if (arrayList.get(i).getName().toLowerCase().contains(query) || authorName.toLowerCase().contains(query)) {
                        filteredList.add(arrayList.get(i));
                    }
                }

                // Each text change installs a new layout manager and a new adapter over the
                // filtered list, so arrayList itself is never narrowed by a search.
                recyclerView.setLayoutManager(new LinearLayoutManager(FavouriteBooksActivity.this));
                mAdapter = new AdapterListBooks(FavouriteBooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnClickListener(listener);
                mAdapter.notifyDataSetChanged();  // data set changed

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
        ImageView back_btn = toolbar.findViewById(R.id.back_button);
        back_btn.setOnClickListener(new View.OnClickListener() {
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

        //bottom sheet
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        arrayList = readDB();
        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(listener = new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {
                // A tap opens the book only while no items are selected in the adapter.
                if (mAdapter.getSelectedItemCount() <= 0) {
                    // open the book viewer
                    Constants.CurrentBook = mAdapter.getItem(pos);
                    currrentBookPos = pos;
                    // Opens the viewer with the tapped row's book, starting from its stored page
                    // number.
                    MaktabaUtils.openBookViewer(FavouriteBooksActivity.this, mAdapter.getItem(pos), mAdapter.getItem(pos).getPageNo());

                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                showBottomSheetDialog(obj, pos);


            }
        });
    }

    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Collapses the layout's own bottom sheet if it is expanded, then shows a separate modal sheet
     * built from sheet_list. In that sheet only the delete entry stays visible.
     */
    private void showBottomSheetDialog(Book obj, int pos) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouldDeleteItem(obj, pos);
            }
        });
        view.findViewById(R.id.lyt_make_copy).setVisibility(View.GONE);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        // The field is cleared on dismiss. shouldDeleteItem can still call dismiss on it, because
        // the delete entry is only reachable while the sheet is showing.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Closes the sheet, then asks for confirmation in a non-cancelable dialog that reuses the
     * download alert layout with its checkbox hidden. The positive button deletes the favourite
     * from the database and removes it from arrayList and the adapter. The catch covers only
     * building and showing the dialog; the removal runs later in the button callback, outside the
     * try.
     */
    private void shouldDeleteItem(Book libraryItem, int pos) {
        try {
            mBottomSheetDialog.dismiss();
            View view = View.inflate(FavouriteBooksActivity.this, R.layout.dialog_alert_download, null);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            AlertDialog alertDialog = new AlertDialog.Builder(FavouriteBooksActivity.this, R.style.Dialog_Theme).setMessage("کیا آپ واقعی [" + libraryItem.getName() + "] ختم کرنا چاہتے ہیں").setView(view).setCancelable(false).setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper.getInstance(getApplicationContext()).deleteFavBook(libraryItem);
                    arrayList.remove(libraryItem);
                    mAdapter.notifyItemRemoved(pos);
                    mAdapter.notifyDataSetChanged();  // data set changed
                    // A search shows its rows again from arrayList, without the deleted one.
                    search.setText(search.getText());
                }
            }).setNegativeButton("نہیں", null).create();
            alertDialog.show();
        } catch (IndexOutOfBoundsException ignored) {
        }

    }

    /**
     * Reads the favourites afresh from the DatabaseHelper instance on every call.
     */
    private List<Book> readDB() {
        return DatabaseHelper.getInstance(getApplicationContext()).getFavouriteBooks();
    }
}
