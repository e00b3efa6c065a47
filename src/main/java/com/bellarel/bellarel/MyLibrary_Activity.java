/*
 * Lists the downloaded categories at one level of the library tree and lets the user drill down,
 * search or delete. The level id `p_mjcn` and the title arrive in the "data" bundle, and 0 means
 * the top level. The storage permission is checked first, then the shared `Constants.db` is read
 * and the list is built. Tapping a category starts another instance of this activity for that
 * category's id. A level with no categories opens `MyLibraryBooksActivity` for the same id
 * instead, and any later `onResume` closes this empty level. Search results are passed on through
 * the static `Constants.bookList` and `Constants.isSearchedBooks`.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bellarel.bellarel.adapter.AdapterListSectioned;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyLibrary_Activity extends BaseActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    /**
     * Created for each long-press and set back to null when it is dismissed, so it is only
     * non-null while a sheet is showing.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Behavior of the `bottom_sheet` view that sits in the layout; `showBottomSheetDialog`
     * collapses it before opening a separate dialog.
     */
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
CardView search_bar;
 EditText search;
 ImageButton bt_mic;
    /**
     * Categories shown by `mAdapter`; replaced by `readDB` and shrunk by deletes, so an index from
     * the adapter must match this list.
     */
    List<Category> arrayList=new ArrayList<>();
    /**
     * Category id of the level being shown; 0 is the top level, where the search bar stays
     * visible.
     */
    int  p_mjcn=0;
    /**
     * Toolbar title and the `p_maktaba_name` passed on when this level is empty; it keeps the
     * default literal when no bundle is given.
     */
    String type="اقسام";
    /**
     * Becomes true once `initComponent` has loaded the list, so `onResume` can tell a loaded empty
     * level from one still waiting on permission.
     */
    boolean isBacked=false;
    TextView title;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_category);


        // Clears leftover search state so that a book list opened from here does not show earlier
        // search results.
        Constants.isSearchedBooks=false;
        Constants.bookList.clear();
        parent_view = findViewById(android.R.id.content);
        // Hidden at the end of `initComponent`, after the list is built.
        showProgressDialog("لوڈ کر رہا ہے..");
        // Uses the same keys that this activity writes when it opens a child level. If there is no
        // bundle, `p_mjcn` stays 0 and the default title is used.
        Bundle data=getIntent().getBundleExtra("data");
        if(data!=null) {
             p_mjcn = data.getInt("P_mjcn");
             type=data.getString("p_maktaba_name","اقسام");
        }
        // Resets a static field of `Category_Activity` to -1 before this screen loads.
        Category_Activity.BASE_CATEGORY=-1;
        initToolbar();
        hideKeyboard();
        // The return value is ignored. The call matters because it either builds the list at once
        // or requests the permission, and the list is then built in `onRequestPermissionsResult`.
        isStoragePermissionGranted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.isSearchedBooks=false;
        // Once an empty level has forwarded to the book list, returning here closes it, so Back
        // goes straight to the parent level.
        if(isBacked && arrayList.size()<1){
            finish();
        }
        
    }

  private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        ((TextView) toolbar.findViewById(R.id.title)).setText( type);
        ImageView back_btn = toolbar.findViewById(R.id.back_button);
        bt_mic=findViewById(R.id.bt_mic);
        search_bar=findViewById(R.id.search_bar);
        search=findViewById(R.id.search);
      back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
