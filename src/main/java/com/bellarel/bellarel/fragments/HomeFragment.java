/*
 * Runs the home screen. It inflates the layout, connects each tile and search control to an
 * activity or a dialog, and shows download progress that arrives as local broadcasts. When a
 * download finishes, downloadReceiver passes Constants.lastDownloadedBook to handleDownloadedFile,
 * which moves or unpacks the file and queues the book with the application. For a category search,
 * the chooser fills assigned_items and categoryHashMap, and the save button or the editor action
 * turns them into searchScope and a SearchOptions for SearchResultListActivity. The summary dialog
 * maps book names to MJBN numbers in AIBooksMap, then summarises either typed text or a page range
 * read through BooksAnalyzer.
 */
package com.bellarel.bellarel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bellarel.bellarel.BellaRelApplication;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.Utils.ApiClient;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.Utils.Helper;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;
import com.bellarel.bellarel.utils.Tools;
import com.bellarel.bellarel.Views.UrduRadioButton;
import com.bellarel.bellarel.Views.UrduTextView;
import com.bellarel.bellarel.activities.BooksActivity;
import com.bellarel.bellarel.activities.Category_Activity;
import com.bellarel.bellarel.activities.FavouriteBooksActivity;
import com.bellarel.bellarel.activities.MyLibrary_Activity;
import com.bellarel.bellarel.activities.RecentBooksActivity;
import com.bellarel.bellarel.activities.SearchResultListActivity;
import com.bellarel.bellarel.activities.WebReaderActivity;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
    /**
     * A new instance replaces this on every processBookSelection call, opened on the file path of
     * the chosen book's MJBN.
     */
    protected BooksAnalyzer readerHelper;
    View detail_search_books;
    View detail_search;
    View ai_summary;
    View my_library;
    View my_gallery;
    View recent_search;
    ImageButton bt_mic;
    ImageView logo;
    View parent_view;
    EditText et_search;
    UrduTextView title;
    View fav;
    View complaint;
    UrduTextView textViewBooks;
    /**
     * Cleared and refilled from the chosen categories' downloaded books each time a category
     * search is submitted from showDialog.
     */
    private ArrayList<LibraryItem> searchScope = new ArrayList<>();
    /**
     * Holds the category names picked in the multi-select list. Nothing in this class clears it,
     * so choices made in one opening of the search dialog are still there the next time it opens.
     */
    List<String> assigned_items = new ArrayList<>();
    /**
     * Maps a category name to its Category, filled each time the chooser opens. The search
     * handlers use it to turn a picked name back into a MICN. If two categories share a name, the
     * later one replaces the earlier.
     */
    HashMap<String, Category> categoryHashMap = new HashMap<>();
    private ProgressBar progressBar;
    private TextView bookNameText;
    // Progress -1 signals a failed download, 100 a finished one
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing progress extra defaults to 0, which falls into the in-progress branch and
            // shows the bar at zero.
            String bookName = intent.getStringExtra("book_name");
            int progress = intent.getIntExtra("progress", 0);
            // Broadcasts that arrive while the fragment has no activity are dropped. Every UI
            // change is posted with runOnUiThread so the views are touched on the main thread.
            if (getActivity() != null) {
                if (progress == -1) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(context, "ڈاؤن لوڈ ناکام ہوگئی: " + bookName, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        bookNameText.setVisibility(View.GONE);
                    });
                } else if (progress == 100) {
                    // The book handled here comes from Constants.lastDownloadedBook, not from the
                    // book_name extra, so it is whatever book was last stored in that static
                    // field.
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(context, "ڈاؤن لوڈ مکمل ہوگئی: " + bookName, Toast.LENGTH_SHORT).show();
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.INVISIBLE);
                        bookNameText.setVisibility(View.INVISIBLE);
                        handleDownloadedFile(Constants.lastDownloadedBook);
                    });
                } else {
                    // Any value other than -1 and 100 counts as partial progress and makes both
                    // views visible with the current value.
                    getActivity().runOnUiThread(() -> {
                        bookNameText.setText("ڈاؤن لوڈنگ : " + bookName);
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                        bookNameText.setVisibility(View.VISIBLE);
                    });
                }
            }
        }
    };

    /**
     * Plain factory; takes no arguments and puts nothing into a Bundle.
     */
    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Finishes a downloaded book in one of two ways, chosen by isAddBook(). Once its files are in
     * place the book is added to BellaRelApplication.queue, and addBook is called so the
     * application processes it. A null book, such as when no download has set Constants.lastDownloadedBook,
     * does nothing.
     */
    private void handleDownloadedFile(Book book) {
        if (book == null) {
            return;
        }
        if (book.isAddBook()) {
            // Expects an archive named after getPdf() in the first data root. For example, root
            // /data/a and pdf "x1" give /data/a/x1.zip, which Helper.unpackZip extracts.
            if (Helper.unpackZip(MaktabaUtils.getDataRootPaths(getContext()).get(0) + File.separator + book.getPdf() + ".zip", requireContext())) {
                BellaRelApplication.queue.add(book);
                BellaRelApplication.addBook(requireContext());
            }
        } else {
            // The MJBN number names the file. For example, root /data/a and MJBN 42 give
            // /data/a/42.mjbz, which is copied to 42.mjbz under Settings' books directory.
            String mjbnFilePath = MaktabaUtils.getDataRootPaths(getContext()).get(0) + File.separator + book.getMJBN() + ".mjbz";
            try {
                File mjbnFile = new File(mjbnFilePath);
                MaktabaUtils.copyFile(mjbnFile, new File(Settings.getInstance(getContext()).getBooksDir() + "/" + book.getMJBN() + ".mjbz"));
                // The source is deleted and the book queued only if copyFile returns without an
                // IOException. If the copy fails, the source stays in place and the stack trace is
                // printed.
                mjbnFile.delete();
                BellaRelApplication.queue.add(book);
                BellaRelApplication.addBook(requireContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the latest news asynchronously through ApiClient. On success the headline replaces
     * whatever title shows, including stored advert text. An error is only logged, so the title
     * keeps its earlier text.
     */
    public void update_any_news() {
        ApiClient.getLatestNews(requireContext(), new ApiClient.NewsCallback() {
            @Override
            public void onSuccess(String desc, String creationTime) {
                Log.d("NewsUpdate", "Latest News: " + desc + " (Created at: " + creationTime + ")");
                // title is assigned in initViews, which onCreateView calls before this request is
                // made.
                title.setText(desc);
            }

            @Override
            public void onError(String error) {
                Log.e("NewsUpdate", "Error: " + error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied to the host activity's window before the layout is inflated.
        ThemeUtil.setupThemeActivity(getActivity(), getActivity().getWindow(), false);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The progress views are found and hidden before the receiver is registered, because every
        // branch of downloadReceiver uses them.
        progressBar = root.findViewById(R.id.downloadProgressBar);
        bookNameText = root.findViewById(R.id.downloadBookName);
        progressBar.setVisibility(View.INVISIBLE);
        bookNameText.setVisibility(View.INVISIBLE);
        // Registers this instance with the application object.
        BellaRelApplication.getInstance().setHomeFragment(this);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_PROGRESS"));
        initViews(root);
        parent_view = root;
        // Stored advert text is shown at once. An empty stored value leaves the layout's own text,
        // and update_any_news may replace either one later.
        SharedPreferences pref = getActivity().getSharedPreferences("books_pref", Context.MODE_PRIVATE);
        String adv = pref.getString("SHARED_PREF_ADV", "");
        if (!adv.equalsIgnoreCase("")) {
            title.setText(adv);
        }
        update_any_news();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadReceiver);
    }

    /**
     * Does nothing when the activity has no focused view, because there is then no window token to
     * pass to the input method manager.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up the home screen's views and attaches their click and editor listeners. Most tiles
     * start an activity, passing a screen title under "p_maktaba_name" inside a Bundle stored as
     * the "data" extra.
     */
    public void initViews(View v) {
        et_search = v.findViewById(R.id.et_search);
        detail_search_books = v.findViewById(R.id.detail_search_books);
        detail_search = v.findViewById(R.id.detail_search);
        ai_summary = v.findViewById(R.id.ai_summary);
        my_library = v.findViewById(R.id.my_library);
        my_gallery = v.findViewById(R.id.my_gallery);
        recent_search = v.findViewById(R.id.recent_search);
        TextView textHint = v.findViewById(R.id.text);
        bt_mic = v.findViewById(R.id.bt_mic);
        logo = v.findViewById(R.id.logo);
        title = v.findViewById(R.id.title);
        // Selecting the title lets a marquee-ellipsized TextView scroll its text.
        title.setSelected(true);
        fav = v.findViewById(R.id.fav);
        complaint = v.findViewById(R.id.complaint);
        hideKeyboard();
        textViewBooks = v.findViewById(R.id.textViewBooks);
        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComplaintDialog();
            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FavouriteBooksActivity.class);
                Bundle b = new Bundle();
                b.putString("p_maktaba_name", "پسندیدہ");
                intent.putExtra("data", b);
                startActivity(intent);
            }
        });
        // Only the keyboard's search action is consumed. Other actions return false so the default
        // editor handling still runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction();
                    return true;
                }
                return false;
            }
        });
        // The mic button runs the same text search as the keyboard's search key; no voice input is
        // started here.
        bt_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                searchAction();
            }
        });
        detail_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // The category screen is opened with an empty Bundle.
                openAcitivty(b, Category_Activity.class);
            }
        });
        ai_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the summary dialog, which offers either typed text or a page range of a
                // studied book.
                showBookSelectionDialog();
            }
        });
        my_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyLibrary_Activity.class);
                Bundle b = new Bundle();
                b.putString("p_maktaba_name", "میری لائبریری");
                intent.putExtra("data", b);
                startActivity(intent);
            }
        });
        recent_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RecentBooksActivity.class);
                Bundle b = new Bundle();
                b.putString("p_maktaba_name", "حالیہ مطالعہ");
                intent.putExtra("data", b);
                startActivity(intent);
            }
        });
        my_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebReaderActivity.class);
                intent.putExtra("url", Constants.serverUrl("https://books.example/web_reader.php"));
                startActivity(intent);
            }
        });
        detail_search_books.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-screen category word-search dialog built in showDialog.
                showDialog();
            }
        });
    }

    /**
     * Returns the studied books from the database; showBookSelectionDialog lists the ones with an
     * empty pdf field.
     */
    private List<Book> readDB() {
        return DatabaseHelper.getInstance(requireContext()).getBooksStudied();
    }

    /**
     * Maps a displayed book name to its MJBN so the selected radio button's text can be turned
     * back into a book number. Entries added in earlier openings of the dialog remain.
     */
    HashMap<String, Integer> AIBooksMap = new HashMap<>();

    private void showBookSelectionDialog() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_book_selection);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        RadioGroup radioGroupOptions = dialog.findViewById(R.id.radioGroupOptions);
        EditText userInputText = dialog.findViewById(R.id.userInputText);
        LinearLayout bookSelectionLayout = dialog.findViewById(R.id.bookSelectionLayout);
        RadioGroup radioGroupBooks = dialog.findViewById(R.id.radioGroupBooks);
        EditText startPage = dialog.findViewById(R.id.startPage);
        EditText endPage = dialog.findViewById(R.id.endPage);
        TextView errorText = dialog.findViewById(R.id.errorText);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSelect = dialog.findViewById(R.id.btnSelect);
        List<Book> booksStudied = readDB();
        // Only books whose pdf field is empty get a radio button. For example, a studied book with
        // pdf "x1" is left out, while one with pdf "" is listed.
        for (Book book : booksStudied) {
            if (book.getPdf().equalsIgnoreCase("")) {
                RadioButton rb = new UrduRadioButton(requireContext());
                rb.setText(book.getName());
                // If two studied books share a name, the later one's MJBN overwrites the earlier
                // one's in the map.
                AIBooksMap.put(book.getName(), book.getMJBN());
                rb.setTextSize(16f);
                radioGroupBooks.addView(rb);
            }
        }
        // Choosing the text option shows the input box and hides the book picker; any other option
        // does the reverse.
        radioGroupOptions.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioEnterText) {
                userInputText.setVisibility(View.VISIBLE);
                bookSelectionLayout.setVisibility(View.GONE);
            } else {
                userInputText.setVisibility(View.GONE);
                bookSelectionLayout.setVisibility(View.VISIBLE);
            }
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnSelect.setOnClickListener(v -> {
            // Any state other than the text option being checked, including no option checked at
            // all, is handled as book selection.
            if (radioGroupOptions.getCheckedRadioButtonId() == R.id.radioEnterText) {
                String userText = userInputText.getText().toString();
                if (userText.isEmpty()) {
                    Toast.makeText(requireContext(), "براہ کرم اپنا مواد درج کریں!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    processUserText(userText);
                }
            } else {
                int selectedBookId = radioGroupBooks.getCheckedRadioButtonId();
                // RadioGroup reports -1 when no button is checked.
                if (selectedBookId == View.NO_ID) {
                    Toast.makeText(requireContext(), "براہ کرم ایک کتاب منتخب کریں!", Toast.LENGTH_SHORT).show();
                    return;
                }
                RadioButton selectedButton = dialog.findViewById(selectedBookId);
                // The selected button's text is used as the map key, and the Integer result is
                // unboxed into an int.
                int mjbn = AIBooksMap.get(selectedButton.getText().toString());
                String startPageInput = startPage.getText().toString();
                String endPageInput = endPage.getText().toString();
                if (startPageInput.isEmpty() || endPageInput.isEmpty()) {
                    errorText.setText("براہ کرم آغاز اور اختتام صفحہ درج کریں!");
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    try {
                        int start = Integer.parseInt(startPageInput);
                        int end = Integer.parseInt(endPageInput);
                        // The range is limited to a difference of 20. For example, start 5 and end
                        // 25 is accepted, while 5 and 26 gives 21 and is rejected. A negative
                        // difference passes here and is rejected later in processBookSelection.
                        if (end - start > 20) {
                            errorText.setText("زیادہ سے زیادہ فرق 20 صفحات کا ہو سکتا ہے!");
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            errorText.setVisibility(View.GONE);
                            dialog.dismiss();
                            processBookSelection(mjbn, start, end);
                        }
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "غلط صفحہ نمبر!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Back and outside touches cannot close the dialog, so it closes only through cancel or a
        // successful select.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    Tools tools = new Tools();

    private void processUserText(String userText) {
        // Hands the typed text to Tools.showSummary with the current context.
        tools.showSummary(userText, requireContext());
    }

    /**
     * Opens the book by its MJBN and joins the text of the requested pages into one string, which
     * it passes to Tools.showSummary. A failure while opening or counting pages is printed, and no
     * summary is shown.
     */
    private void processBookSelection(int mjbn, int startPage, int endPage) {
        readerHelper = new BooksAnalyzer(requireContext(), MaktabaUtils.getBookFilePath(mjbn));
        try {
            StringBuilder stringBuilder = new StringBuilder();
            int TotalPages = readerHelper.getPageCount();
            // Both page numbers must be no greater than the book's page count; otherwise a toast
            // is shown instead.
            if (!(endPage > TotalPages) && !(startPage > TotalPages)) {
                if (endPage < startPage) {
                    Toast.makeText(requireContext(), "غلط صفحہ نمبر! اختتام صفحہ، آغاز صفحہ سے بڑا ہونا چاہئے!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The end page is included. Start 5 and end 10 read pages 5 to 10, and start equal
                // to end reads that one page.
                for (int i = startPage; i <= endPage; i++) {
                    try {
                        stringBuilder.append(readerHelper.getBookPageData(i, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tools.showSummary(stringBuilder.toString(), requireContext());
            } else {
                Toast.makeText(requireContext(), "غلط صفحہ نمبر!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download_apk() {
        // Shows a message dialog with Urdu instructions for downloading and installing an APK.
        Helper.showMessage(getActivity(), "ڈاؤن لوڈ اور انسٹال کرنے کا طریقہ", "اے پی کے ڈاؤن لوڈ کریں اور پھر ڈاؤن لوڈ فولڈر پر جائیں، اے پی کے کھولیں اور ایپلیکیشن انسٹال کریں، یہ ایپلی کیشن مکتبہ اسلام ایپلی کیشن میں کتابیں درآمد کرنے میں مدد کرے گی۔\n", getActivity(), true);
    }

    /**
     * Builds the full-screen word-search dialog. Categories picked through choose set the search
     * scope, and the save button or the keyboard action starts SearchResultListActivity. The
     * search kind and match mode are read from the dialog's radio buttons when the search is
     * submitted.
     */
    public void showDialog() {
        final Dialog mDialog = new Dialog(getActivity(), ThemeUtil.getThemeResourceID(getActivity()));
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setContentView(R.layout.dialog_list_add_item);
        mDialog.setCancelable(true);
        // The window attributes are copied here, widened to match the parent, and applied only
        // after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        ImageButton bt_save = mDialog.findViewById(R.id.bt_save);
        ImageButton bt_close = mDialog.findViewById(R.id.bt_close);
        TextView choose = mDialog.findViewById(R.id.choose);
        EditText search_words = mDialog.findViewById(R.id.search_words);
        TextView books_selected = mDialog.findViewById(R.id.books_selected);
        CheckBox ignore_alphabets = mDialog.findViewById(R.id.ignoreCheck);
        books_selected.setVisibility(View.GONE);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads downloaded categories with argument 0. Categories with a null name are
                // skipped, so they can be neither listed nor looked up.
                List<Category> categories = DatabaseHelper.getInstance(getActivity().getApplicationContext()).getDpwnloadedCategories(0);
                List<String> items = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getName() != null) {
                        items.add(categories.get(i).getName());
                        categoryHashMap.put(categories.get(i).getName(), categories.get(i));
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Theme);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Joins the picked names by adding " ," after each one and then removing
                        // the last character. For example, A and B give "A ,B ," and then "A ,B ".
                        if (assigned_items.size() > 0) {
                            String assigned = "";
                            for (int j = 0; j < assigned_items.size(); j++) {
                                assigned += assigned_items.get(j);
                                assigned += " ,";
                            }
                            assigned = assigned.substring(0, assigned.length() - 1);
                            books_selected.setText(assigned);
                            books_selected.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), "آپ نے کسی کتاب کی قسم کا انتخاب نہیں کیا", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // assigned_items is passed to Helper.multi_selected_list together with the names.
                // The OK handler above reads the same list once the choice is confirmed.
                Helper.multi_selected_list(assigned_items, items, "منتخب کریں", builder);
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picked category's downloaded books are appended into cat_books by the
                // database helper. The whole result then replaces searchScope.
                ArrayList<Book> cat_books = new ArrayList<>();
                for (int i = 0; i < assigned_items.size(); i++) {
                    // This check only needs the map to be non-empty, so it is the
                    // categoryHashMap.get lookup that depends on the name having been loaded by
                    // the chooser.
                    if (categoryHashMap.size() > 0) {
                        DatabaseHelper.getInstance(getActivity().getApplicationContext()).getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(i)).getMICN(), cat_books);
                    }
                }
                searchScope.clear();
                searchScope.addAll(cat_books);
                String searchStr = "";
                if (search_words.getText() != null) {
                    searchStr = search_words.getText().toString();
                }
                // The search text is checked before the scope, so an empty query shows its own
                // toast even when no category is picked.
                if (searchStr.isEmpty()) {
                    Toast.makeText(getActivity(), "تلاش کے الفاظ داخل کریں", Toast.LENGTH_LONG).show();
                } else if (searchScope.size() == 0) {
                    Toast.makeText(getActivity(), "تلاش کا دائرہ کار منتخب کریں", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultListActivity.class);
                    SearchOptions so = new SearchOptions();
                    so.setSearchType(getSearchType(mDialog));
                    so.setSearchMatch(getSearchMatch(mDialog));
                    so.setIgnoreChars(ignore_alphabets.isChecked());
                    // Trims the query and collapses each run of whitespace into a single
                    // space. For example, "  a   b " becomes "a b".
                    searchStr = searchStr.trim().replaceAll("\\s+", " ");
                    so.setSearchText(searchStr);
                    so.setSearchScope(searchScope);
                    // The options are set through the static setter and also added as an Intent
                    // extra.
                    SearchResultListActivity.setSearchOptions(so);
                    intent.putExtra(Constants.SEARCH_OPTIONS, so);
                    startActivity(intent);
                }
            }
        });
        search_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Runs the same search as the save button, but for any editor action, and it always
            // returns true. The options reach the next screen only through the static setter; no
            // extra is added to the intent.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ArrayList<Book> cat_books = new ArrayList<>();
                for (int i = 0; i < assigned_items.size(); i++) {
                    if (categoryHashMap.size() > 0) {
                        DatabaseHelper.getInstance(getActivity().getApplicationContext()).getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(i)).getMICN(), cat_books);
                    }
                }
                searchScope.clear();
                searchScope.addAll(cat_books);
                String searchStr = "";
                if (search_words.getText() != null) {
                    searchStr = search_words.getText().toString();
                }
                if (searchStr.isEmpty()) {
                    Toast.makeText(getActivity(), "تلاش کے الفاظ داخل کریں", Toast.LENGTH_LONG).show();
                } else if (searchScope.size() == 0) {
                    Toast.makeText(getActivity(), "تلاش کا دائرہ کار منتخب کریں", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultListActivity.class);
                    SearchOptions so = new SearchOptions();
                    so.setSearchType(getSearchType(mDialog));
                    so.setSearchMatch(getSearchMatch(mDialog));
                    so.setIgnoreChars(ignore_alphabets.isChecked());
                    searchStr = searchStr.trim().replaceAll("\\s+", " ");
                    so.setSearchText(searchStr);
                    so.setSearchScope(searchScope);
                    SearchResultListActivity.setSearchOptions(so);
                    startActivity(intent);
                }
                return true;
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // The attributes are applied after show() so the copied width and height take effect on
        // the window that is now displayed.
        mDialog.getWindow().setAttributes(params);
    }

    /**
     * Searches books by the text in et_search. The result list is stored in the static
     * Constants.bookList, where BooksActivity can read it, and the query is shown quoted in the
     * title passed under "p_maktaba_name".
     */
    public void searchAction() {
        if (!et_search.getText().toString().equalsIgnoreCase("")) {
            Constants.bookList = DatabaseHelper.getInstance(getActivity().getApplicationContext()).getSearchedBooks(et_search.getText().toString());
            Intent intent = new Intent(getActivity(), BooksActivity.class);
            Bundle b = new Bundle();
            b.putString("p_maktaba_name", "\"" + et_search.getText().toString() + "\" کے نتائج ");
            intent.putExtra("data", b);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "برائےکرم مصنف یا کتاب کا نام درج کریں۔", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a full-screen complaint form that is sent by email through a chooser. Sending
     * requires all four fields to be filled in.
     */
    public void showComplaintDialog() {
        final Dialog mDialog = new Dialog(getActivity(), ThemeUtil.getThemeResourceID(getActivity()));
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.setContentView(R.layout.complaint_layout);
        mDialog.setCancelable(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        ImageButton bt_send = mDialog.findViewById(R.id.bt_send);
        ImageButton bt_close = mDialog.findViewById(R.id.bt_close);
        EditText subject = mDialog.findViewById(R.id.subject);
        EditText content = mDialog.findViewById(R.id.content);
        EditText whatsapp_number = mDialog.findViewById(R.id.whatsapp_number);
        EditText name = mDialog.findViewById(R.id.name);
        ProgressBar progressbar = mDialog.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject, number and name fields only decide whether sending may go ahead.
                // The mail text carries just the content field, under a fixed subject.
                if (!content.getText().toString().equalsIgnoreCase("") && !subject.getText().toString().equalsIgnoreCase("") && !whatsapp_number.getText().toString().equalsIgnoreCase("") && !name.getText().toString().equalsIgnoreCase("")) {
                    progressbar.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@library.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Complaint-Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, content.getText().toString());
                    intent.setType("text/html");
                    // setPackage limits the send intent to the Gmail app package.
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent, "Send mail"));
                } else {
                    Toast.makeText(getActivity(), " برائے کرم مضمون, نمبر، نام  اور تفصیلات درج کریں ", Toast.LENGTH_LONG).show();
                }
            }
        });
        mDialog.show();
        mDialog.getWindow().setAttributes(params);
    }

    /**
     * Defaults to CompleteBook, and returns OnlyTitles only when the by_title button is checked.
     */
    private SearchType getSearchType(Dialog mDialog) {
        RadioButton book_title = mDialog.findViewById(R.id.by_title);
        SearchType searchType = SearchType.CompleteBook;
        if (book_title.isChecked()) {
            searchType = SearchType.OnlyTitles;
        }
        return searchType;
    }

    /**
     * Maps the dialog's buttons to a match mode: the any_word view gives AnyWord, matched gives
     * FullMatch and titles gives OrderMatch. When none of them is checked, the result is AllWords.
     */
    private SearchMatch getSearchMatch(Dialog mDialog) {
        RadioButton anyWordBtn = mDialog.findViewById(R.id.any_word);
        RadioButton fullMatchBtn = mDialog.findViewById(R.id.matched);
        RadioButton orderMatchBtn = mDialog.findViewById(R.id.titles);
        SearchMatch searchMatch = SearchMatch.AllWords;
        if (anyWordBtn.isChecked()) {
            searchMatch = SearchMatch.AnyWord;
        } else if (fullMatchBtn.isChecked()) {
            searchMatch = SearchMatch.FullMatch;
        } else if (orderMatchBtn.isChecked()) {
            searchMatch = SearchMatch.OrderMatch;
        }
        return searchMatch;
    }
}
