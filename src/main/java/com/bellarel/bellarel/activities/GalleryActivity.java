/*
 * Shows one level of a folder tree of PDF entries kept in the database, where p_mjcn is the id of
 * the folder being shown. Tapping a folder entry starts another GalleryActivity with that entry's
 * id, so each nested folder becomes its own screen on the back stack. Tapping a book entry wraps
 * its stored path in a Book and opens the PDF activity. The floating button menu adds a named
 * folder or picked PDFs under this folder. Long press deletes after confirmation, and rows can be
 * dragged.
 */
package com.bellarel.bellarel.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.Utils.DragItemTouchHelper;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.utils.ViewAnimation;
import com.bellarel.bellarel.adapter.AdapterGallery;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterGallery mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Entries whose parent is the folder shown here; new entries are appended and deletions remove
     * by position.
     */
    List<Gallery> arrayList = new ArrayList<>();
    TextView title;
    /**
     * Id of the folder shown; 0 when no "data" bundle is passed, and every entry added here gets
     * it as parent id.
     */
    int p_mjcn = 0;
    String type = "اقسام";
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    CardView search_bar;
    /**
     * Static, so it holds the id from whichever gallery screen ran onCreate last, which after
     * going back may not be the screen in view.
     */
    public static int BASE_CATEGORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_gallery);
        parent_view = findViewById(android.R.id.content);
        Bundle extras = getIntent().getBundleExtra("data");
        if (extras != null) {
            p_mjcn = extras.getInt("P_mjcn");
            type = extras.getString("p_maktaba_name","اقسام");
        }
        BASE_CATEGORY = p_mjcn;
        initToolbar();
        // The list is built through this call.
        isStoragePermissionGranted();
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
    /**
     * Besides the back button, this also binds the layout's persistent bottom sheet, which
     * showBottomSheetDialog reads before opening its own sheet.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);

            bottom_sheet = findViewById(R.id.bottom_sheet);
            mBehavior = BottomSheetBehavior.from(bottom_sheet);
            // The title is a fixed string; the name passed in the extras goes into type instead.
            title.setText("گیلری");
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

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        search_bar = findViewById(R.id.search_bar);
        // The layout's search bar is hidden, as this screen offers no filtering.
        search_bar.setVisibility(View.GONE);

        // Loads this folder's entries before the adapter is created, so the adapter starts with
        // them.
        arrayList = readDB(p_mjcn);
        isBacked = true;
        mAdapter = new AdapterGallery(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AdapterGallery.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Gallery obj, int pos) {
                if (obj.getIs_book() == 0){
                    Intent intent = new Intent(GalleryActivity.this, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Gallery");
                    bundle.putInt("P_mjcn", obj.getId());
                    bundle.putString("p_maktaba_name", obj.getName());
                    intent.putExtra("data", bundle);
                    GalleryActivity.this.startActivity(intent);
                }else {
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
            public void onItemLongClick(View view, Gallery obj, int pos) {


                showBottomSheetDialog(obj,pos);

            }
        });
        // The callback reads mItemTouchHelper only when a drag starts, which can only happen after
        // the helper is created and attached below.
        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                mItemTouchHelper.startDrag(holder);
            }
        });
        mAdapter.setDragListener(new AdapterGallery.OnStartDragListener() {
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                mItemTouchHelper.startDrag(holder);
            }
        });

        // DragItemTouchHelper is given the adapter, and the ItemTouchHelper wrapping it handles
        // the row drag gestures on this RecyclerView.
        DragItemTouchHelper callback = new DragItemTouchHelper(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        initFabMenu();
    }


    View lyt_book;
    View lyt_folder;

    /**
     * The folder and book actions start hidden through initShowOut and are shown or hidden only by
     * tapping fab_add.
     */
    private void initFabMenu() {


        // fab
        final FloatingActionButton fab_folder = findViewById(R.id.fab_folder);
        final FloatingActionButton fab_book = findViewById(R.id.fab_book);
        final FloatingActionButton fab_add = findViewById(R.id.fab_add);

        lyt_folder = findViewById(R.id.lyt_folder);
        lyt_book = findViewById(R.id.lyt_book);

        ViewAnimation.initShowOut(lyt_folder);
        ViewAnimation.initShowOut(lyt_book);

        fab_add.setOnClickListener(new View.OnClickListener() {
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
                // Asks the system picker for openable PDF documents, allowing several at once. The
                // result comes back to onActivityResult under request code 99.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 99);

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several picked files arrive as ClipData, while a single one may arrive only as getData.
        // Both branches run the same steps for each Uri.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Get the Uri of the selected file
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            String name = getFileName(uri);
                            String uriString = uri.getLastPathSegment();
                            // The part of the last path segment after its first colon (all of a
                            // segment without one) is used as a path relative to a storage root. A
                            // segment "primary:Download/a.pdf" gives "Download/a.pdf".
                            String path = uriString.replaceFirst("^[^:]*:", "");
                            List<String> rootPaths = MaktabaUtils.getRootPaths(this);
                            String filePath = "";
                            // Every root path is tried and the last one holding the file wins; if
                            // none does, the entry is saved with an empty path.
                            for (int k = 0; k < rootPaths.size(); k++) {
                                if (new File(rootPaths.get(k) + "/" + path).exists()) {
                                    filePath = rootPaths.get(k) + "/" + path;
                                }
                            }
                            Log.d("", "File Uri: " + uri.getPath());
                            Gallery item = new Gallery();
                            item.setIs_book(1);
                            item.setName(name);
                            item.setParent_id(p_mjcn);
                            item.setPath(filePath);
                            item.setType("PDF");
                            // The entry is written to the database before it is appended to the
                            // list, and then the whole list is refreshed.
                            DatabaseHelper.getInstance(getApplicationContext()).addGalleryItem(item);
                            arrayList.add(item);
                            mAdapter.notifyDataSetChanged();
                            System.out.println(uri.getPath());

                        }
                    } else if (data.getData() != null) {
                        Uri uri = data.getData();
                        String name = getFileName(uri);
                        String uriString = uri.getLastPathSegment();
                        String path = uriString.replaceFirst("^[^:]*:", "");
                        List<String> rootPaths = MaktabaUtils.getRootPaths(this);
                        String filePath = "";
                        // Same root search as for several files: the last existing match sets
                        // filePath.
                        for (int k = 0; k < rootPaths.size(); k++) {
                            if (new File(rootPaths.get(k) + "/" + path).exists()) {
                                filePath = rootPaths.get(k) + "/" + path;
                            }
                        }
                        Log.d("", "File Uri: " + uri.getPath());
                        Gallery item = new Gallery();
                        item.setIs_book(1);
                        item.setName(name);
                        item.setParent_id(p_mjcn);
                        item.setPath(filePath);
                        item.setType("PDF");
                        DatabaseHelper.getInstance(getApplicationContext()).addGalleryItem(item);
                        arrayList.add(item);
                        mAdapter.notifyDataSetChanged();
                        System.out.println(uri.getPath());

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the DISPLAY_NAME column from the first row the content resolver returns for the Uri,
     * and closes the cursor before returning.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String filename = cursor.getString(nameIndex);
        cursor.close();
        return filename;
    }

    /**
     * Passes the current arrayList along with the parent id; the list returned becomes arrayList
     * and the adapter's data.
     */
    private List<Gallery> readDB(int mjcn) {
        return DatabaseHelper.getInstance(getApplicationContext()).getSyncGalleryItems(mjcn, arrayList);
    }

    // menu fab utk mode

    private boolean rotate = false;

    /**
     * rotateFab returns the new state, which is kept in rotate. When the state is true both
     * sub-actions slide in; otherwise they slide out.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Collapses the persistent sheet if expanded, then shows a modal sheet from sheet_list where
     * only the delete entry remains visible.
     */
    private void showBottomSheetDialog(Gallery obj, int pos) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        view.findViewById(R.id.lyt_delete_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the confirmation dialog opens, and its dismiss
                // listener then clears mBottomSheetDialog.
                mBottomSheetDialog.dismiss();
                shouldDeleteItem(obj, pos);
            }
        });
        view.findViewById(R.id.lyt_make_copy).setVisibility(View.GONE);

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

    /**
     * Confirms in a non-cancelable dialog built on the download alert layout with the checkbox
     * hidden. The positive button deletes the entry from the database, then removes row pos from
     * arrayList and the adapter.
     */
    private void shouldDeleteItem(Gallery libraryItem, int pos) {
        View view = View.inflate(this, R.layout.dialog_alert_download, null);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.GONE);
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Theme).setMessage("کیا آپ واقعی [" + libraryItem.getName() + "] ختم کرنا چاہتے ہیں").setView(view).setCancelable(false).setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseHelper.getInstance(getApplicationContext()).deleteGalleryItem(libraryItem);
                arrayList.remove(pos);
                mAdapter.notifyItemRemoved(pos);
                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("نہیں", null).create();
        alertDialog.show();
    }

    boolean isBacked = false;

    /**
     * Asks for a name in a plain text field; the positive button creates a folder entry under the
     * current folder, saves it to the database and appends it to the list.
     */
    protected void create_folder() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        builder.setMessage("نام درج کریں");
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextColor(getResources().getColor(R.color.colorPrimary));
        builder.setView(editText);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Gallery item = new Gallery();
                // A folder entry has type "folder", an empty path and is_book 0. onItemClick
                // checks is_book 0 to open a folder as a nested screen.
                item.setType("folder");
                item.setPath("");
                item.setName(editText.getText().toString());
                item.setParent_id(p_mjcn);
                item.setIs_book(0);
                DatabaseHelper.getInstance(getApplicationContext()).addGalleryItem(item);
                arrayList.add(item);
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
        // The dialog buttons exist only once the dialog is shown, so the font from
        // MaktabaUtils.getUrduFont is applied in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
            }
        });
        alertDialog.show();
    }
}
