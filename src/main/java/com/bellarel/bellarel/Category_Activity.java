/*
 * Shows the subcategories under one parent category id passed in the intent bundle, reading them
 * through the shared database helper in Constants.db. Tapping a row opens another instance of this
 * same screen for that child, so the category tree is browsed by stacking activities. When a
 * category has no children, the screen hands off to BooksActivity and finishes itself once the
 * user comes back. Long-pressing a row opens a bottom sheet with two download modes; after a
 * confirmation dialog, a background thread queues downloads for every book in that category
 * through the application object. On API 23 and above, all database work waits until storage
 * permission is granted.
 */
package com.bellarel.bellarel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Category_Activity extends BaseActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    CardView search_bar;
    TextView title;
    List<Category> arrayList = new ArrayList<>();
    /**
     * Parent category id read from the bundle key "P_mjcn", or 0 when no bundle is passed. It is
     * the query key for readDB and is forwarded to BooksActivity when the list is empty.
     */
    int p_mjcn = 0;
    /**
     * Static, and overwritten in every onCreate, so it holds the id of the most recently created
     * category screen.
     */
    public static int BASE_CATEGORY;

    /**
     * Toolbar title, replaced by the bundle value "p_maktaba_name" when present; it is also
     * forwarded as the name to BooksActivity.
     */
    String type = "اقسام";
    /**
     * Becomes true only after initComponent has loaded the list, so onResume cannot finish the
     * screen while permission is still pending and the list is merely unloaded.
     */
    boolean isBacked = false;

    // Bottom sheet

    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * objCat and is_allBooks are written by the bottom sheet buttons on the UI thread and read by
     * the runnable on a worker thread. They must be set before the confirmation dialog starts that
     * thread.
     */
    Category objCat = new Category();
    boolean is_allBooks = false;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            downloadBooks(objCat, is_allBooks);
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.setupThemeActivity(this, getWindow(),false);
        setContentView(R.layout.activity_category);
        parent_view = findViewById(android.R.id.content);
        // The progress dialog stays up until initComponent hides it; if permission is denied, the
        // activity finishes instead.
        showProgressDialog("لوڈ کر رہا ہے..");
        final Bundle bundle = getIntent().getBundleExtra("data");

        Toast.makeText(this,"مکمل کیٹیگری ڈاؤنلوڈ کے لیے لانگ دبائیں",Toast.LENGTH_LONG).show();
        if(bundle != null){
            p_mjcn = bundle.getInt("P_mjcn");
            type = bundle.getString("p_maktaba_name","اقسام");
        }

        BASE_CATEGORY = p_mjcn;
        initToolbar();

        // The return value is ignored. When permission is missing, initComponent runs later from
        // onRequestPermissionsResult.
        isStoragePermissionGranted();

    }


    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                // The database and settings are set up before initComponent because readDB queries
                // Constants.db right away.
                Constants.db = new DatabaseHelper(this);
                Settings.getInstance().initialize(getApplicationContext());
                initComponent();
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            // Below API 23 the permission is granted at install time. Here Constants.db is not
            // set, so readDB creates it lazily.
            initComponent();
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested. An empty
        // result array, as when the request is interrupted, is treated as a denial and closes the
        // screen.
        if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Constants.db = new DatabaseHelper(this);
            Settings.getInstance().initialize(getApplicationContext());
            initComponent();
        }
        else

        {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            finish();
        }
    }




    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // This local view shadows the field of the same name.
        TextView title = toolbar.findViewById(R.id.title);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Kept so that showBottomSheetDialog can collapse the layout's sheet before showing the
        // dialog version.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);


        title.setText(type);
        Tools.setSystemBarColor(this);

        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }



    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        search_bar = findViewById(R.id.search_bar);
        //// set data and list adapter
        search_bar.setVisibility(View.GONE);

        // The helper receives the id and the current list, and the list it returns replaces
        // arrayList.
        arrayList = readDB(p_mjcn);
        isBacked = true;
        mAdapter = new AdapterListSectioned(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        hideProgressDialog();

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Category obj, int position) {
                // The child's MICN becomes the new screen's P_mjcn and its name becomes the title,
                // so the same screen recurses one level down.
                Intent i = new Intent(Category_Activity.this, Category_Activity.class);
                Bundle data = new Bundle();
                data.putString("title","Books Download");
                data.putInt("P_mjcn",obj.getMICN());
                data.putString("p_maktaba_name",obj.getName());
                i.putExtra("data",data);
                startActivity(i);
            }

            @Override
            public void onItemLongClick(View view, LibraryItem obj, int position) {
                // The row is taken from arrayList by position rather than from the LibraryItem
                // argument, so the position must index the same list the adapter was built with.
                showBottomSheetDialog(arrayList.get(position), position);
            }

        });

        // no subcategories: open the book list of this category
        if(arrayList.size()< 1){
            // This activity stays on the back stack. When the user returns, onResume sees isBacked
            // set and an empty list and finishes, so pressing back skips the empty category
            // screen.
            Intent i = new Intent(Category_Activity.this, BooksActivity.class);
            Bundle data = new Bundle();
            data.putString("title","Books Download");
            data.putInt("P_mjcn",p_mjcn);
            data.putString("p_maktaba_name",type);
            i.putExtra("data",data);
            startActivity(i);
        }

    }

    /**
     * Guards against a null Constants.db, for example on the pre-API-23 path, by creating the
     * helper and initialising Settings with the application context.
     */
    private List<Category> readDB(int p_mjcn) {
        new DatabaseHelper(this);
        if (Constants.db == null) {
            Constants.db = new DatabaseHelper(getApplicationContext());
            Settings.getInstance().initialize(getApplicationContext());

        }
      return Constants.db.getSyncCategories(p_mjcn,arrayList);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes a category screen with no children when it becomes visible again after
        // BooksActivity.
        if(isBacked && arrayList.size() < 1){
            finish();
        }
    }


    /**
     * Builds a fresh BottomSheetDialog on each long press. Each of its buttons records the chosen
     * category and mode in the shared fields, then asks for confirmation.
     */
    private void showBottomSheetDialog(final Category category, final int position) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The sheet is inflated with no parent because BottomSheetDialog supplies its own
        // container.
        View view = getLayoutInflater().inflate(R.layout.sheet_list_download, null);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);

        view.findViewById(R.id.all_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null)
                    mBottomSheetDialog.dismiss();

                objCat = category;
                // true selects the mode in which books with a PDF are fetched as zip archives.
                is_allBooks = true;

                showDownloadDialog(category, true);
            }
        });

        view.findViewById(R.id.unicode_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null)
                    mBottomSheetDialog.dismiss();

                objCat = category;
                // false selects the mode in which every book is fetched as an mjbz file.
                is_allBooks = false;

                showDownloadDialog(category, false);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference on dismiss lets the button handlers' null check skip a
                // second dismiss.
                mBottomSheetDialog = null;
            }
        });

        mBottomSheetDialog.show();

    }

    /**
     * "Yes" starts a new thread running the shared runnable, which reads objCat and is_allBooks
     * rather than these arguments. "No" only cancels; the dialog cannot be dismissed by tapping
     * outside it.
     */
    private void showDownloadDialog(Category category, Boolean all){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
        builder.setMessage(getString(R.string.download_message_category)).setCancelable(false)
                .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Thread t = new Thread(runnable);
                        t.start();
                    }
                })
                .setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs on a worker thread. It loads the category's books, then walks them from last to first.
     * For each book it attaches the stored download id, copies the book into a new Book, and
     * queues one download through BellaRelApplication into the first data root path. The pause
     * between books means ten books take about twenty seconds to queue.
     */
    private void downloadBooks(Category category, Boolean all){
        List<Book> bookitems = new ArrayList<>();
        Constants.db.getCategoriesBooks(category.getMICN(),bookitems);
        BellaRelApplication application =  ((BellaRelApplication) getApplication());
        for (int i = bookitems.size() - 1; i >= 0; i--) {
            Book mbook = bookitems.get(i);
            // The id is looked up in the UnicodeIds records under the key "<MJBN>.mjbz". For
            // example, book 42 uses "42.mjbz".
            long download_id = Constants.db.getDownloadId("UnicodeIds",String.valueOf(mbook.getMJBN()) + ".mjbz");
            mbook.setDownloadID(download_id);

            Book book = new Book();

            // addBook is cleared before copying, so the copy passed to the mjbz downloads carries
            // false.
            mbook.setAddBook(false);
            MaktabaUtils.factoryBookObjectCopier(book, mbook);
            // The branch reads the field set by the bottom sheet, not the all parameter.
            if (is_allBooks ) {

               // books with a PDF are downloaded as zip, the rest as mjbz
               if(!mbook.getPdf().equalsIgnoreCase("")){
                   // This is the same list element as mbook. Setting addBook true here happens
                   // after book was copied, so pdfCopy carries true while book keeps false. The
                   // file name and destination are built from book's PDF value.
                   Book pdfBook = bookitems.get(i);
                   pdfBook.setAddBook(true);
                   Book pdfCopy = new Book();
                   MaktabaUtils.factoryBookObjectCopier(pdfCopy, mbook);
                   application.downloadFile(Uri.parse("https://books-library.example/books/" + pdfBook.getPdf() + ".zip"),pdfCopy,Uri.parse("file://" + MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getPdf() + ".zip"), book.getPdf(), "Downloading ");
               }
                else
                   application.downloadFile(Uri.parse("https://books-library.example/import/" + book.getMJBN() + ".mjbz"), book, Uri.parse("file://" + MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getMJBN() + ".mjbz"), book.getMJBN() + ".mjbz", "Downloading ");

            } else {
                // In this mode every book, including those with a PDF, is fetched as
                // "<MJBN>.mjbz".
                application.downloadFile(Uri.parse("https://books-library.example/import/" + book.getMJBN() + ".mjbz"), book, Uri.parse("file://" +  MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getMJBN() + ".mjbz"), book.getMJBN() + ".mjbz", "Downloading ");
            }

            try {
                // An interruption is only logged, and the loop goes on to the next book.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
