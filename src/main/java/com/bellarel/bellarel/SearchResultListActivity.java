/*
 * Runs a keyword search over a set of books in a background task and lists the hits.
 * setSearchOptions has to be called before the activity starts, because onCreate launches
 * SearchOperation with those static options when the saved status is NOT_STARTED. The task expands
 * every scope item into books, recursing through categories, and searches each book's file on
 * disk. For each book with hits it posts a summary row followed by that book's hits to the shared
 * SearchResultHolder on the UI thread, where the adapter reads them. The result limit,
 * cancellation and the status saved across recreation decide when the search stops and whether it
 * starts again.
 */
package com.bellarel.bellarel;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bellarel.bellarel.adapter.AdapterSearchKeyword;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchResult;
import com.bellarel.bellarel.model.SearchResultHolder;
import com.bellarel.bellarel.model.SearchStatus;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultListActivity extends BaseActivity {

    /**
     * Static so a caller can set it before the activity exists; every instance reads the same
     * value.
     */
    private static SearchOptions searchOptions;
    Toolbar toolbar;
    TextView resultsCount;
    View no_results;
    private AdapterSearchKeyword itemsAdapter;
    private SearchOperation searchOperation;
    private ListView listView;
    /**
     * Count of books with at least one hit; written on the background thread and read by
     * ProgressUpdateRunnable on the UI thread.
     */
    private int foundBooks = 0;
    /**
     * Percentage of bookList processed, from 0 to 100, updated after each searched book.
     */
    private float progress = 0;
    /**
     * Saved in onSaveInstanceState so that a recreated activity reuses the holder's results
     * instead of searching again.
     */
    private SearchStatus searchStatus = SearchStatus.NOT_STARTED;

    public static void setSearchOptions(SearchOptions searchOptions) {
        SearchResultListActivity.searchOptions = searchOptions;
    }

    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);

        resultsCount = toolbar.findViewById(R.id.title);
        resultsCount.setText("نتائج");

        ImageView back_button = toolbar.findViewById(R.id.back_button);
        back_button.setVisibility(View.GONE);

        Tools.setSystemBarColor(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_search_result_collection);

        // Any restored status other than NOT_STARTED skips the clearing and restart below.
        if (savedInstanceState != null) {
            searchStatus = (SearchStatus) savedInstanceState.getSerializable(Constants.SEARCH_RUNNING);
        }
        // The adapter wraps the holder's list, so rows added there appear after
        // notifyDataSetChanged.
        itemsAdapter = new AdapterSearchKeyword(this, SearchResultHolder.getInstance().getResults());
        listView = findViewById(R.id.list_search_result_collection);
        listView.setAdapter(itemsAdapter);
        // The adapter also handles item clicks.
        listView.setOnItemClickListener(itemsAdapter);
        no_results = findViewById(R.id.no_results);
        no_results.setVisibility(View.GONE);

        // Only a fresh start clears old results and launches the task.
        if (searchStatus == SearchStatus.NOT_STARTED) {
            SearchResultHolder.getInstance().clearResults();
            startSearch();
        }

        // The context menu is registered only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerForContextMenu(listView);
        }
        initToolbar();
    }

    private void startSearch() {
        // Orientation stays locked while the search runs; it is set to BEHIND when the task ends
        // and to SENSOR when the user stops it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        searchStatus = SearchStatus.RUNNING;
        no_results.setVisibility(View.GONE);
        searchOperation = new SearchOperation();
        showProgressDialog("تلاش جاری ہے");
        searchOperation.execute(searchOptions);
    }

    @Override
    public void onBackPressed() {
        // While the task runs, back asks whether to stop; otherwise the results are cleared and
        // the activity closes.
        if (searchOperation != null && searchOperation.getStatus() == AsyncTask.Status.RUNNING) {
            stopSearch();
        } else {
            SearchResultHolder.getInstance().clearResults();
            super.onBackPressed();
        }
    }

    private void stopSearch() {
        final AlertDialog dlgConfirm = new AlertDialog.Builder(this, R.style.Dialog_Theme)
                .setMessage("کیا آپ جاری تلاش بند کرنا چاہتے ہیں؟")
                .setCancelable(false)
                .setPositiveButton("جی ہاں", new StopSearchListener())
                .setNegativeButton("نہیں", null)
                .create();

        // The Urdu font is set on both buttons in onShow, because AlertDialog.getButton returns
        // the buttons only after the dialog is shown.
        dlgConfirm.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface font = MaktabaUtils.getUrduFont(SearchResultListActivity.this.getApplicationContext());
                Button dlgConfirmYes = dlgConfirm.getButton(AlertDialog.BUTTON_POSITIVE);
                dlgConfirmYes.setTypeface(font);
                Button dlgConfirmCan = dlgConfirm.getButton(AlertDialog.BUTTON_NEGATIVE);
                dlgConfirmCan.setTypeface(font);
            }
        });

        dlgConfirm.show();
    }

    /**
     * The holder's list has one summary row per book with hits, so totalResults - foundBooks is
     * the number of hits. Example: 3 books with 10 hits make 13 rows, and 13 - 3 gives 10, printed
     * as "10.0" because the value is a float.
     */
    private void showProgress(float prog, int foundBooks) {
        float totalResults = SearchResultHolder.getInstance().getResults().size();
        SearchResultHolder.getInstance().setTitle(foundBooks + " کتب میں " + (totalResults - foundBooks) + " نتائج حاصل ہوئے");
        resultsCount.setText(SearchResultHolder.getInstance().getTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constants.SEARCH_RUNNING, searchStatus);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position indexes the adapter, which mirrors the holder's list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SearchResult searchResult = itemsAdapter.getItem(info.position);
        Book book = Constants.db.findBookByMJBN(searchResult.getMJBN());
        // Nothing is added unless the result's book is in the database; the PDF menu is added only
        // for books whose MJBT isn't 1, on Lollipop and newer.
        if (book != null) {

            if (book.getMJBT() != 1) {
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
                    getMenuInflater().inflate(R.menu.menu_search_result_pdf, menu);
                }
            }
            // The delete and search entries are hidden.
            for (int i=0;i<menu.size();i++) {
                if(menu.getItem(i).getItemId() == R.id.menu_action_delete ||menu.getItem(i).getItemId() == R.id.menu_action_search)
                    menu.getItem(i).setVisible(false);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SearchResult searchResult = itemsAdapter.getItem(info.position);
        // Summary rows, and results whose book is no longer found, go to the default handler.
        if (searchResult.isSummary()) {
            return super.onContextItemSelected(item);
        }
        Book book = Constants.db.findBookByMJBN(searchResult.getMJBN());
        if (book == null) {
            return super.onContextItemSelected(item);
        }

        switch (item.getItemId()) {

            case R.id.menu_unicode_viewer:
                // Opens the Unicode viewer at the hit's page, passing along the options the search
                // ran with.
                MaktabaUtils.openUnicodeAcitivty(this, book, searchResult.getPageNo(), searchResult.getSearchOptions());
                return true;

            // These two items are consumed without any action.
            case R.id.menu_action_search:
                return true;
            case R.id.menu_pdf_viewer:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Runs off the UI thread; view changes go through runOnUiThread, while status, counters and
     * progress are written directly from this thread.
     */
    private class SearchOperation extends AsyncTask<SearchOptions, Integer, String> {

        private SearchOptions options;
        List<Book>  bookList;

        @Override
        protected String doInBackground(SearchOptions... params) {
            // Only the first argument is used.
            options = params[0];

            bookList = new ArrayList<>();
            // Without options or a scope nothing is searched; the progress dialog is closed and
            // the orientation lock is released.
            if (options != null && options.getSearchScope() != null) {
                for (LibraryItem libraryItem : options.getSearchScope()) {
                    collectAllBooks(libraryItem);
                }

                search();
            } else {
                hideProgressDialog();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
            return "";
        }

        /**
         * A category's children come from getLibraryItems by its MICN; subcategories recurse and
         * every other child is cast to Book. A book reached through two scope items is added once
         * for each.
         */
        private void collectAllBooks(LibraryItem libraryItem) {

            if (libraryItem instanceof Category) {
                List<LibraryItem> children = Constants.db.getLibraryItems(((Category) libraryItem).getMICN());
                for (LibraryItem child : children) {
                    if (child instanceof Category) {
                        collectAllBooks(child);
                    } else {
                        bookList.add((Book) child);
                    }
                }
            }

            // A book placed directly in the scope is added as it is.
            if (libraryItem instanceof Book) {
                bookList.add((Book) libraryItem);
            }
        }

        private void search() {
            // The running count over all books numbers the hits across the whole search; for
            // example, 4 hits in the first book and 2 in the next get the numbers 1 to 4 and 5 to
            // 6.
            int resultCounter = 0;
            // BOOKS_FOUND acts as a flag: it is set to 1 by the first book with hits and checked
            // after the loop.
            Constants.BOOKS_FOUND = 0;
            Constants.searchUniqueResultsList.clear();
            for (int i = 0; i < bookList.size(); i++) {
                final Book book = bookList.get(i);

                // Books without a local file are skipped, so they don't update progress and don't
                // count toward the limit.
                if (MaktabaUtils.getBookFile(book.getMJBN()) != null) {
                    final String bookFileName = Settings.getInstance().getBooksDir() + "/" + String.valueOf(book.getMJBN()) + ".mjbz";

                    final List keywordResults = findInBook(bookFileName, book);
                    // A null list means the analyzer failed; a toast is shown and the loop
                    // continues.
                    if (keywordResults != null) {
                        Iterator<SearchResult> resultIterator = keywordResults.iterator(); // First count result for showing.
                        while (resultIterator.hasNext()) {
                            SearchResult searchResult = resultIterator.next();
                            resultCounter += 1;
                            searchResult.setCounter(resultCounter);
                        }
                        // Books with no hits add no rows.
                        if (keywordResults.size() > 0) {
                            runOnUiThread(new SearchWithResults());

                            // The summary row is added just before that book's hits.
                            final SearchResult summary = new SearchResult();
                            summary.setBookName(book.getName());
                            summary.setResultCount(keywordResults.size());
                            summary.setSummary(true);
                            Constants.BOOKS_FOUND = 1;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The summary and its hits are added only when no equal
                                    // summary is already in the list.
                                    if (!SearchResultHolder.getInstance().getResults().contains(summary)) {
                                        SearchResultHolder.getInstance().getResults().add(summary);
                                        SearchResultHolder.getInstance().addResults(keywordResults);
                                        itemsAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            foundBooks++;
                        }
                        // Example: after the 3rd of 4 books, (2 + 1) / 4 * 100 gives 75.
                        progress = (i + 1) / (float) bookList.size() * 100;
                        runOnUiThread(new ProgressUpdateRunnable());
                        // The limit is checked only after a whole book's hits are added, so the
                        // total can pass it; with a limit of 100, 95 hits followed by a book with
                        // 20 leaves 115.
                        if (resultCounter >= Settings.getInstance().getMaxResults()) {
                            runOnUiThread(new ResultLimitRunnable());
                            break;
                        }
                        // cancel(true) from StopSearchListener is noticed here, between books.
                        if (isCancelled()) {
                            break;
                        }
                    } else {
                        runOnUiThread(new ErrorBooksNotFound());
                    }
                }

            }

            // When no book had hits, the empty view is shown.
            if (Constants.BOOKS_FOUND == 0) { //No Book found
                runOnUiThread(new SearchWithNoResults());
            }

            // Marked COMPLETE whether the loop finished, hit the limit or was cancelled.
            searchStatus = SearchStatus.COMPLETE;
            hideProgressDialog();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }

        /**
         * Any exception while opening or searching the file returns null, which search() reports
         * as a book not found.
         */
        private List findInBook(String bookFileName, Book book) {
            List keywordResults = null;
            try {
                BooksAnalyzer analyzer = new BooksAnalyzer(getApplicationContext(), bookFileName);
                keywordResults = analyzer.searchInTheBook(options, book);
            } catch (Exception ignore) {
            }
            return keywordResults;
        }

        class SearchWithResults implements Runnable {
            public void run() {
                // Hides the empty view once a book with hits is found.
                no_results.setVisibility(View.GONE);
            }
        }

        class SearchWithNoResults implements Runnable {
            public void run() {
                hideProgressDialog();
                // The flag is checked again on the UI thread before the empty view is shown.
                if(Constants.BOOKS_FOUND < 1)
                    no_results.setVisibility(View.VISIBLE);
            }
        }

        class ErrorBooksNotFound implements Runnable {
            public void run() {
                Toast.makeText(SearchResultListActivity.this,"فولڈر میں کچھ کتاب نہیں ملی",Toast.LENGTH_LONG ).show();
            }
        }

        class ResultLimitRunnable implements Runnable {
            public void run() {
                // Closes the progress dialog and reports that the configured result limit was
                // reached.
                hideProgressDialog();
                Toast.makeText(SearchResultListActivity.this, "ترتیبات میں متعین تلاش کے نتائج کی حد تک تلاش مکمل ہوگئی", Toast.LENGTH_LONG).show();
            }
        }

        class ProgressUpdateRunnable implements Runnable {
            public void run() {
                // Shows the counts from the fields as they are when this runs on the UI thread.
                showProgress(progress, foundBooks);
            }
        }
    }

    class StopSearchListener implements DialogInterface.OnClickListener {

        /**
         * Cancels the task and marks the search COMPLETE so that a recreation won't restart it; it
         * then clears the results, releases the orientation and closes the activity.
         */
        public void onClick(DialogInterface dialog, int id) {
            searchOperation.cancel(true);
            searchStatus = SearchStatus.COMPLETE;
            SearchResultHolder.getInstance().clearResults();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            finish();
        }
    }
}
