/*
 * Lists one level of a folder-and-book gallery kept in the shared database Constants.db, where
 * p_mjcn is the parent id of the level shown and 0 is the top. Tapping a folder starts another
 * instance of this activity for that child, so each level sits on the back stack; tapping a book
 * opens its file through MaktabaUtils. The list is only built once storage permission is granted,
 * and the database helper is created on that path. Files chosen in the system picker are matched
 * to a real path under one of the root paths, read with BooksAnalyzer, and stored as a book under
 * a category row made when missing. Long-press offers delete, the add button opens a small menu to
 * make a folder or import files, and items can be dragged to reorder.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bellarel.bellarel.adapter.AdapterGallery;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Gallery;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.Utils.DragItemTouchHelper;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.utils.ViewAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivityUnicode extends BaseActivity {

    /**
     * Items of the level being shown, filled by readDB; later additions and removals change this
     * list and then notify mAdapter, so both must stay in step with the positions the adapter
     * reports.
     */
    List<Gallery> arrayList = new ArrayList<>();
    private View parent_view;

    /**
     * Parent id of the items listed here; stays 0 (the top level) when the intent carries no
     * "data" bundle.
     */
    int p_mjcn = 0;
    /**
     * Level name taken from the "p_maktaba_name" extra; the default string stays when the extra is
     * absent.
     */
    String type = "اقسام";

    private RecyclerView recyclerView;
    private AdapterGallery mAdapter;
    /**
     * Static, so it holds the p_mjcn of whichever instance ran onCreate last; opening a child
     * folder overwrites it for every level on the stack.
     */
    public static int BASE_CATEGORY=0;

    CardView search_bar;
    TextView title;

    /**
     * Created fresh on each long-press and set back to null when that sheet is dismissed.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;

    // Drag to sort ----------------
    private ItemTouchHelper mItemTouchHelper;
    // end Drag to sort ----------------



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView, and the bundle is read before initToolbar
        // and the permission check, because initComponent may run straight away and reads p_mjcn.
        super.onCreate(savedInstanceState);

        ThemeUtil.setupThemeActivity(this, getWindow(), false);

        setContentView(R.layout.activity_gallery);
        parent_view = findViewById(android.R.id.content);

        // Extras arrive nested under "data", the same shape onItemClick builds when opening a
        // child folder.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle!=null){
            p_mjcn = bundle.getInt("P_mjcn");
            type = bundle.getString("p_maktaba_name", "اقسام");

        }
        BASE_CATEGORY = p_mjcn;

        initToolbar();
        // The result is not used: when permission is already held the list is built inside this
        // call, otherwise it is built later from onRequestPermissionsResult.
        isStoragePermissionGranted();

    }
    /**
     * On Android 6 and later the granted path sets up Constants.db and Settings before
     * initComponent; on older versions initComponent runs directly and readDB creates the helper
     * when Constants.db is still null.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Constants.db = new DatabaseHelper(this);
                Settings.getInstance().initialize(this.getApplicationContext());

                initComponent();
                return true;
            } else {
                // Request code 1; the result handler does not look at the code, only at the first
                // grant result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            initComponent();
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One permission is asked for, so only the first result is checked; an empty result array
        // (an interrupted request) takes the denial branch and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //resume tasks needing this permission
            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(this.getApplicationContext());

            initComponent();
        } else {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Also binds mBehavior to the layout's bottom sheet, which showBottomSheetDialog collapses, so
     * this must run before any long-press can happen.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        // The local title shadows the field of the same name; the field is not set here.
        title.setText("گیلری");
        ImageView back = toolbar.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        search_bar = findViewById(R.id.search_bar);
        search_bar.setVisibility(View.GONE);

        //set data and list adapter
        arrayList = readDB(p_mjcn);
        isBacked = true;

        // arrayList now holds the rows readDB returned for p_mjcn; the adapter and its click, drag
        // and touch handling are wired to it below.
        mAdapter = new AdapterGallery(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        hideProgressDialog();
        mAdapter.setOnItemClickListener(new AdapterGallery.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Gallery obj, int position) {
                // is_book 0 marks a folder or category: a new instance of this activity lists its
                // children, with the item id as parent and its name as the level name.
                if (obj.getIs_book() == 0) {
                    Intent intent = new Intent(GalleryActivityUnicode.this, GalleryActivityUnicode.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("title", "Gallery");
                    bundle.putInt("P_mjcn",obj.getId());
                    bundle.putString("p_maktaba_name",obj.getName());

                    intent.putExtra("data", bundle);
                    startActivity(intent);
                } else {
                    // A gallery book carries only a name and a file path, so the other Book fields
                    // are set to empty strings and the path goes into the pdf field.
                    Book book = new Book();
                    book.setAuthorName("");
                    book.setDescription("");
                    book.setDownloadID("");
                    book.setFavTitle("");
                    book.setPdf(obj.getPath());
                    book.setName(obj.getName());

                    MaktabaUtils.openUnicodeAcitivtyFromExternal(GalleryActivityUnicode.this,book, 0, null);
                }
            }

            @Override
            public void onItemLongClick(View view, Gallery obj, int pos) {
                showBottomSheetDialog(obj, pos);
            }
        });

        // Drag to sort ----------------
        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                // mItemTouchHelper is only assigned further down, but this callback can only fire
                // on a drag after initComponent has finished, when it is set.
                mItemTouchHelper.startDrag(holder);
            }
        });
        // end Drag to sort ----------------

        // Drag to sort ----------------
        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }
        });

        // DragItemTouchHelper drives the moves through mAdapter, and it is attached after
        // setAdapter so it works on the populated list.
        ItemTouchHelper.Callback callback = new DragItemTouchHelper(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // end Drag to sort ----------------


        final FloatingActionButton fab_folder = findViewById(R.id.fab_folder);
        FloatingActionButton fab_book = findViewById(R.id.fab_book);
        final FloatingActionButton fab = findViewById(R.id.fab_add);
        lyt_folder = findViewById(R.id.lyt_folder);
        lyt_book = findViewById(R.id.lyt_book);
        // Both sub-button rows start hidden; toggleFabMode shows or hides them together.
        ViewAnimation.initShowOut(lyt_folder);
        ViewAnimation.initShowOut(lyt_book);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        fab_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_folder();
            }
        });

        fab_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any MIME type is allowed and several files may be picked; filtering by the
                // "sqlite" suffix happens in onActivityResult under request code 99.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 99);


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several picked files arrive as ClipData and a single one through getData; both branches
        // run the same import steps for each Uri.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {

                            Uri fileUri = data.getClipData().getItemAt(i).getUri();
                            String fileName = this.getFileName(fileUri);
                            String uriString = fileUri.getLastPathSegment();

                            // This keeps the text after the first colon (all of it without one). For example,
                            // "primary:Books/a.sqlite" gives "Books/a.sqlite", which is then tried
                            // under each root path.
                            uriString = uriString.replaceFirst("^[^:]*:", "");


                            // The suffix test is on the trimmed Uri segment, not the display name,
                            // so "Books/a.sqlite" passes while any other file only gets a toast
                            // with its display name.
                            if (uriString.endsWith("sqlite")) {

                                List<String> paths = MaktabaUtils.getRootPaths(GalleryActivityUnicode.this);
                                String filePath=  "";
                                // Every root is tried with no break, so when the same relative
                                // path exists under several roots the last matching root wins.
                                for (int j = 0; j <paths.size(); j++) {
                                    File candidate = new File(paths.get(j) + "/" +uriString );
                                    if (candidate.exists())  {
                                        filePath = paths.get(j) + "/" +uriString;
                                    }
                                }
                                // A file found under no root has nothing to read or store.
                                if (filePath.isEmpty()) continue;

                                // The analyzer opens the file at filePath and supplies the book
                                // name and the category name it belongs to.
                                BooksAnalyzer booksAnalyzer = new BooksAnalyzer(getApplicationContext(), filePath, 4);
                                String book_name = booksAnalyzer.getShamilaBookName();
                                String category_name = booksAnalyzer.getShamilaBookCatName();

                                // Categories are looked up by name, so a second book with the same
                                // category name reuses the existing row; -1 means none was found
                                // and a top-level category row is inserted, then its id is read
                                // back by name.
                                int cat_id = Constants.db.getGalleryItemId(category_name);
                                if (cat_id == -1) {

                                    Gallery category = new Gallery();
                                    category.setIs_book(0);
                                    category.setName(category_name);
                                    category.setParent_id(0);
                                    category.setPath(filePath);
                                    category.setType("SQLITE");

                                    Constants.db.addGalleryItem(category);
                                    cat_id = Constants.db.getGalleryItemId(category_name);
                                    // The in-memory item gets the id read back so a tap on it
                                    // opens the right child level.
                                    category.setId(cat_id);

                                    // Only a new category joins the visible list here, when the
                                    // top level is shown.
                                    if (p_mjcn == 0) {
                                        arrayList.add(category);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                Log.d("","File Uri: " + fileUri.getPath());
                                // The book row points at cat_id but is not added to arrayList, so
                                // it shows only when that category's level is opened.
                                Gallery gallery = new Gallery();
                                gallery.setIs_book(1);
                                gallery.setName(book_name);
                                gallery.setParent_id(cat_id);
                                gallery.setPath(filePath);
                                gallery.setType("SQLITE");

                                Constants.db.addGalleryItem(gallery);
                                System.out.println(fileUri.getPath());
                            } else {
                                // The display name is joined with no space after "Not Supported".
                                Toast.makeText(this, "Not Supported" + fileName , Toast.LENGTH_LONG).show();
                            }
                        }

                    } else if (data.getData() != null) {

                        Uri fileUri = data.getData();
                        String fileName = this.getFileName(fileUri);
                        String uriString = fileUri.getLastPathSegment();
                        uriString = uriString.replaceFirst("^[^:]*:", "");

                        if (uriString.endsWith("sqlite")) {
                            List<String> paths = MaktabaUtils.getRootPaths(GalleryActivityUnicode.this);
                            String filePath=  "";
                            for (int j = 0; j <paths.size(); j++) {
                                File candidate = new File(paths.get(j) + "/" +uriString );
                                if (candidate.exists())  {
                                    filePath = paths.get(j) + "/" +uriString;
                                }
                            }
                            // A single unmatched file ends the handling here, whereas the
                            // multi-file loop skips it and continues with the next file.
                            if (filePath.isEmpty()) return;

                            BooksAnalyzer booksAnalyzer = new BooksAnalyzer(getApplicationContext(), filePath, 4);
                            String book_name = booksAnalyzer.getShamilaBookName();
                            String category_name = booksAnalyzer.getShamilaBookCatName();

                            int cat_id = Constants.db.getGalleryItemId(category_name);
                            if (cat_id == -1) {
                                Gallery category = new Gallery();
                                category.setIs_book(0);
                                category.setName(category_name);
                                category.setParent_id(0);
                                category.setPath(filePath);
                                category.setType("SQLITE");

                                Constants.db.addGalleryItem(category);
                                cat_id = Constants.db.getGalleryItemId(category_name);
                                category.setId(cat_id);

                                if (p_mjcn == 0) {
                                    arrayList.add(category);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            Log.d("","File Uri: " + fileUri.getPath());
                            Gallery gallery = new Gallery();
                            gallery.setIs_book(1);
                            gallery.setName(book_name);
                            gallery.setParent_id(cat_id);
                            gallery.setPath(filePath);
                            gallery.setType("SQLITE");

                            Constants.db.addGalleryItem(gallery);
                            System.out.println(fileUri.getPath());
                        } else
                        {
                            Toast.makeText(this, "Not Supported" + fileName , Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the content resolver returns for the Uri; it
     * is used only in the "Not Supported" toast.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        cursor.close();
        return name;
    }

    /**
     * Creates the helper and Settings when Constants.db is still null, as on the pre-Android-6
     * path, then loads the children of p_id through getSyncGalleryItems, which also receives
     * arrayList.
     */
    private List<Gallery> readDB(int p_id) {

        if (Constants.db == null) {
            Constants.db = new DatabaseHelper(getApplicationContext());
            Settings.getInstance().initialize(this.getApplicationContext());

        }

        return Constants.db.getSyncGalleryItems(p_id,arrayList);
    }

    // for animating fab

    View lyt_folder ;
    View lyt_book;
    private boolean rotate = false;

    /**
     * rotateFab returns the new state, which is kept in rotate; true shows the folder and book
     * rows, false hides them again.
     */
    private void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lyt_book);
            ViewAnimation.showIn(lyt_folder);
        } else {
            ViewAnimation.showOut(lyt_book);
            ViewAnimation.showOut(lyt_folder);
        }
    }
    // end of animation

    boolean isBacked = false;
    @Override
    protected void onResume() {
        // Nothing is reloaded on resume, so items added on another level appear here only when
        // this level is opened again.
        super.onResume();
    }

    /**
     * A persistent sheet left expanded is collapsed first; the copy option is hidden, so delete is
     * the only action offered.
     */
    private void showBottomSheetDialog(final Gallery item, final int pos) {

        if(mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);

        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is closed before the confirmation dialog opens, so the two never
                // stack.
                mBottomSheetDialog.dismiss();
                shouldDeleteItem(item, pos);
            }
        });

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
     * The dialog cannot be cancelled by tapping outside; only "yes" deletes, and pos is the
     * position captured at the long-press.
     */
    private void shouldDeleteItem(final Gallery libraryItem, final int pos) {

        View view = View.inflate(this, R.layout.dialog_alert_delete, null);
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);
        new AlertDialog.Builder(this, R.style.Dialog_Theme)
                .setMessage("کیا آپ واقعی [" + libraryItem.getName() + "] ختم کرنا چاہتے ہیں")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.db.deleteGalleryItem(libraryItem);
                        // pos is an int, so this removes by index; the database row is deleted
                        // first, then the list entry, then the adapter is told.
                        arrayList.remove(pos);
                        mAdapter.notifyItemRemoved(pos);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("نہیں", null)
                .create()
                .show();
    }

    /**
     * Asks for a name and stores a "folder" row with an empty path under p_mjcn, then appends it
     * to the visible list; an empty text still creates a folder with an empty name.
     */
    protected void create_folder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivityUnicode.this, R.style.Dialog_Theme);

        builder.setMessage(new StringBuilder().append("نام درج کریں").toString());
        final EditText editText = new EditText(GalleryActivityUnicode.this);

        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        editText.setTextColor(getResources().getColor(R.color.colorPrimary));
        builder.setView(editText);

        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Gallery gallery = new Gallery();
                gallery.setType("folder");
                gallery.setPath("");
                gallery.setName(editText.getText().toString());
                gallery.setParent_id(p_mjcn);
                gallery.setIs_book(0);
                Constants.db.addGalleryItem(gallery);
                arrayList.add(gallery);
                mAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The typeface is set in the show listener because the dialog's buttons exist only once it
        // is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Typeface mTypeface = MaktabaUtils.getArabicFont(GalleryActivityUnicode.this.getApplicationContext());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(mTypeface);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(mTypeface);
            }
        });
        alertDialog.show();
    }

}
