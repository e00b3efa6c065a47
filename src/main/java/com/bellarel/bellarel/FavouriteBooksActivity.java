/*
 * Shows the user's favourite books from the database in a list, filters it by a search box, opens
 * a book on tap and removes it from favourites after a long press and a confirmation. onCreate
 * reads the title from the intent extras, builds the toolbar, loads the books through readDB into
 * arrayList and attaches a text watcher that rebuilds the adapter from arrayList on every change.
 * Tapping a book records its position, so onResume reloads arrayList and re-applies the current
 * query when the user comes back. Deleting removes the database row and the list entry, then
 * re-applies the query the same way.
 */
package com.bellarel.bellarel;

import android.content.DialogInterface;
import android.os.Build;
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
import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavouriteBooksActivity extends BaseActivity {

    private View parent_view;
    private Toolbar toolbar;
    String p_maktaba_name;
    private RecyclerView recyclerView;
    private AdapterListBooks mAdapter;
    // Set on each adapter, the search's included, so filtered rows open and delete too.
    private AdapterListBooks.OnClickListener listener;
    /**
     * Full favourites list from the database; every search result is built from it, so it must be
     * refreshed before the query is re-applied.
     */
    List<Book> arrayList =new ArrayList<>();
    int p_mjcn=0;
    public EditText search;

    List<Integer> selectedItemPositions = new ArrayList<>();

    /**
     * Stays -1 until a book has been opened; from then on every onResume reloads the list from the
     * database.
     */
    int currrentBookPos=-1;



    // variable - ui
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;

    private ActionMode actionMode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);
        parent_view = findViewById(R.id.lyt_parent);
        // The extras are nested under "data"; without them the title stays null and p_mjcn stays
        // 0.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            p_mjcn = bundle.getInt("P_mjcn");
            p_maktaba_name = bundle.getString("p_maktaba_name");
        }

        // initToolbar needs p_maktaba_name from the bundle, and addTextListener needs the search
        // field that initComponent looks up, so this order matters.
        initToolbar();
        initComponent();
        addTextListener();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume after onCreate, since initComponent has just read the
        // database.
        if(currrentBookPos !=-1){
            arrayList.clear();
            arrayList.addAll(readDB());
            // Setting the same text fires onTextChanged, which rebuilds the adapter from the
            // refreshed arrayList; with an empty query every favourite is shown again.
            search.setText(search.getText());
        }
    }

    /**
     * Runs at the end of onCreate and only acts if some view already holds focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void addTextListener() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // The query, names and authors are lowercased. An empty query matches every book,
                // because contains("") is true.
                query = query.toString().toLowerCase();
                List <Book> newList=new ArrayList<>();
                // Each match is the same Book object held in arrayList, which lets the delete step
                // remove it from arrayList by reference.
                for (int i=0; i<arrayList.size(); i++){
                    String name = arrayList.get(i).getAuthorName();
                    if(arrayList.get(i).getName().toLowerCase().contains(query) || name.toLowerCase().contains(query)) {
                        newList.add(arrayList.get(i)); }
                }
                // A new adapter is made on every keystroke, so mAdapter always refers to the
                // visible, possibly filtered, list that the click and delete handlers index by
                // position.
                recyclerView.setLayoutManager(new LinearLayoutManager(FavouriteBooksActivity.this));
                mAdapter = new AdapterListBooks(FavouriteBooksActivity.this, newList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnClickListener(listener);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence query, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        TextView title = mToolbar.findViewById(R.id.title);
        title.setText(p_maktaba_name);
        ImageView mBack = mToolbar.findViewById(R.id.back_button);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        search =  findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
         // arrayList is replaced here, so the adapter shows this database result until the first
         // search.
         arrayList = readDB();
        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(listener = new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {
                // A book is only opened while no rows are selected in the adapter.
                if (mAdapter.getSelectedItemCount() > 0) {

                } else {
                    // pos indexes the current adapter, so while searching it is a position in the
                    // filtered list; the book opens at its stored page number.
                    Constants.CurrentBook = mAdapter.getItem(pos);
                    currrentBookPos = pos;
                    MaktabaUtils.openBookViewer(FavouriteBooksActivity.this,mAdapter.getItem(pos),mAdapter.getItem(pos).getPageNo());
                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                showBottomSheetDialog(obj,pos);
            }
        });
    }

    private void showBottomSheetDialog(final Book obj, final int pos) {
        // The in-layout bottom sheet is collapsed first so it does not stay open behind the
        // dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);

        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouldDeleteItem(obj,pos);
            }
        });
        // Only the delete action is offered for favourites.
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
                // Cleared on dismissal; shouldDeleteItem relies on the field while the sheet's
                // delete row is tapped, which can only happen while the dialog is showing.
                mBottomSheetDialog = null;
            }
        });
    }

    private void shouldDeleteItem(final Book item, final int pos) {
        try {
            mBottomSheetDialog.dismiss();
            // The shared delete layout has a checkbox that is hidden because it has no use here.
            View view = View.inflate(this, R.layout.dialog_alert_delete, null);
            final CheckBox files = view.findViewById(R.id.checkbox);
            files.setVisibility(View.GONE);
            new AlertDialog.Builder(this, R.style.Dialog_Theme)
                    .setMessage("کیا آپ واقعی [" + item.getName() + "] ختم کرنا چاہتے ہیں")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row is removed before the in-memory list.
                            Constants.db.deleteFavBook(item);
                            // Removes the Book by object, so it works even when pos came from a
                            // filtered list whose positions differ from arrayList's.
                            arrayList.remove(item);
                            // pos is the row's position in the adapter that was showing when the
                            // sheet opened.
                            mAdapter.notifyItemRemoved(pos);
                            mAdapter.notifyDataSetChanged();
                            // A search shows its rows again from arrayList, without the deleted one.
                            search.setText(search.getText());
                        }
                    })
                    .setNegativeButton("نہیں", null)
                    .create().show();
        } catch (IndexOutOfBoundsException e) {
            // do nothing
        }
    }

    private List<Book> readDB() {
       // The database helper is shared through Constants and created on first use, so later calls
       // reuse the same instance.
       if(Constants.db == null)
           Constants.db =  new DatabaseHelper(this);
       return Constants.db.getFavouriteBooks();
    }

}
