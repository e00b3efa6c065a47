/*
 * Shows one level of the downloaded-category tree read from the database. Tapping a category opens
 * a new instance of this screen for its children, and a level with no sub-categories hands off to
 * MyLibraryBooksActivity. onCreate reads the parent id and title from the "data" bundle,
 * initToolbar wires search and back, and isStoragePermissionGranted ends in initComponent, which
 * loads the list and builds the adapter. Search, visible only at the top level, leaves its results
 * in the shared Constants.bookList with Constants.isSearchedBooks set before opening the books
 * screen. A long press offers delete or copy in a bottom sheet.
 */
package com.bellarel.bellarel.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterListSectioned;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;

import java.util.ArrayList;
import java.util.List;

public class MyLibrary_Activity extends BaseActivity {

    ImageButton bt_mic;
    private View parent_view;

    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;
    EditText search;
    CardView search_bar;
    List<Category> arrayList = new ArrayList<>();
    /**
     * Static, so every instance shares it; onCreate sets it to -1 each time a level opens.
     */
    public static int BASE_CATEGORY = 0;
    TextView title;
    /**
     * Parent category id, read from the bundle key "P_mjcn" and passed to readDB. It stays 0 when
     * no bundle is given, which is the only case where the search bar stays visible.
     */
    int p_mjcn = 0;
    /**
     * Toolbar title, also passed on to the books screen; the default is used when the bundle or
     * its key is missing.
     */
    String type = "اقسام";
    /**
     * Set by initComponent, which runs from onCreate, so the first onResume already sees it true
     * and finishes a level whose list came back empty.
     */
    boolean isBacked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_category);
        // Reset the shared search state so the books screen does not treat the leftover search
        // results as this level's list.
        Constants.isSearchedBooks = false;
        Constants.bookList.clear();
        parent_view = findViewById(android.R.id.content);
        Intent intent = getIntent();

        // Same "data" key that the item click and searchAction use to launch screens.
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            p_mjcn = bundle.getInt("P_mjcn");
            type = bundle.getString("p_maktaba_name", "اقسام");

        }

        BASE_CATEGORY = -1;
        // The bundle values must be read first, because initToolbar puts type in the title and
        // hides search when p_mjcn is not 0.
        initToolbar();
        hideKeyboard();
        // Both branches call initComponent and return true, so the list loads here whether or not
        // the permission is held.
        isStoragePermissionGranted();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.title);

        title.setText(type);
        ImageView back = toolbar.findViewById(R.id.back_button);
        bt_mic = findViewById(R.id.bt_mic);
        search_bar = findViewById(R.id.search_bar);
        search = findViewById(R.id.search);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Tools.setSystemBarColor(this);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Kept only so showBottomSheetDialog can collapse the layout's persistent sheet before
        // showing its modal one.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        if (p_mjcn != 0) {
            search_bar.setVisibility(View.GONE);
        }
        // The keyboard search action and the mic button both hide the keyboard and run
        // searchAction. Returning true consumes only the search action.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction();
                    return true;
                }
                return false;
            }

        });
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                searchAction();
            }

        });
    }

    /**
     * An empty query shows a toast and nothing else; text made only of spaces still runs a search.
     * Otherwise the downloaded books matching the text replace Constants.bookList, and the books
     * screen opens with the quoted query as its title.
     */
    public void searchAction() {
        if (!search.getText().toString().equalsIgnoreCase("")) {
            // The list is replaced rather than filled, and the flag on the next line tells the
            // books screen to show this list.
            Constants.bookList = DatabaseHelper.getInstance(getApplicationContext()).getSearchedDownloadBooks(search.getText().toString());
            Constants.isSearchedBooks = true;
            Intent intent = new Intent(MyLibrary_Activity.this, MyLibraryBooksActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("p_maktaba_name", "\"" + search.getText().toString() + "\" کے نتائج ");
            intent.putExtra("data", bundle);
            startActivity(intent);
        } else Toast.makeText(this, "برائےکرم مصنف یا کتاب کا نام درج کریں۔",
                Toast.LENGTH_LONG).show();
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isStoragePermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return true;
        } else {
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initComponent();
        }
        initComponent();
    }

    private void initComponent() {

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyLibrary_Activity.this));
        // Fixed size tells RecyclerView that item changes do not alter its own size, so it can
        // skip re-measuring.
        recyclerView.setHasFixedSize(true);


        // Returns the downloaded categories whose parent is p_mjcn; for example, 0 gives the
        // top-level categories.
        arrayList = readDB(p_mjcn);

        isBacked = true;


        mAdapter = new AdapterListSectioned(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        // A tap opens this same screen one level deeper, passing the category's MICN as the new
        // parent id and its name as the title. The "title" key is not read by this screen.
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Category obj, int pos) {
                Intent intent = new Intent(MyLibrary_Activity.this, MyLibrary_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Books Download");
                bundle.putInt("P_mjcn", obj.getMICN());
                bundle.putString("p_maktaba_name", obj.getName());
                intent.putExtra("data", bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, LibraryItem obj, int pos) {
                showBottomSheetDialog(obj, pos);
            }
        });
        if (arrayList.size() < 1) {
            // No sub-categories: open the book list for this category directly
            Intent intent = new Intent(MyLibrary_Activity.this, MyLibraryBooksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Books Download");
            // Passes this level's own id and title, so the books screen lists the books filed
            // directly under this category.
            bundle.putInt("P_mjcn", p_mjcn);
            bundle.putString("p_maktaba_name", type);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }
    }

    private List<Category> readDB(int pMaktabaId) {
        return DatabaseHelper.getInstance(getApplicationContext()).getDpwnloadedCategories(pMaktabaId);
    }

    /**
     * Inflates a new sheet on each long press. Each action dismisses the sheet before it runs, and
     * dismissal sets the field back to null.
     */
    private void showBottomSheetDialog(final LibraryItem libraryItem, final int pos) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        }

        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);

        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                shouldDeleteItem(libraryItem, pos);
            }
        });

        view.findViewById(R.id.lyt_make_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                MaktabaUtils.showSearchDialog(MyLibrary_Activity.this, libraryItem);
            }
        });

        // The click listeners above read mBottomSheetDialog when clicked, not when created, so
        // they dismiss the dialog assigned here.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void shouldDeleteItem(final LibraryItem libraryItem, final int pos) {

        // The checkbox value goes to deleteItem as its second argument and decides whether the PDF
        // files are removed along with the entry.
        View checkBoxView = View.inflate(this, R.layout.dialog_alert_download, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setText("کیا آپ پی ڈی ایف فائلز بھی ختم کرنا چاہتے ہیں؟");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        // Not cancelable, so the user must choose yes or no; "no" only closes the dialog.
        final AlertDialog alert = builder.setMessage("کیا آپ واقعی [" + libraryItem.getName() + "] ختم کرنا چاہتے ہیں")
                .setView(checkBoxView)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper.getInstance(getApplicationContext()).deleteItem(libraryItem, checkBox.isChecked());
                        // Removes the long-pressed row from this list and tells the adapter about
                        // the removal.
                        arrayList.remove(pos);
                        mAdapter.notifyItemRemoved(pos);
                        mAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("نہیں", null)
                .create();

        alert.show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.isSearchedBooks = false;
        // Runs again when the user returns from a child screen. A level with nothing to show is
        // closed instead of being left on the back stack.
        if (isBacked && arrayList.size() < 1) {
            finish();
        }
    }
}
