/*
 * Hosts a book reader whose ViewPager shows pages in reverse order, while subclasses supply the
 * view setup and the PagerAdapter. openBook reads the book, search options and page from the
 * launching Intent or a restored Bundle, and opens a BooksAnalyzer that gives the page count.
 * updatePage then maps currentPage to a pager position and shows the number. onPause writes the
 * page back into the Intent and onResume reopens the book from it, so the page survives pauses;
 * the instance state carries it across recreation through localState. Menu items and navigation
 * buttons either change currentPage and call updatePage, or hand off to the table of contents,
 * search, bookmark, info and other-viewer screens.
 */
package com.bellarel.bellarel.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.SearchOptions;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * Shared by every instance; updatePage takes it as the page count when currentPage maps to
     * position -1.
     */
    public static int totalPagesFromchild;
    protected SearchOptions searchOptions;
    protected SparseArray instantiatedViewsSparsedArray;
    protected Book book;
    /**
     * One-based page number; the pager position is derived from it and totalPages, not stored.
     */
    protected int currentPage = 1;
    protected int totalPages;
    protected ViewPager viewPager;
    protected TextView pageNoView;
    /**
     * 0 idle, 1 after a first back press in the last 500 ms, 2 once the book has been closed; see
     * onBackPressed.
     */
    protected int doubleBackToExitPressedOnce = 0;
    /**
     * Passed to getBookPageData and toggled by the ihrab menu item, which then refreshes the page.
     */
    protected boolean ihrab = true;
    protected BooksAnalyzer readerHelper;
    PagerAdapter pagerAdapter;
    /**
     * Bundle handed over by onRestoreInstanceState for the next onResume to pass to openBook, then
     * cleared.
     */
    private Bundle localState = null;
    /**
     * 1 shows the navigation bar, 0 hides it; saved and restored with the instance state.
     */
    protected int showNavigationCtrls = 1;
    String pageContent ="";
    Tools tools = new Tools();
    private ProgressDialog progressDialog;

    /**
     * Returns the view stored for the position, or, when none is stored at that key, the one
     * stored at the key currentPage.
     */
    public View getViewAtPosition(int position) {
        if (instantiatedViewsSparsedArray.get(position) != null)
            return (View) instantiatedViewsSparsedArray.get(position);
        else
            return (View) instantiatedViewsSparsedArray.get(currentPage);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Apply the theme before setting content view
        ThemeUtil.setupThemeActivity(this,getWindow(),false);

        instantiatedViewsSparsedArray = new SparseArray();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before the final updatePage, which needs the totalPages and currentPage set here; a
        // non-null savedInstanceState overrides the page from the Intent.
        openBook(getIntent(), savedInstanceState);
        setContentView(R.layout.activity_book_viewer);

        initViewer();

        //Set page no count
        pageNoView = findViewById(R.id.button_pagenav_go);
        pageNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserPage();
            }
        });

        //set pageradapter to view pager

        viewPager = findViewById(R.id.pager_book);
        PagerAdapter pagerAdapter = getAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Pads the pager by the theme's action bar height so page content starts below the bar;
        // with clipping off, pages still draw into that padding while scrolling.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            viewPager.setPadding(0, actionBarHeight,0,0);
        viewPager.setClipToPadding(false);
        Tools.setSystemBarColor(this);
        // The title is built as HTML so the book name shows in a fixed gold colour.
        String sbHtml = "<font color='#d1a93f' size='0.1'>" + book.getName() + "</font>";
        getSupportActionBar().setTitle(Html.fromHtml(sbHtml));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        updatePage();
    }

    protected void updatePage() {
            // a position of -1 means totalPages is stale; take the child's page count
            int position = getPositionFromPage(currentPage);
            if (position == -1) {
                totalPages = totalPagesFromchild;
                position = getPositionFromPage(currentPage);
            }
            // Notifying first makes the pager re-query the adapter, for example after totalPages
            // or ihrab changed, before the item is selected.
            viewPager.getAdapter().notifyDataSetChanged();
            try {
                viewPager.setCurrentItem(position);
                pageNoView.setText(currentPage + "");

            } catch (Exception ex) {

            }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the Intent lets the next onResume open the book and page that this Intent
        // carries.
        setIntent(intent);
        showNavigation(showNavigationCtrls);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViewer();
        openBook(getIntent(), localState);
        // A restored state gives the page once; later resumes take the page onPause stored.
        localState = null;
        updatePage();
        showNavigation(showNavigationCtrls);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored in the Intent so that onResume, which reopens the book from the Intent, returns
        // to this page.
        getIntent().putExtra(Constants.CURRENT_PAGE, currentPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step with swipes; with 100 pages, position 0 becomes page 100.
        currentPage = getPageFromPosition(position);
        pageNoView.setText(currentPage + "");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_book, menu);

        // Removes the switch action when the current viewer already matches the book:
        // UnicodeViewerActivity with getMJBT() 1, or PDFViewerActivity with getMJBT() 2.
        if ((this instanceof UnicodeViewerActivity && this.book.getMJBT() == 1) || (this instanceof PDFViewerActivity && this.book.getMJBT() == 2))
            menu.removeItem(R.id.action_switch);
        updatePage();
        showNavigation(showNavigationCtrls);
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
        return super.onCreateOptionsMenu(menu);
    }

    protected abstract void initViewer();

    public abstract PagerAdapter getAdapter();

    /**
     * Pages are laid out in reverse: with totalPages 100, position 99 is page 1 and position 0 is
     * page 100, so moving forward means lower positions.
     */
    protected int getPageFromPosition(int position) {

            return totalPages - position;

    }

    /**
     * Same reverse mapping, shifted by the first page number the reader reports; with totalPages
     * 100 and first number 5, position 0 gives 104.
     */
    protected int getShamilaPageFromPosition(int position) {

            return totalPages - position + readerHelper.getFirstPageNumberShamila() - 1;

    }

    /**
     * Inverse of getPageFromPosition; page totalPages+1 gives -1, which updatePage treats as a
     * stale totalPages.
     */
    protected int getPositionFromPage(int pageNumber) {
            return totalPages - pageNumber;

    }

    /**
     * Inverse of getShamilaPageFromPosition; with totalPages 100 and first number 5, page 104
     * gives position 0.
     */
    protected int getShamilaPositionFromPage(int pageNumber) {

            return totalPages - pageNumber + readerHelper.getFirstPageNumberShamila() - 1;

    }

    /**
     * Handles the navigation bar buttons by id; the go button does nothing here because
     * pageNoView's own click listener opens the page dialog.
     */
    public void navButtonClick(View view) {
        if (view.getId() == R.id.button_pagenav_first) {
            currentPage = 1;
            updatePage();
        } else if (view.getId() == R.id.button_pagenav_go) {
        } else if (view.getId() == R.id.button_pagenav_last) {
            currentPage = totalPages;
            updatePage();
        } else if (view.getId() == R.id.button_pagenav_next) {
            // Next and previous stay within 1..totalPages and show a toast at either end instead
            // of wrapping.
            if (currentPage < totalPages) {
                currentPage++;
                updatePage();
            } else
                Toast.makeText(this, "آپ پہلے ہی آخری صفحہ پہ ہیں", Toast.LENGTH_LONG).show();
        } else if (view.getId() == R.id.button_pagenav_prev) {
            if (currentPage > 1) {
                currentPage--;
                updatePage();
            } else
                Toast.makeText(this, "آپ پہلے ہی اول صفحہ پہ ہیں", Toast.LENGTH_LONG).show();
        } else if (view.getId() == R.id.button_pagenav_share) {
            // Captures the current page's view as a bitmap and shares it with the citation text;
            // nothing is shared when no bitmap is produced.
            Bitmap bitmap = Tools.getBitmapByView(getViewAtPosition(getPositionFromPage(currentPage)));
            if (bitmap != null) {
                Tools.shareBitMap(bitmap, this, getExtraText());
            }

        }
    }

    /**
     * Builds a bracketed citation of author, book name, volume and current page, followed by an
     * app name line and a store listing address built from the package name.
     */
    public String getExtraText() {
        String authorName = book.getAuthorName();
        String bookName = book.getName();
        int bookVol = book.getVersion();
        int bookPage = currentPage;
        String playStore = "http://play.google.com/store/apps/details?id=" + getPackageName();

        return "[" + authorName + "، " + bookName + "، جلد " + bookVol + " ص " + bookPage + "]" + "\n" + "مکتبہ اسلام" + "\n" + playStore;
    }

    protected void setUserPage() {

        // Asks for a page number in a numeric field prefilled with currentPage; the prompt shows
        // the allowed range.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Dialog_Theme);

        alert.setMessage("صفحہ نمبر درج کریں [1-" + totalPages + "]");


        final EditText editText = new EditText(this);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(currentPage + "");
        alert.setView(editText);

        alert.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Accepts only 1..totalPages; with 300 pages, 0 or 301 shows the invalid page
                    // toast, as does empty or non-numeric text through NumberFormatException.
                    int userNo = Integer.parseInt(editText.getText().toString());
                    if (userNo > 0 && userNo <= totalPages) {

                        currentPage = userNo;
                        updatePage();

                    } else
                        Toast.makeText(BaseViewerActivity.this, "غلط صفحہ نمبر", Toast.LENGTH_LONG).show();
                } catch (NumberFormatException ex) {
                    Toast.makeText(BaseViewerActivity.this, "غلط صفحہ نمبر", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton("نہیں", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alert.create();
        // The dialog buttons exist only once it is shown, so the Urdu typeface is applied in the
        // show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Typeface typeface = MaktabaUtils.getUrduFont(getApplicationContext());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);

            }
        });

        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_exit_book) {
            closeBook();
        } else if (id == R.id.action_goto) {
            setUserPage();
        } else if (id == R.id.action_navigation_show) {

            // Flips between 1 and 0 and applies the new state to the navigation layout at once.
            showNavigationCtrls = showNavigationCtrls == 1 ? 0 : 1;
            showNavigation(showNavigationCtrls);

        } else if (id == R.id.action_switch) {
            swithViewer();
        } else if (id == R.id.action_toc) {
            showTOC();
        } else if (id == R.id.action_search) {
            search();
        } else if(id == R.id.action_ihrab){
            // Flips the flag passed to getBookPageData and redraws the page with it.
            ihrab =!ihrab;
            updatePage();
        }
        else if (id == R.id.action_info) {
            showBookInfo();
        } else if (id == R.id.action_fav) {
            addFavourite();
        }
        else if (id == R.id.action_ai) {
            StringBuilder result = new StringBuilder();
            try {
                // collect the text of the current page and up to 24 pages before it
                for (int i = currentPage; i > currentPage - 25; i--) {
                    // A page that fails to load is logged and skipped, so the summary gets
                    // whichever pages were read.
                    try {
                        result.append(readerHelper.getBookPageData(i, ihrab));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Receives the joined page text, which is empty if no page loaded.
            tools.showSummary(result.toString(),this);
        }

        // Every item still reaches the superclass handler, whether or not it was handled above.
        return super.onOptionsItemSelected(item);
    }





        public void addFavourite () {
            MaktabaUtils.showBookMarkDialog(this, currentPage, book.getMJBN());
        }

        protected void showBookInfo () {
            MaktabaUtils.showBookInfoDialog(this, book);

        }

        protected void swithViewer () {
            // This activity finishes only when the other viewer was started, so a failed switch
            // leaves the reader open at the same page.
            boolean startNewActivity = false;
            if (this instanceof PDFViewerActivity) {
                startNewActivity = MaktabaUtils.openUnicodeAcitivty(this, book, currentPage, searchOptions);
            } else {
                startNewActivity = MaktabaUtils.openPDFActivity(this, book, currentPage);
            }
            if (startNewActivity)
                finish();
        }


        /**
         * 1 shows the navigation layout; any other value removes it from the layout with GONE.
         */
        protected void showNavigation ( int show){
            LinearLayout navCtrlslayout = findViewById(R.id.layout_navigation);

            if (show == 1) {
                navCtrlslayout.setVisibility(View.VISIBLE);
            } else {
                navCtrlslayout.setVisibility(View.GONE);
            }
        }

        protected void search () {
            MaktabaUtils.showSearchDialog(this, book);
        }

        protected void showTOC () {
            Intent intent = new Intent(this, TOCActivity.class);
            // Brings an existing TOCActivity forward instead of stacking a new one; the book goes
            // both as an extra and through the static Constants.CurrentBook, and BASE_VIEWER tells
            // it which viewer called.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Constants.BOOK, book);
            Constants.CurrentBook = book;
            if (this instanceof PDFViewerActivity)
                intent.putExtra(Constants.BASE_VIEWER, Constants.PDF_VIEW);
            else
                intent.putExtra(Constants.BASE_VIEWER, Constants.UNICODE_VIEWER);

            startActivity(intent);
        }

        private void closeBook () {

            // The current page is saved into the book before it is recorded as recent, so the page
            // is stored with it.
            book.setPageNo(currentPage);
            DatabaseHelper helperForServer = DatabaseHelper.getInstance(getApplicationContext());
            helperForServer.addRecentBook(book);
            finish();
            // A table of contents screen left open by showTOC is finished too, and its static
            // reference is cleared.
            if (TOCActivity.activity != null) {
                TOCActivity.activity.finish();
                TOCActivity.activity = null;
            }

        }

        /**
         * Runs 500 ms after a first back press: if no second press came, it shows the press-twice
         * hint; in every case it resets the state to 0.
         */
        class ExitHintRunner implements Runnable {
            @Override
            public void run() {
                if (doubleBackToExitPressedOnce == 1)
                    Toast.makeText(BaseViewerActivity.this, "کتاب بند کرنے کے لئے بٹن دو دفعہ دبائیں!", Toast.LENGTH_LONG).show();
                doubleBackToExitPressedOnce = 0;
            }
        }

        @Override
        public void onBackPressed() {
            // A second press within 500 ms of the first closes the book; setting 2 keeps the
            // pending ExitHintRunner from showing its hint.
            if (doubleBackToExitPressedOnce == 1) {
                // perform normal flow
                super.onBackPressed();
                closeBook();
                doubleBackToExitPressedOnce = 2;//signifies normal processing done(super.onBackPressed and closeBook)
                return;
            }
            doubleBackToExitPressedOnce = 1;//first time will show message and don't finish the activity
            Handler handler = new Handler();
            handler.postDelayed(new ExitHintRunner(), 500);

        }

        protected void openBook (Intent intent, Bundle savedInstanceState){
            // The Book extra is needed; the search options and page extras are optional and leave
            // their fields unchanged when absent.
            book = (Book) intent.getSerializableExtra(Constants.BOOK);
            if (intent.getSerializableExtra(Constants.SEARCH_OPTIONS) != null) {
                searchOptions = (SearchOptions) intent.getSerializableExtra(Constants.SEARCH_OPTIONS);
            }

            if (intent.getSerializableExtra(Constants.CURRENT_PAGE) != null) {
                currentPage = (Integer) getIntent().getSerializableExtra(Constants.CURRENT_PAGE);

            }

            //restore current page no from saved instance state

            if (savedInstanceState != null) {
                // A restored Bundle overrides the page from the Intent; this happens only in
                // onCreate or in the first onResume after a restore.
                currentPage = savedInstanceState.getInt(Constants.CURRENT_PAGE);
                showNavigationCtrls = savedInstanceState.getInt(Constants.SHOW_NAV_CTRLS);
            }


            // The reader opened by an earlier call is closed before it is replaced.
            if (readerHelper != null) {
                readerHelper.close();
            }
            // With unicode_extra the reader opens the book's getPdf() file and counts pages from
            // its first page number, so a count of 120 with first number 5 gives totalPages 115;
            // otherwise it opens the file found by the book's MJBN and uses the plain page count.
            if (intent.hasExtra("unicode_extra")) {
                readerHelper = new BooksAnalyzer(getApplicationContext(), book.getPdf(), 4);
                int shamilaNoFirst = readerHelper.getFirstPageNumberShamila();
                totalPages = readerHelper.getPageCountShamila() - shamilaNoFirst;
            }
            else {
                readerHelper = new BooksAnalyzer(getApplicationContext(), MaktabaUtils.getBookFilePath(book.getMJBN()));
                totalPages = readerHelper.getPageCount();
            }

        }

        @Override
        protected void onDestroy () {
            super.onDestroy();

            // Releases the reader opened by the last openBook call.
            if (readerHelper != null) {
                readerHelper.close();
            }

        }

        @Override
        protected void onRestoreInstanceState (Bundle savedInstanceState){
            super.onRestoreInstanceState(savedInstanceState);
            // Kept until onResume, which runs after this and passes it to openBook.
            localState = savedInstanceState;

        }

        @Override
        public void onSaveInstanceState (Bundle savedState){
            super.onSaveInstanceState(savedState);
            // Read back by openBook, through localState or the onCreate Bundle.
            savedState.putInt(Constants.CURRENT_PAGE, currentPage);
            savedState.putInt(Constants.SHOW_NAV_CTRLS, showNavigationCtrls);
        }


    }
