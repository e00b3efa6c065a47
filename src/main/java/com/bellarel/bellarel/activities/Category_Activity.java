/*
 * Shows one level of a category tree from the local database and lets the user drill down or queue
 * bulk downloads. onCreate reads the parent category id and title from the "data" bundle and
 * builds the toolbar. It then reaches initComponent through isStoragePermissionGranted, and
 * initComponent loads the child categories into the list. Tapping a child starts a new instance of
 * this activity for that child, while a level with no children forwards to BooksActivity and then
 * finishes in onResume. Long-pressing opens a bottom sheet whose two options store the chosen
 * category and mode in fields, which a background runnable reads to queue every book of that
 * category with the application's download manager.
 */
package com.bellarel.bellarel.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.bellarel.bellarel.BellaRelApplication;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterListSectioned;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Category_Activity extends BaseActivity {
    /**
     * Static, so each new instance overwrites it with its own parent id; it holds the id of the
     * most recently created level.
     */
    public static int BASE_CATEGORY ;
    TextView title;
    private View parent_view;
    private View bottom_sheet;
    List<Category> arrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    CardView search_bar;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private AdapterListSectioned mAdapter;
    /**
     * Parent category id read from the "data" bundle; it stays 0 when no bundle is passed, and
     * onCreate treats 0 as the top level.
     */
    int p_mjcn=0;
    /**
     * Toolbar title; this default is kept when there is no bundle or no "p_maktaba_name" key.
     */
    String type="اقسام";
    /**
     * Set once initComponent has loaded the list, so onResume only closes an empty level after the
     * redirect to the book list has been started.
     */
    boolean isBacked=false;
    /**
     * Hand-off to the download runnable: the bottom sheet options set these two fields, and the
     * worker thread reads them because the runnable takes no arguments.
     */
    Category objCat = new Category();
    boolean is_allBooks=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_category);
        parent_view = findViewById(android.R.id.content);

        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("data");
        if(args!=null){
            p_mjcn=args.getInt("P_mjcn");
            type=args.getString("p_maktaba_name","اقسام");
        }
        BASE_CATEGORY = p_mjcn;

        initToolbar();
        // Called for its side effect: both branches run initComponent, so the list is built here
        // whether or not write permission is held.
        isStoragePermissionGranted();

        // Only the top level shows the hint about long-pressing.
        if(p_mjcn==0){
            Toast.makeText(this, "مکمل کیٹیگری ڈاؤنلوڈ کے لیے لانگ دبائیں", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public  boolean isStoragePermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initComponent();
            return true;
        }
        initComponent();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initComponent();

        }
        initComponent();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // The behavior is kept so showBottomSheetDialog can collapse this in-layout sheet before
        // it opens the dialog.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        title.setText(type);
        ImageView back =toolbar.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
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
        search_bar.setVisibility(View.GONE);

          // readDB returns the children of p_mjcn; the returned list replaces arrayList and backs
          // the adapter and the long-press lookup.
          arrayList = readDB(p_mjcn);
          isBacked=true;

        mAdapter = new AdapterListSectioned(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Category obj, int pos) {

                // Each tap pushes another instance of this activity, using the same "data" keys
                // that onCreate reads, with the child's id and name.
                Intent intent = new Intent(Category_Activity.this, Category_Activity.class);
                Bundle args = new Bundle();
                args.putString("title", "Books Download");
                args.putInt("P_mjcn",obj.getMICN());
                args.putString("p_maktaba_name",obj.getName());
                intent.putExtra("data", args);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, LibraryItem obj, int position) {
                // The category is taken from arrayList by the reported position, not from the
                // passed item, so adapter positions must line up with arrayList indices.
                Category category = arrayList.get(position);
                showBottomSheetDialog(category, position);
            }
        });

        // no subcategories: open the book list of this category instead
        if(arrayList.size()<1){
            // The redirect passes this level's own id and title to BooksActivity. Because isBacked
            // is already true, onResume then finishes this instance, so Back from the books
            // returns to the parent level.
            Intent intent = new Intent(Category_Activity.this, BooksActivity.class);
            Bundle args = new Bundle();
            args.putString("title", "Books Download");
            args.putInt("P_mjcn",p_mjcn);
            args.putString("p_maktaba_name",type);
            intent.putExtra("data", args);
            startActivity(intent);

        }
    }


    private List<Category> readDB(int mjcn) {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        // The current arrayList is passed along with the id, and the caller uses whatever list
        // getSyncCategories returns.
        return db.getSyncCategories(mjcn, arrayList);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so an empty level closes immediately after
        // starting BooksActivity.
        if(isBacked){
            if(arrayList.size()<1)
                finish();
        }
    }

    private void showBottomSheetDialog(final Category category, final int position) {
        // Collapses the sheet embedded in the layout so it does not stay open behind the dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.sheet_list_download, null);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);

        view.findViewById(R.id.all_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null)
                    mBottomSheetDialog.dismiss();
                // The fields are set before the confirm dialog because the runnable reads them
                // only later, when the positive button starts it; true means pdf zips are
                // preferred where a book has one.
                objCat = category;
                is_allBooks=true;
                showDownloadDialog(category,true);
            }
        });
        view.findViewById(R.id.unicode_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null)
                    mBottomSheetDialog.dismiss();
                objCat = category;
                // Same hand-off with is_allBooks false, so only .mjbz files are queued.
                is_allBooks=false;
               showDownloadDialog(category,false);
            }
        });




        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clearing the reference on dismiss is what the null checks in both option handlers rely
        // on.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mBottomSheetDialog = null;
            }
        });
        mBottomSheetDialog.show();
    }


    private void showDownloadDialog(Category category,Boolean all) {
        AlertDialog.Builder builder= new AlertDialog.Builder(Category_Activity.this, R.style.Dialog_Theme);

               builder.setMessage(getString(R.string.download_message_category))
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setCancelable(false)
                   .setPositiveButton("جی ہاں", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                          // Downloads are queued off the main thread, and the worker reads objCat
                          // and is_allBooks as they stand when it runs, not this method's
                          // parameters.
                          new Thread(runnable).start();

                       }
                    })
                    .setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


        // Create the AlertDialog object and show it
        builder.create().show();
    }


    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            downloadBooks(objCat,is_allBooks);
        }
    };


    /**
     * Fills books with the category's books from the database, then walks them from last to first.
     * Each book gets its stored download id, and a fresh copy with addBook false is made for
     * queuing.
     */
    private void downloadBooks(Category category,Boolean all) {
        List<Book> books = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        db.getCategoriesBooks(category.getMICN(), books);
        BellaRelApplication downloadManager=((BellaRelApplication)getApplication());
        for(int i=books.size()-1;i>=0;i--){
            final Book listBook = books.get(i);


            // The id is looked up under "UnicodeIds" by file name; for MJBN 123 the key is
            // "123.mjbz".
            listBook.setDownloadID(db.getDownloadId("UnicodeIds",listBook.getMJBN()+".mjbz"));

            Book book = new Book();
            listBook.setAddBook(false);
            MaktabaUtils.factoryBookObjectCopier(book,listBook);

            // The mode comes from the is_allBooks field, not from the all parameter.
            if(is_allBooks){
                // A book with a non-empty pdf name is queued as a zip named after that pdf, both
                // remotely and in the first data root path; any other book falls back to its .mjbz
                // file.
                if(!listBook.getPdf().equalsIgnoreCase("")){


                    // pdfBook is the same object as listBook. It is marked addBook true and copied
                    // again, so the queued pdf entry carries true, while book, copied earlier,
                    // keeps false.
                    Book pdfBook = books.get(i);
                    pdfBook.setAddBook(true);
                    Book pdfBookForDownload = new Book();
                    MaktabaUtils.factoryBookObjectCopier(pdfBookForDownload,listBook);

                    downloadManager.downloadFile(Uri.parse("https://library.example/books/"+ pdfBook.getPdf()+".zip"), pdfBookForDownload,
                            Uri.parse("file://"+ MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getPdf()+".zip"), book.getPdf(),"Downloading ");
                }else{

                    downloadManager.downloadFile(Uri.parse("https://library.example/import/"+ book.getMJBN()+".mjbz"), book,
                            Uri.parse("file://"+ MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getMJBN()+".mjbz"), book.getMJBN()+".mjbz","Downloading ");

                }

            }else{
                // Every book is queued as its .mjbz file. For example, MJBN 123 is saved as
                // 123.mjbz in the first data root path, and the same name is passed as the fourth
                // argument.
                downloadManager.downloadFile(Uri.parse("https://library.example/import/"+ book.getMJBN()+".mjbz"), book,
                        Uri.parse("file://"+ MaktabaUtils.getDataRootPaths(Category_Activity.this).get(0) + File.separator + book.getMJBN()+".mjbz"), book.getMJBN()+".mjbz","Downloading ") ;
            }
        }

    }

}
