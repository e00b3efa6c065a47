/*
 * Lists the gallery entries (folders and PDF books) stored in the database under one parent id and
 * lets the user open, add, delete and drag-reorder them. Opening a folder starts a new instance of
 * this activity keyed by that folder's id, so each nesting level is its own screen, while opening
 * a book hands its stored file path to the PDF viewer. On API 23 and above the list is built only
 * after the storage permission is granted, either straight away or in the permission callback. New
 * folders come from a name dialog and new books from the system document picker; each new item is
 * written to the database, appended to the shared list and announced to the adapter.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.app.Activity;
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

/**
 * Shows the folders and books the user added to the gallery.
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Static, so it holds the parent id of the most recently created instance and is shared by
     * every open gallery screen.
     */
    public static int BASE_CATEGORY = 0;
    /**
     * Backing list shared with the adapter; it is replaced by the database read in initComponent,
     * and every later add or remove here is followed by an adapter notification.
     */
    List<Gallery> arrayList = new ArrayList<>();
    /**
     * Parent id of the items on this screen; it stays 0 when no bundle arrives and becomes the
     * parent_id of every folder or book added here.
     */
    int p_mjcn = 0;
    /**
     * Name of the folder shown, taken from the launching bundle, with the default kept for the top
     * level.
     */
    String type = "اقسام";
    // activity and views
    private View parent_view;
    private RecyclerView recyclerView;

    /**
     * Created in initComponent after the drag listener is installed; the listener reads this field
     * only when a drag starts, so by then it is set.
     */
    private ItemTouchHelper mItemTouchHelper;
    private View bottom_sheet;
    private AdapterGallery mAdapter;
    /**
     * Behavior of the layout's own bottom sheet, used only to collapse it before the long-press
     * dialog opens.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Cleared to null by its dismiss listener, so it is non-null only while a sheet is showing.
     */
    private BottomSheetDialog mBottomSheetDialog;

    View lyt_book;
    /**
     * True while the add button is rotated open and the folder and book options are visible.
     */
    private boolean rotate = false;
    View lyt_folder;
    CardView search_bar;
    TextView title;

    /**
     * Set once initComponent has loaded the list.
     */
    boolean isBacked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_gallery);
        parent_view = findViewById(android.R.id.content);
        // A folder click in a parent screen sends its id and name in this "data" bundle.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            p_mjcn = bundle.getInt("P_mjcn");
            type = bundle.getString("p_maktaba_name", "اقسام");
        }
        BASE_CATEGORY = p_mjcn;
        // Runs before the permission check because it obtains mBehavior, which the long-press
        // sheet needs.
        initToolbar();
        // The result is ignored; the list is either built now or later in
        // onRequestPermissionsResult.
        isStoragePermissionGranted();
    }

    /**
     * Returns true when the UI was built immediately. When the permission is missing it requests
     * it with code 1 and returns false, leaving the list unbuilt until the callback. Below API 23
     * it goes straight to initComponent without creating the database helper; readDB creates it on
     * first use.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Constants.db = new DatabaseHelper(this);
                Settings.getInstance().initialize(getApplicationContext());
                initComponent();
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(getApplicationContext());
            initComponent();
        } else {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        title.setText("گیلری");
        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Tools.setSystemBarColor(this);
    }

    /**
     * Builds the list, adapter, click and drag handling and the add buttons; it must run only
     * after Constants.db can be used, since readDB and every add or delete go through it.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        search_bar = findViewById(R.id.search_bar);
        search_bar.setVisibility(View.GONE);
        // The list is read before the adapter is created so the adapter wraps the loaded items.
        arrayList = readDB(p_mjcn);
        isBacked = true;

        mAdapter = new AdapterGallery(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        hideProgressDialog();
        mAdapter.setOnItemClickListener(new AdapterGallery.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Gallery obj, int position) {
                // An is_book of 0 marks a folder: a new screen is pushed with the folder's id as
                // its parent, so Back returns to this level. Otherwise a Book is filled with empty
                // text fields and the item's stored path; that path is empty if the file was not
                // found under any storage root when it was added.
                if (obj.getIs_book() == 0) {
                    Intent intent = new Intent(GalleryActivity.this, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Gallery");
                    bundle.putInt("P_mjcn", obj.getId());
                    bundle.putString("p_maktaba_name", obj.getName());
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                } else {
                    Book book = new Book();
                    book.setAuthorName("");
                    book.setDescription("");
                    book.setDownloadID("");
                    book.setFavTitle("");
                    book.setPdf(obj.getPath());
                    book.setName(obj.getName());
                    MaktabaUtils.openPDFActivityFromExterna(GalleryActivity.this, book, 0);
                }
            }

            @Override
            public void onItemLongClick(View view, Gallery obj, int position) {
                showBottomSheetDialog(obj, position);
            }
        });

        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }
        });

        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }
        });
        // The DragItemTouchHelper callback, built over the adapter, handles the move gestures once
        // the helper is attached to the list.
        ItemTouchHelper.Callback callback = new DragItemTouchHelper(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        FloatingActionButton fab_folder = findViewById(R.id.fab_folder);
        FloatingActionButton fab_book = findViewById(R.id.fab_book);
        FloatingActionButton fab_add = findViewById(R.id.fab_add);
        lyt_folder = findViewById(R.id.lyt_folder);
        lyt_book = findViewById(R.id.lyt_book);

        // Both option layouts are prepared by ViewAnimation before fab_add toggles them.
        ViewAnimation.initShowOut(lyt_folder);
        ViewAnimation.initShowOut(lyt_book);

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });

        fab_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create_folder();
            }
        });

        fab_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system picker for PDFs with multiple selection allowed; the picks
                // arrive in onActivityResult under request code 99.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(
                        Intent.createChooser(intent, "ChooseFile"),
                        99);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Several picks arrive as ClipData; a single pick may arrive only as getData, so both
        // branches apply the same steps to each Uri.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.getClipData() != null) {
                int count = intent.getClipData().getItemCount();
                int iteration = 0;
                while (iteration < count) {
                    Uri fileUri = intent.getClipData().getItemAt(iteration).getUri();
                    String fileName = getFileName(fileUri);
                    String selectedPath = "";
                    // The text after the first colon of the last path segment (all of a segment
                    // without one) is treated as a path relative to a storage root. Example: "primary:Books/a.pdf" gives
                    // "Books/a.pdf". With a root "/storage/emulated/0" the candidate is
                    // "/storage/emulated/0/Books/a.pdf".
                    String id = fileUri.getLastPathSegment().replaceFirst("^[^:]*:", "");
                    // Every root is tried and no loop exits early, so when the file exists under
                    // two roots the later root's path is kept; with no match the path stays empty.
                    List<String> paths = MaktabaUtils.getRootPaths(this);
                    for (int i = 0; i < paths.size(); i++) {
                        File candidate = new File((paths.get(i) + "/" + id));
                        if (candidate.exists()) {
                            selectedPath = paths.get(i) + "/" + id;
                        }
                    }
                    Log.d("", "File Uri: " + fileUri.getPath());
                    // Stored as a book under the current parent, using the display name from the
                    // provider and the resolved path.
                    Gallery gallery = new Gallery();
                    gallery.setIs_book(1);
                    gallery.setName(fileName);
                    gallery.setParent_id(p_mjcn);
                    gallery.setPath(selectedPath);
                    gallery.setType("PDF");
                    // The row is written to the database before the list and adapter are updated,
                    // and the adapter is refreshed once per picked file.
                    Constants.db.addGalleryItem(gallery);
                    arrayList.add(gallery);
                    mAdapter.notifyDataSetChanged();
                    System.out.println(fileUri.getPath());
                    iteration++;
                }
            } else {
                if (intent.getData() != null) {
                    Uri fileUri = intent.getData();
                    String fileName = getFileName(fileUri);
                    String selectedPath = "";
                    // Same relative-path extraction as in the ClipData branch.
                    String id = fileUri.getLastPathSegment().replaceFirst("^[^:]*:", "");
                    List<String> paths = MaktabaUtils.getRootPaths(this);
                    for (int i = 0; i < paths.size(); i++) {
                        File candidate = new File((paths.get(i) + "/" + id));
                        if (candidate.exists()) {
                            selectedPath = paths.get(i) + "/" + id;
                        }
                    }
                    Log.d("", "File Uri: " + fileUri.getPath());
                    Gallery gallery = new Gallery();
                    gallery.setIs_book(1);
                    gallery.setName(fileName);
                    gallery.setParent_id(p_mjcn);
                    gallery.setPath(selectedPath);
                    gallery.setType("PDF");
                    Constants.db.addGalleryItem(gallery);
                    arrayList.add(gallery);
                    mAdapter.notifyDataSetChanged();
                    System.out.println(fileUri.getPath());
                }
            }
        }
        // Passed on to the superclass for every request code, including 99.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Asks the content resolver for the Uri's metadata and returns the DISPLAY_NAME column of the
     * first row, closing the cursor before returning.
     */
    private String getFileName(Uri uri) {
        Cursor returnCursor =
                getApplicationContext().getContentResolver().query(uri, null, null, null, null);

        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

        returnCursor.moveToFirst();
        String filename = returnCursor.getString(nameIndex);
        returnCursor.close();
        return filename;
    }

    /**
     * Creates the shared helper and settings when no earlier step has, as on the pre-API-23 path.
     * It returns the database's gallery items for the given parent, passing the current list
     * along.
     */
    private List<Gallery> readDB(int p_mjcn) {
        if (Constants.db == null) {
            Constants.db = new DatabaseHelper(getApplicationContext());
            Settings.getInstance().initialize(getApplicationContext());
        }
        return Constants.db.getSyncGalleryItems(p_mjcn, arrayList);
    }

    /**
     * rotateFab returns the new open state, which is stored so the next click reverses it; open
     * shows both option layouts and closed hides them.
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

    /**
     * Only the superclass hook runs; the list is read once, in initComponent.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Collapses the layout's own sheet if expanded, then shows a fresh dialog sheet for this item
     * with only the delete action visible. The item and its adapter position are captured for the
     * delete confirmation.
     */
    private void showBottomSheetDialog(Gallery obj, int position) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                shouldDeleteItem(obj, position);
            }
        });
        // The copy action of the shared sheet layout is hidden.
        view.findViewById(R.id.lyt_make_copy).setVisibility(View.GONE);
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Set after show; it clears the field so a later long press builds a new dialog.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Asks for confirmation in a dialog that Back or an outside tap cannot dismiss. On yes the row
     * is deleted from the database, then the list entry at the captured position is removed and
     * the adapter is told.
     */
    private void shouldDeleteItem(Gallery item, int position) {
        View view = View.inflate(this, R.layout.dialog_alert_delete, null);
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);

        new AlertDialog.Builder(this, R.style.Dialog_Theme)
                .setMessage("کیا آپ واقعی [" + item.getName() + "] ختم کرنا چاہتے ہیں")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Constants.db.deleteGalleryItem(item);
                        // Removal is by the index captured at the long press, not by looking the
                        // item up.
                        arrayList.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("نہیں", null)
                .create().show();
    }

    /**
     * Shows a text-entry dialog; OK stores a folder row with an empty path and is_book 0 under the
     * current parent, using the name exactly as typed, and appends it to the list.
     */
    protected void create_folder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        builder.setMessage("نام درج کریں");
        final EditText editText = new EditText(this);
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
        // A dialog's buttons exist only once it is shown, so the Urdu typeface is applied in the
        // show listener rather than before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface tf = MaktabaUtils.getUrduFont(getApplicationContext());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(tf);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(tf);
            }
        });
        alertDialog.show();
    }
}