finish();
            }
        });

        Tools.setSystemBarColor(this);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        // Searching is offered only at the top level, since child levels are reached by browsing.
        if(p_mjcn!=0){
            search_bar.setVisibility(View.GONE);
        }
        // Only the keyboard's search action is handled and consumed; returning false lets other
        // editor actions act as usual.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard();
                    searchAction();

                    return true;
                }
                return false;
            }
        });
        // The mic button runs the same text search as the keyboard action; it does no speech
        // input.
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                searchAction();
            }
        });
    }

    /**
     * Searches downloaded books by the typed text and opens `MyLibraryBooksActivity` with the
     * results in the static `Constants.bookList`. The title is the quoted query followed by the
     * results label. The check below rejects only empty text, so whitespace alone is still
     * searched.
     */
    public void searchAction(){

        // The database may not exist yet, for example if search runs before `initComponent`, so it
        // is created here on demand.
        if(Constants.db==null){
            Constants.db=new DatabaseHelper(this);
        }
        if(!search.getText().toString().equalsIgnoreCase("")){
            Constants.bookList = Constants.db.getSearchedDownloadBooks(search.getText().toString());
            Constants.isSearchedBooks=true;
            Intent intent = new Intent(MyLibrary_Activity.this, MyLibraryBooksActivity.class);
            Bundle data = new Bundle();
            data.putString("p_maktaba_name", "\""+search.getText().toString()+"\" کے نتائج " );
            intent.putExtra("data",data);
            startActivity(intent);
        }else{
            Toast.makeText(this, "برائےکرم مصنف یا کتاب کا نام درج کریں۔", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when no view has focus, as can happen during `onCreate`.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * On API 23 and above, if the permission is granted, the shared database and `Settings` are
     * set up before `initComponent` reads from them. Otherwise the permission is requested with
     * code 1, and the flow continues in `onRequestPermissionsResult`.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Constants.db=new DatabaseHelper(this);
                Settings.getInstance().initialize(getApplicationContext());
                initComponent();
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            //permission is automatically granted on sdk<23 upon installation


            initComponent();
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, and only the first result counts. An empty result
        // array, as when the request is interrupted, is treated as a denial.
        if (0 < grantResults.length
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Constants.db=new DatabaseHelper(this);
            Settings.getInstance().initialize(getApplicationContext());
            initComponent();
        }else{
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            // Without the permission nothing can be listed, so the screen closes.
            finish();

        }
    }
    /**
     * Builds the list for the current level and wires up tap and long-press. The empty check at
     * the end runs after the adapter is set, so an empty level still gets an adapter before it
     * forwards to the book list.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

         arrayList = readDB(p_mjcn);
        // No categories can mean the storage location in settings is wrong, so the user is asked
        // to check it.
        if(arrayList.size()<1){
            String text="ترتیبات میں موجود سٹوریج کی لوکیشن کی تصدیق کر لیں کہ وہ ٹھیک ہے یا نہیں ، شکریہ";
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // Set even when the list is empty, which is what lets `onResume` close this screen after
        // the book list is left.
        isBacked=true;
        mAdapter = new AdapterListSectioned(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        hideProgressDialog();
        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Category obj, int position) {
                // Drills down by starting this same activity with the tapped category's id as
                // `P_mjcn` and its name as the title.
                Intent intent = new Intent(MyLibrary_Activity.this, MyLibrary_Activity.class);
                Bundle data=new Bundle();
                data.putString("title", "Books Download");
                data.putInt("P_mjcn",obj.getMICN());
                data.putString("p_maktaba_name",obj.getName());
                intent.putExtra("data",data);
                startActivity(intent);

            }

            @Override
            public void onItemLongClick(View view, LibraryItem obj, int position) {
                showBottomSheetDialog(obj, position);
            }

        });
        // A level with no subcategories shows its books instead, using this level's id and title.
        if(arrayList.size()<1) {
            Intent intent = new Intent(MyLibrary_Activity.this, MyLibraryBooksActivity.class);
            Bundle data=new Bundle();
            data.putString("title", "Books Download");
            data.putInt("P_mjcn",p_mjcn);
            data.putString("p_maktaba_name",type);
            intent.putExtra("data",data);
            startActivity(intent);
        }
    }

    /**
     * Reads the categories stored under `p_mjcn`. If no shared database exists yet, it creates one
     * with the application context and initializes `Settings` first.
     */
    private List<Category> readDB(int p_mjcn) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        if (Constants.db == null) {
            Constants.db = new DatabaseHelper(getApplicationContext());
            Settings.getInstance().initialize(getApplicationContext());
        }
        List<Category> categories =  Constants.db.getDpwnloadedCategories(p_mjcn);

        return categories;
    }

    /**
     * Opens a new bottom-sheet dialog for one item, with two actions: delete and copy. The click
     * listeners use `mBottomSheetDialog`, which is assigned further down, before the dialog is
     * shown and before any click can happen.
     */
    private void showBottomSheetDialog(final LibraryItem libraryItem,final int pos) {
        // Collapses the sheet that is part of the layout, so it does not stay expanded under the
        // dialog.
        if (mBehavior.getState()== BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);

        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the confirmation opens, so only one dialog is
                // showing.
                mBottomSheetDialog.dismiss();
                shouldDeleteItem(libraryItem,pos);
            }
        });
        view.findViewById(R.id.lyt_make_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                MaktabaUtils.showSearchDialog(MyLibrary_Activity.this,libraryItem);

            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the status bar translucent while the sheet is showing.
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Clears the field so that no dismissed dialog is kept.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });

    }
    /**
     * Asks for confirmation before deleting. The checkbox chooses whether the PDF files are
     * removed as well. The dialog cannot be cancelled by tapping outside it, so the user must pick
     * yes or no.
     */
    private void shouldDeleteItem(final LibraryItem libraryItem,final int pos) {
        View view = View.inflate(this, R.layout.dialog_alert_delete, null);
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setText("کیا آپ پی ڈی ایف فائلز بھی ختم کرنا چاہتے ہیں؟");
        new AlertDialog.Builder(this, R.style.Dialog_Theme)
                .setMessage("کیا آپ واقعی [" + libraryItem.getName() + "] ختم کرنا چاہتے ہیں")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Deletes from the database first, then removes index `pos` from
                            // `arrayList` and notifies the adapter, so the list on screen matches
                            // the stored data.
                            Constants.db.deleteItem(libraryItem, checkBox.isChecked());
                            arrayList.remove(pos);
                            mAdapter.notifyItemRemoved(pos);
                            mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("نہیں", null)
                .create().show();
    }

}
