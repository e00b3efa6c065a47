/*
 * Runs a full-text search over the books and categories chosen in the static SearchOptions and
 * shows the hits in a list as they arrive. onCreate binds the adapter to the results list of the
 * SearchResultHolder singleton and starts a SearchOperation only when the saved status is
 * NOT_STARTED, so a recreated activity reuses the holder's results instead of searching again. The
 * background task expands categories into books, scans each book file with BooksAnalyzer, and
 * posts summary rows, hits, progress text and messages to the UI thread. While the task runs the
 * orientation is locked, and Back asks before cancelling; leaving through Back or the stop dialog
 * clears the shared results.
 */
package com.bellarel.bellarel.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.adapter.AdapterSearchKeyword;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchResult;
import com.bellarel.bellarel.model.SearchResultHolder;
import com.bellarel.bellarel.model.SearchStatus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListActivity extends BaseActivity {

	/**
	 * Static so the caller can set it before starting the activity; startSearch passes whatever is
	 * set at that moment, and a null value ends the task with no books searched.
	 */
	private static SearchOptions searchOptions;

	private SearchOperation searchOperation;

	private ListView listView;

	private AdapterSearchKeyword itemsAdapter;

	/**
	 * Number of books with at least one hit; it is incremented on the search thread and read by
	 * ShowProgress.
	 */
	private int foundBooks = 0;

	private float progress = 0;

	/**
	 * Saved across recreation so a restarted activity does not start a second search.
	 */
	private SearchStatus searchStatus = SearchStatus.NOT_STARTED;

	Toolbar toolbar;

	TextView resultsCount;

	View no_results;

	public static void setSearchOptions(SearchOptions searchOptions) {
		SearchResultListActivity.searchOptions = searchOptions;
	}

	private void initToolbar() {
		toolbar = findViewById(R.id.toolbar);
		resultsCount = toolbar.findViewById(R.id.title);
		resultsCount.setText("نتائج");
		ImageView btn_back = toolbar.findViewById(R.id.back_button);
		btn_back.setVisibility(View.GONE);
		Tools.setSystemBarColor(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setupThemeActivity(this, getWindow(), false);
		setContentView(R.layout.activity_search_result_collection);

		// Restoring the status keeps the NOT_STARTED branch below from clearing the results and
		// rerunning the search after recreation.
		if (savedInstanceState != null) {
			searchStatus = (SearchStatus) savedInstanceState
					.getSerializable(Constants.SEARCH_RUNNING);
		}

		itemsAdapter = new AdapterSearchKeyword(this, SearchResultHolder.getInstance().getResults());
		listView = findViewById(R.id.list_search_result_collection);
		listView.setAdapter(itemsAdapter);
		// The adapter itself handles row clicks.
		listView.setOnItemClickListener(itemsAdapter);

		no_results = findViewById(R.id.no_results);
		no_results.setVisibility(View.GONE);

		if (searchStatus == SearchStatus.NOT_STARTED) {
			// search for the first time
			SearchResultHolder.getInstance().clearResults();
			startSearch();
		}

		registerForContextMenu(listView);
		initToolbar();
	}

	private void startSearch() {
		// Orientation is locked in its current state for the duration of the search; search()
		// releases it to BEHIND when it finishes, and ConfirmStopListener sets it to SENSOR on
		// cancel. RUNNING, saved with the state, keeps a recreated activity from searching again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		searchStatus = SearchStatus.RUNNING;
		no_results.setVisibility(View.GONE);
		searchOperation = new SearchOperation();
		showProgressDialog("تلاش جاری ہے");
		searchOperation.execute(searchOptions);
	}

	@Override
	public void onBackPressed() {

		// With no task, or one that is no longer running, Back clears the shared results and
		// leaves; a running task instead gets a confirmation dialog.
		if (searchOperation == null
				|| searchOperation.getStatus() != AsyncTask.Status.RUNNING) {
			SearchResultHolder.getInstance().clearResults();
			super.onBackPressed();
			return;
		}

		// still searching
		stopSearch();
	}

	private void stopSearch() {
		final AlertDialog dlgConfirm = new AlertDialog.Builder(this, R.style.Dialog_Theme)
				.setMessage("کیا آپ جاری تلاش بند کرنا چاہتے ہیں؟")
				.setCancelable(false)
				.setPositiveButton("جی ہاں", new ConfirmStopListener())
				.setNegativeButton("نہیں", null).create();

		/*
		 * Set font for button text using listener before show.
		 */
		dlgConfirm.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());
				dlgConfirm.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);
				dlgConfirm.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
			}
		});

		dlgConfirm.show();
	}

	private class ShowProgress implements Runnable {

		@Override
		public void run() {
			showProgress(progress, foundBooks);
		}

	}

	/**
	 * The holder contains one summary row per book with hits plus the hits themselves, so
	 * subtracting booksFound leaves the hit count: two books with 3 and 4 hits give 9 rows, and 9
	 * - 2 = 7.
	 */
	private void showProgress(float percentage, int booksFound) {
		int resultCount = SearchResultHolder.getInstance().getResults()
				.size();

		// The title is stored on the holder singleton as well as shown in the toolbar.
		SearchResultHolder
				.getInstance()
				.setTitle(
						booksFound
								+ " کتب میں " + (resultCount - booksFound) + " نتائج حاصل ہوئے");

		resultsCount.setText(SearchResultHolder.getInstance().getTitle());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Constants.SEARCH_RUNNING, searchStatus);
	}

	private class SearchOperation extends AsyncTask<SearchOptions, Integer, String> {

		private SearchOptions options;
		List<Book> bookList;

		@Override
		protected String doInBackground(SearchOptions... params) {
			// Only the first argument is used; null options or a null scope finish the task
			// without searching, hiding the progress dialog and releasing the orientation.
			options = params[0];
			bookList = new ArrayList<>();
			if (options == null || options.getSearchScope() == null) {
				hideProgressDialog();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
				return "";
			}

			for (LibraryItem item : options.getSearchScope()) {
				collectAllBooks(item);
			}

			search();
			return "";
		}

		/**
		 * Flattens one scope item into bookList: a Category is expanded through the database by
		 * its MICN, recursing into child categories, and a Book is added directly.
		 */
		private void collectAllBooks(LibraryItem libraryItem) {

			if (libraryItem instanceof Category) {
				List<LibraryItem> list = DatabaseHelper.getInstance(getApplicationContext())
						.getLibraryItems(((Category) libraryItem).getMICN());

				for (LibraryItem item : list) {
					if (item instanceof Category) {
						collectAllBooks(item);
					} else {
						bookList.add((Book) item);
					}
				}
			}

			if (libraryItem instanceof Book) {
				bookList.add((Book) libraryItem);
			}

		}

		private void search() {

			// Global counters are reset for each run; BOOKS_FOUND switches to 1 at the first book
			// with hits and decides whether the no-results view appears.
			Constants.BOOKS_FOUND = 0;
			int resultCounter = 0;
			Constants.searchUniqueResultsList.clear();
			for (int counter = 0; counter < bookList.size(); counter++) {
				Book book = bookList.get(counter);

				// Books without a local file are skipped entirely, so they advance neither the
				// progress, the result cap nor the cancel check.
				if (MaktabaUtils.getBookFile(book.getMJBN()) == null) {
					continue;
				}

				// The path is the configured books directory plus the book's MJBN and ".mjbz";
				// findInBook returns null when the analyzer throws.
				List<SearchResult> resultList = findInBook(
						Settings.getInstance(getApplicationContext()).getBooksDir()+"/" + book.getMJBN() + ".mjbz", book);


				if (resultList == null) {
					// Background thread toast message.
					runOnUiThread(new ErrorBooksNotFound());
				} else {

					// Hits are numbered continuously across books: if the first book yields 3 hits
					// they get 1 to 3, and the next book's 4 hits get 4 to 7.
					for (SearchResult result : resultList) {
						resultCounter++;
						result.setCounter(resultCounter);
					}



					if (resultList.size() > 0) {
						runOnUiThread(new SearchWithResults());
						// The summary row carries the book name and its hit count and is added
						// ahead of that book's hits.
						SearchResult summary = new SearchResult();
						summary.setBookName(book.getName());
						summary.setResultCount(resultList.size());
						summary.setSummary(true);

						Constants.BOOKS_FOUND = 1;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The additions run on the UI thread because the adapter's list is
								// the holder's list; the block is skipped when the list already
								// contains an equal summary.
								if (!SearchResultHolder
										.getInstance()
										.getResults()
										.contains(summary)) {
									SearchResultHolder
											.getInstance()
											.getResults()
											.add(summary);

									SearchResultHolder
											.getInstance()
											.addResults(resultList);
									itemsAdapter.notifyDataSetChanged();
								}
							}
						});
						foundBooks++;

					}

					// Progress is the share of bookList processed: after the 2nd of 8 books it is
					// 2 / 8 * 100 = 25.
					SearchResultListActivity.this.progress = (float) (counter + 1) / bookList.size() * 100;

					runOnUiThread(new ShowProgress());

					int maxSearchResults = Settings.getInstance(getApplicationContext()).getMaxResults();
					// The cap is checked only after a whole book's hits are added, so the total
					// can pass the limit: with a maximum of 5 and books with 3 and 4 hits, the
					// search stops at 7.
					if (resultCounter >= maxSearchResults) {
						runOnUiThread(new TooManyResults());
						break;
					}

					// Cancellation from ConfirmStopListener is noticed only between books.
					if (isCancelled()) {
						break;
					}

				}
			}

			// BOOKS_FOUND is still 0 when no book produced a hit, including when every book was
			// skipped or failed.
			if (Constants.BOOKS_FOUND == 0) {
				runOnUiThread(new SearchWithNoResults());
			}

			// Marking COMPLETE means a recreated activity shows the holder's results without
			// searching again.
			searchStatus = SearchStatus.COMPLETE;

			hideProgressDialog();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		}

		/**
		 * Any exception while opening or searching the book becomes null, which search() reports
		 * with a toast before it moves on to the next book.
		 */
		private List findInBook(String bookFilePath, Book book) {

			try {
				BooksAnalyzer analyzer = new BooksAnalyzer(
						getApplicationContext(), bookFilePath);
				return analyzer.searchInTheBook(options, book);
			} catch (Exception ex) {
				return null;
			}

		}

		class SearchWithResults implements Runnable {

			@Override
			public void run() {
				no_results.setVisibility(View.GONE);
			}

		}

		class SearchWithNoResults implements Runnable {

			@Override
			public void run() {

				hideProgressDialog();
				if (Constants.BOOKS_FOUND < 1) {

					no_results.setVisibility(View.VISIBLE);
				}

			}

		}


		class ErrorBooksNotFound implements Runnable {

			@Override
			public void run() {
				Toast.makeText(SearchResultListActivity.this,
						"فولڈر میں کچھ کتاب نہیں ملی",
						Toast.LENGTH_LONG).show();
			}

		}

		class TooManyResults implements Runnable {

			@Override
			public void run() {
				hideProgressDialog();
				Toast.makeText(SearchResultListActivity.this,
						"ترتیبات میں متعین تلاش کے نتائج کی حد تک تلاش مکمل ہوگئی",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	class ConfirmStopListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancelling with interruption stops the loop at its next between-book check; the
			// results are cleared and the activity finishes straight away.
			searchOperation.cancel(true);
			searchStatus = SearchStatus.COMPLETE;
			SearchResultHolder.getInstance().clearResults();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			finish();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		SearchResult searchResult = itemsAdapter.getItem(info.position);

		Book book = DatabaseHelper.getInstance(getApplicationContext())
				.findBookByMJBN(searchResult.getMJBN());

		// Rows whose MJBN is not found in the database get no menu items.
		if (book == null) {
			return;
		}

		// The menu is inflated only for books whose MJBT is not 1; its delete and search entries
		// are then hidden.
		if (book.getMJBT() != 1) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_search_result_pdf, menu);
		}


		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getItemId() == R.id.menu_action_delete || menu.getItem(i).getItemId() == R.id.menu_action_search) {
				menu.getItem(i).setVisible(false);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		SearchResult searchResult = itemsAdapter.getItem(menuInfo.position);

		// Summary rows are not acted on and go to the default handling.
		if (searchResult.isSummary()) {
			return super.onContextItemSelected(item);
		}

		Book book = DatabaseHelper.getInstance(getApplicationContext())
				.findBookByMJBN(searchResult.getMJBN());

		if (book == null) {
			return super.onContextItemSelected(item);
		}

		switch (item.getItemId()) {

			case R.id.menu_action_search:
				return super.onContextItemSelected(item);

			case R.id.menu_unicode_viewer:

				// open unicode book in new activity
				MaktabaUtils.openUnicodeAcitivty(SearchResultListActivity.this, book,
						searchResult.getPageNo(), searchResult.getSearchOptions());

				return true;

			case R.id.menu_pdf_viewer:
				return true;

		}
		return super.onContextItemSelected(item);

	}


}
