/*
 * Base screen for reading a book page by page in a ViewPager, with paging buttons, a go-to-page
 * dialog, a table of contents, favourites, search, sharing and switching between viewers. openBook
 * reads the book, page and search options from the intent, opens a BooksAnalyzer and sets
 * totalPages; subclasses then supply the pager adapter through initViewer and getAdapter. Every
 * page change funnels into currentPage, and updatePage turns it into a pager position with the
 * reversed mapping totalPages - page. The current page is kept in the intent on pause and in the
 * saved state bundle, and openBook reads it back on each resume.
 */
package com.bellarel.bellarel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.bellarel.activities.BaseActivity;
import com.bellarel.bellarel.PDFViewerActivity;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.TOCActivity;
import com.bellarel.bellarel.UnicodeViewerActivity;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;

/**
 * Subclasses provide the adapter and viewer setup; this class owns the page state, the reader, the
 * menus and the lifecycle.
 */
public abstract class BaseViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, and never written in this class; updatePage copies it into totalPages when the
	 * current page falls one past the end.
	 */
	public static int totalPagesFromchild;
	protected Book book;
	protected SearchOptions searchOptions;
	/**
	 * One-based page number; the pager position is derived from it, never stored.
	 */
	protected int currentPage = 1;
	protected int totalPages;
	protected BooksAnalyzer readerHelper;
	protected TextView pageNoView;
	protected ViewPager viewPager;
	/**
	 * Views keyed by pager position, read by getViewAtPosition when sharing a page as an image.
	 */
	protected SparseArray instantiatedViewsSparsedArray;
	PagerAdapter pagerAdapter;
	/**
	 * 0 means idle, 1 means back was pressed once within the last 500 ms, and 2 means the book is
	 * closing.
	 */
	protected int doubleBackToExitPressedOnce = 0;
	protected boolean ihrab = true;
	private Bundle localState = null;
	/**
	 * 1 shows the navigation bar and any other value hides it; it is saved and restored with the
	 * instance state.
	 */
	protected int showNavigationCtrls = 1;

	/**
	 * Falls back to the entry stored under the currentPage key when no view is stored for the
	 * position, and returns null if neither exists.
	 */
	public View getViewAtPosition(int position) {

		if (instantiatedViewsSparsedArray.get(position) != null) {
			return (View) instantiatedViewsSparsedArray.get(position);
		} else {
			return (View) instantiatedViewsSparsedArray.get(currentPage);
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		ThemeUtil.setupThemeActivity(this, getWindow(), false);
		instantiatedViewsSparsedArray = new SparseArray();

		// Full screen
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Runs before the layout and initViewer so that book, totalPages and readerHelper are
		// ready when the adapter is built.
		openBook(getIntent(), savedInstanceState);

		this.setContentView(R.layout.activity_book_viewer);
		this.initViewer();

		pageNoView = this.findViewById(R.id.button_pagenav_go);
		pageNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserPage();

			}
		});

		viewPager = this.findViewById(R.id.pager_book);

		PagerAdapter adapter = getAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		Tools.setSystemBarColor(this);
		String bookTitle = "<font color='#d1a93f' size='0.1'>"
				+ book.getName()
				+ "</font>";
		getSupportActionBar().setTitle(Html.fromHtml(bookTitle));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Needs viewPager and pageNoView, so it must stay after both are looked up.
		updatePage();

	}

	/**
	 * With the mapping position = totalPages - page, a currentPage of totalPages + 1 gives -1;
	 * totalPages is then refreshed and the position is computed again.
	 */
	protected void updatePage() {
		int lastViewPagerPosition = getPositionFromPage(currentPage);
		if( lastViewPagerPosition == -1){
			totalPages = totalPagesFromchild;
			lastViewPagerPosition = getPositionFromPage(currentPage);		
			
		}
		// The adapter is told to refresh before the item is selected, so a changed page count or
		// ihrab flag is applied first.
		viewPager.getAdapter().notifyDataSetChanged();
		try {
			viewPager.setCurrentItem(lastViewPagerPosition); // total pages minus pos
			pageNoView.setText(currentPage + "");
		} catch (Exception e) {
			// Ignored
		}

	}

	public abstract PagerAdapter getAdapter();

	protected abstract void initViewer();

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		this.setIntent(intent);

		showNavigation(showNavigationCtrls);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the viewer and reopens the book on each resume; openBook closes the previous
		// reader before making a new one.
		initViewer();
		// localState is set only by onRestoreInstanceState and serves one resume; while it is
		// null, the page comes from the intent.
		openBook(getIntent(), localState);
		localState = null;
		updatePage();
		showNavigation(showNavigationCtrls);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Storing the page in the intent lets the openBook call in onResume return to it.
		getIntent().putExtra(Constants.CURRENT_PAGE, currentPage);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// With 300 pages, position 0 gives page 300 and position 299 gives page 1.
		currentPage = getPageFromPosition(position);
		pageNoView.setText("" + currentPage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_book, menu);
		// Evaluated as (Lollipop or later and the viewer type matches MJBT) or older than
		// Lollipop; the switch item is dropped when a Unicode viewer has MJBT 1, a PDF viewer has
		// MJBT 2, or the platform predates Lollipop.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

				&& ((this instanceof UnicodeViewerActivity && book
						.getMJBT() == 1) || (this instanceof PDFViewerActivity && book
						.getMJBT() == 2)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			menu.removeItem(R.id.action_switch);
		}
		updatePage();	
		showNavigation(showNavigationCtrls);		
		MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
		return super.onCreateOptionsMenu(menu);

	}

	protected int getPageFromPosition(int position) {
		return totalPages - position;
	}

	/**
	 * Adds the Shamila first page offset; with 100 pages and a first page of 5, position 0 gives
	 * 104.
	 */
	protected int getShamilaPageFromPosition(int position) {
		return totalPages - position
				+ readerHelper.getFirstPageNumberShamila() - 1;
	}

	/**
	 * The inverse of getPageFromPosition; page 1 of 300 maps to position 299 and the last page
	 * maps to 0.
	 */
	protected int getPositionFromPage(int page) {
		return totalPages - page;
	}

	protected int getShamilaPositionFromPage(int page) {
		return totalPages - page + readerHelper.getFirstPageNumberShamila()
				- 1;
	}

	public void navButtonClick(View view) {
		Context context = this;
		switch (view.getId()) {

		case R.id.button_pagenav_prev:
			// Moving stops at page 1 and at totalPages, with a toast at either edge in place of a
			// change.
			if (currentPage > 1) {
				currentPage--;

				updatePage();
			} else {
				Toast toast = Toast.makeText(context, "آپ پہلے ہی اول صفحہ پہ ہیں",
						Toast.LENGTH_LONG);
				toast.show();
			}

			break;
		case R.id.button_pagenav_next:
			if (currentPage < totalPages) {
				currentPage++;

				updatePage();

			} else {
				Toast toast = Toast.makeText(context, "آپ پہلے ہی آخری صفحہ پہ ہیں",
						Toast.LENGTH_LONG);
				toast.show();
			}

			break;

		case R.id.button_pagenav_first:
			currentPage = 1;
			updatePage();
			break;
		case R.id.button_pagenav_last:
			currentPage = totalPages;
			updatePage();
			break;
		case R.id.button_pagenav_share:
			// Captures the view of the current page as a bitmap and shares it with the citation
			// text; nothing happens when no bitmap is produced.
			Bitmap bitmap = Tools.getBitmapByView(getViewAtPosition(getPositionFromPage(currentPage)));

			if (null != bitmap) {
				Tools.shareBitMap(bitmap, this, getExtraText());
			}
			break;
		}
	}

	/**
	 * Builds a bracketed citation of author, book name, volume and current page, followed by an
	 * app store link built from the package name.
	 */
	public String getExtraText() {
		String authorName = book.getAuthorName();
		String bookName = book.getName();
		int bookVol = book.getVersion();
		int bookPage = currentPage;
		String applink = "http://play.google.com/store/apps/details?id="
				+ this.getPackageName();
		return "[" + authorName + "، " + bookName + "، جلد " + +bookVol + " ص " + bookPage
				+ "]\nمکتبہ اسلام\n" + applink;
	}

	protected void setUserPage() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.Dialog_Theme);

		alert.setMessage("صفحہ نمبر درج کریں" + " [1-" + totalPages + "]");

		// Set an EditText view to get user input
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText(currentPage + "");

		alert.setView(editText);

		alert.setPositiveButton(R.string.action_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							int page = Integer.parseInt(editText.getText()
									.toString());
							// Only values from 1 to totalPages are applied; empty or non-numeric
							// text throws NumberFormatException and shows the same toast as an
							// out-of-range number.
							if (page > 0 && page <= totalPages) {
								currentPage = page;
								updatePage();
							} else {
								Context context = BaseViewerActivity.this;
								Toast toast = Toast.makeText(context,
										"غلط صفحہ نمبر", Toast.LENGTH_LONG);
								toast.show();
							}
						} catch (NumberFormatException e) {
							Context context = BaseViewerActivity.this;
							Toast toast = Toast.makeText(context,
									"غلط صفحہ نمبر", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});

		alert.setNegativeButton("نہیں",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		
		//create and display it
		final AlertDialog create =  alert.create();
		// The dialog buttons exist only once it is shown, so the Urdu font is set in the show
		// listener.
		create.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialogInterface) {
		    	Typeface typeface = MaktabaUtils.getUrduFont(BaseViewerActivity.this.getApplicationContext());	            
		    	create.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
		    	create.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
		    }
		});
		create.show();
	
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_search:
			search();
			break;
		case R.id.action_goto:
			this.setUserPage();
			break;
		case R.id.action_switch:
			this.swithViewer();
			break;
		case R.id.action_navigation_show:

			// Toggles between 1 and 0 and applies the change at once.
			this.showNavigationCtrls = showNavigationCtrls == 1 ? 0 : 1;

			this.showNavigation(showNavigationCtrls);
			break;
		case R.id.action_toc:

			showTOC();
			break;

		case R.id.action_fav:
			addFavourite();
			break;

		case R.id.action_exit_book:
			closeBook();
			break;
		case R.id.action_info:
			showBookInfo();
			break;
		case R.id.action_ihrab:
			ihrab = !ihrab;
			// updatePage refreshes the adapter so the pages can be rendered again with the new
			// ihrab value.
			updatePage();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void addFavourite() {
		MaktabaUtils.showBookMarkDialog(this,  currentPage,book.getMJBN());
	}

	protected void showBookInfo() {
		MaktabaUtils.showBookInfoDialog(this, book);
	}

	protected void swithViewer() {
		boolean success;
		if (this instanceof PDFViewerActivity) {

			success = MaktabaUtils.openUnicodeAcitivty(this, book, currentPage,
					searchOptions);
		} else {
			success = MaktabaUtils.openPDFActivity(this, book, currentPage);
		}
		// The current viewer closes only when the other one opened, so a failed switch leaves the
		// reader where it was.
		if (success) {
			this.finish();
		}
	}

	protected void showNavigation(int showNavigation) {

		LinearLayout navigationBar = this
				.findViewById(R.id.layout_navigation);
		if (showNavigation == 1) {
			navigationBar.setVisibility(View.VISIBLE);
		} else {
			navigationBar.setVisibility(View.GONE);
		}
	}

	protected void search() {
		MaktabaUtils.showSearchDialog(this, book);
	}

	protected void showTOC() {

		Intent activityIntent = new Intent(this, TOCActivity.class);
		// Brings an existing table of contents screen to the front in place of stacking a new one;
		// the book also goes into the shared static field.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activityIntent.putExtra(Constants.BOOK, book);
		Constants.CurrentBook = book;
		if (this instanceof PDFViewerActivity) {
			activityIntent.putExtra(Constants.BASE_VIEWER, Constants.PDF_VIEW);
		} else {
			activityIntent.putExtra(Constants.BASE_VIEWER,
					Constants.UNICODE_VIEWER);
		}
		this.startActivity(activityIntent);
	}

	/**
	 * Records the current page on the book before adding it to the recent list, then finishes this
	 * screen and any table of contents screen still held.
	 */
	private void closeBook() {
		book.setPageNo(currentPage);
		
		Constants.db.addRecentBook(book);
		finish();
		if (TOCActivity.activity != null) {
			TOCActivity.activity.finish();
			TOCActivity.activity = null;
		}

	}

	class ExitHintRunnable implements Runnable {

		@Override
		public void run() {
			// Runs 500 ms after the first press; the hint shows only if no second press came in
			// that time, and the state always returns to 0.
			if (doubleBackToExitPressedOnce == 1) {
				Toast.makeText(BaseViewerActivity.this,
						"کتاب بند کرنے کے لئے بٹن دو دفعہ دبائیں!",
						Toast.LENGTH_LONG).show();
			}
			doubleBackToExitPressedOnce = 0;
		}
	}

	@Override
	public void onBackPressed() {
		// A second press within 500 ms closes the book; setting 2 keeps the pending runnable from
		// showing the hint.
		if (doubleBackToExitPressedOnce == 1) {
			super.onBackPressed();
			closeBook();
			doubleBackToExitPressedOnce = 2;
			return;
		}
		doubleBackToExitPressedOnce = 1;
		Handler handler = new Handler();
		handler.postDelayed(new ExitHintRunnable(), 500);
	}

	/**
	 * Reading intent and setup reader from which book can be loaded.
	 */
	protected void openBook(Intent intent, Bundle savedInstanceState) {

		book = (Book) intent.getSerializableExtra(Constants.BOOK);

		if (intent.getSerializableExtra(Constants.SEARCH_OPTIONS) != null) {
			searchOptions = (SearchOptions) intent
					.getSerializableExtra(Constants.SEARCH_OPTIONS);
		}

		// The page comes from the intent first and is overridden by the saved state bundle when
		// one is given.
		if (intent.getSerializableExtra(Constants.CURRENT_PAGE) != null) {
			currentPage = ((Integer) getIntent().getSerializableExtra(
					Constants.CURRENT_PAGE)).intValue();
		}
		if (savedInstanceState != null) {
			currentPage = savedInstanceState
					.getInt(Constants.CURRENT_PAGE);
			showNavigationCtrls = savedInstanceState
					.getInt(Constants.SHOW_NAV_CTRLS);
		}
		// The reader opened by an earlier call is closed before it is replaced.
		if (readerHelper != null) {
			readerHelper.close();
		}
		// For Shamila numbering the page count excludes the first page number; with a count of 120
		// and a first page of 3, totalPages is 117.
		if (intent.hasExtra("unicode_extra")) { 
			// Shamila Number Logic
			readerHelper = new BooksAnalyzer(getApplicationContext(), book.getPdf(),
					4);
			totalPages = readerHelper.getPageCountShamila() - readerHelper.getFirstPageNumberShamila();
		} else {
			readerHelper = new BooksAnalyzer(getApplicationContext(),
					MaktabaUtils.getBookFilePath(book.getMJBN()));
			totalPages = readerHelper.getPageCount();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the reader that the last openBook call opened.
		if (readerHelper != null) {
			readerHelper.close();
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for the next onResume, which passes it to openBook once and then clears it.
		localState = savedInstanceState;
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys are the ones openBook reads back from the restored bundle.
		savedInstanceState.putInt(Constants.CURRENT_PAGE, currentPage);
		savedInstanceState.putInt(Constants.SHOW_NAV_CTRLS,
				showNavigationCtrls);
	}

}
