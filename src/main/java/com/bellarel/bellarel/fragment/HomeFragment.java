/*
 * Builds the home screen: tiles that open other activities, a quick title search, a detailed
 * search dialog, a complaint form and a scrolling banner message. Most tiles start their activity
 * with a Bundle stored under the extra "data", holding a display title under "p_maktaba_name".
 * Both searches read the shared static Constants.db, created on first use, and hand their results
 * to the next screen through static state (Constants.bookList or
 * SearchResultListActivity.setSearchOptions) rather than through the intent. The banner text comes
 * from a Firebase listener attached while the view exists, and is cached in SharedPreferences for
 * the next start. The category selection (assigned_items, categoryHashMap) lives in fields, so it
 * is kept between openings of the detail dialog.
 */
package com.bellarel.bellarel.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bellarel.bellarel.activities.BooksActivity;
import com.bellarel.bellarel.activities.Category_Activity;
import com.bellarel.bellarel.activities.FavouriteBooksActivity;
import com.bellarel.bellarel.activities.GalleryActivity;
import com.bellarel.bellarel.Helper;
import com.bellarel.bellarel.activities.MyLibrary_Activity;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.activities.RecentBooksActivity;
import com.bellarel.bellarel.activities.SearchResultListActivity;
import com.bellarel.bellarel.Views.UrduTextView;
import com.bellarel.bellarel.fragments.BaseFragment;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;
import com.bellarel.bellarel.model.Message;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchType;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    View parent_view;
    View my_library;
    View detail_search_books,detail_search,my_gallery;
    View my_gallery_unicode;
    View recent_search;
    ImageButton bt_mic;
    View fav;
    View complaint;
    ImageView logo;
    EditText et_search;
    UrduTextView title;
    /**
     * Scope for the detailed search, rebuilt on each search from the books of the selected
     * categories. Book objects are added to it, so Book must be assignable to LibraryItem.
     */
    private ArrayList<LibraryItem> searchScope = new ArrayList<>();
    String titleStr = "\u0627\u0633\u0644\u0627\u0645\u06cc \u06a9\u062a\u0628 \u0628\u0627\u0644\u062e\u0635\u0648\u0635 \u0627\u0631\u062f\u0648 \u0627\u0633\u0644\u0627\u0645\u06cc \u06a9\u062a\u0628 \u06a9\u0627 \u0633\u0628 \u0633\u06d2 \u0628\u0691\u0627 \u0630\u062e\u06cc\u0631\u06c1";
    Request request;
    /**
     * Created anew in initViews each time the view is built; load_complaint queues its POST here.
     */
    RequestQueue requestQueue;
    /**
     * Category names chosen in the multi-select list; the OK button and both search handlers read
     * it. Being a field, it keeps earlier choices when the dialog is opened again.
     */
    List<String> assigned_items  =new ArrayList<>();
    /**
     * Maps a category's display name back to its Category so a selected name can yield its MICN.
     * With HashMap.put, two categories with the same name leave only the one seen last.
     */
    HashMap<String,Category> categoryHashMap =new HashMap<String, Category>();

    UrduTextView textViewBooks;
    /**
     * Root reference of the Realtime Database, so the listener below sees the whole tree and maps
     * the root snapshot onto Message.
     */
    private DatabaseReference mDatabase;
    // Removed with the view, so a made-again view or a detached fragment gets no old callbacks.
    private ValueEventListener postListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {
    }

    /**
     * Supplies no arguments Bundle, so the fragment depends on none.
     */
    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applied to the host activity's window every time the view is created, before the layout
        // is inflated.
        ThemeUtil.setupThemeActivity(getActivity(), getActivity().getWindow(), false);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        parent_view = view;
        // The default FirebaseApp must exist before FirebaseDatabase.getInstance() on the next
        // line can return a database.
        FirebaseApp.initializeApp(getActivity());
        mDatabase = FirebaseDatabase.getInstance().getReference();

//      show the last saved message
        SharedPreferences sp = getActivity().getSharedPreferences("books_pref", Context.MODE_PRIVATE);
        // The empty-string default means nothing has been cached yet; the title then keeps its
        // layout text until Firebase answers.
        String message = sp.getString("SHARED_PREF_ADV", "");
        if (!message.equalsIgnoreCase("")){
            title.setText(message);
        }


        // A ValueEventListener fires once with the current value and again after every change, so
        // the banner stays live while the view exists.
        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get the message object and use its value to update the UI
                Message message = dataSnapshot.getValue(Message.class);
                // Called on the main thread; the text replaces the cached value shown earlier.
                title.setText(message.getMessage());

//                save the advt in shared pref for later use when offline
                SharedPreferences prefs = getActivity().getSharedPreferences("books_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("SHARED_PREF_ADV", message.getMessage());
                // commit() writes synchronously on the calling thread, and its boolean result is
                // ignored; the stored value is what the next onCreateView shows offline.
                editor.commit();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting the message failed, log it
                Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
            }
        };
        // Paired with the removal in onDestroyView, so each created view has exactly one listener
        // attached.
        mDatabase.addValueEventListener(postListener);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDatabase.removeEventListener(postListener);
    }


    /**
     * Looks up the views, sets the title up as a marquee, creates the Volley queue and attaches
     * every click and editor handler. It must run before anything uses the view fields, which is
     * why onCreateView calls it straight after inflation.
     */
    public void initViews(View view){

        et_search = view.findViewById(R.id.et_search);
        detail_search_books = view.findViewById(R.id.detail_search_books);
        detail_search = view.findViewById(R.id.detail_search);
        my_library = view.findViewById(R.id.my_library);
        my_gallery = view.findViewById(R.id.my_gallery);
        recent_search = view.findViewById(R.id.recent_search);
        TextView text = view.findViewById(R.id.text);
        bt_mic = view.findViewById(R.id.bt_mic);
        logo = view.findViewById(R.id.logo);
        title = view.findViewById(R.id.title);
        // A marquee scrolls only on a single-line, selected TextView; the repeat limit -1 means it
        // scrolls without end.
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(-1);
        title.setSelected(true);
        title.setSingleLine(true);
        fav = view.findViewById(R.id.fav);
        complaint = view.findViewById(R.id.complaint);

        // Has effect only if the activity currently has a focused view; otherwise the keyboard is
        // left as it is.
        hideKeyboard();
        requestQueue = Volley.newRequestQueue(getActivity());
        textViewBooks = view.findViewById(R.id.textViewBooks);

        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComplaintDialog();
            }
        });

        // The favourites, library, recent and gallery tiles all follow one pattern: the target
        // activity is given a Bundle under "data" whose "p_maktaba_name" is a fixed title.
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FavouriteBooksActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_maktaba_name", "\u067e\u0633\u0646\u062f\u06cc\u062f\u06c1");
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Only the keyboard's search action triggers a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard();
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        // Runs the same typed-text search as the keyboard's search key.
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
                Bundle bundle = new Bundle();
                // Goes through the inherited openAcitivty helper with an empty Bundle, unlike the
                // other tiles, which build their intents here.
                openAcitivty(bundle, Category_Activity.class);
            }
        });

        my_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyLibrary_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_maktaba_name","\u0645\u06cc\u0631\u06cc \u0644\u0627\u0626\u0628\u0631\u06cc\u0631\u06cc");
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });

        recent_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RecentBooksActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_maktaba_name", "\u062d\u0627\u0644\u06cc\u06c1 \u0645\u0637\u0627\u0644\u0639\u06c1");
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });

        my_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("p_maktaba_name", "\u0645\u06cc\u0631\u06cc \u06af\u06cc\u0644\u0631\u06cc");
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });

        detail_search_books.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });



    }

    /**
     * Only creates the shared DatabaseHelper if none exists; searchAction repeats the same lazy
     * creation.
     */
    public void setBooksCount(){
        if (Constants.db == null){
            Constants.db = new DatabaseHelper(getActivity());
        }
    }

    public void showComplaintDialog(){
        final Dialog dialog = new Dialog(getActivity(), ThemeUtil.getThemeResourceID(getActivity()));
        // requestFeature must be called before setContentView, otherwise Android throws when the
        // feature is requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.complaint_layout);
        dialog.setCancelable(true);

        // The dialog's attributes are copied, widened to fill the screen, and applied only after
        // show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageButton bt_send= dialog.findViewById(R.id.bt_send);
        ImageButton bt_close= dialog.findViewById(R.id.bt_close);
        EditText subject= dialog.findViewById(R.id.subject);
        EditText content= dialog.findViewById(R.id.content);
        EditText whatsapp_number= dialog.findViewById(R.id.whatsapp_number);
        EditText name= dialog.findViewById(R.id.name);
        ProgressBar progressbar = dialog.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty. A field holding only spaces, such as a name
                // of "  ", still counts as filled in.
                if (!content.getText().toString().equalsIgnoreCase("") && !subject.getText().toString().equalsIgnoreCase("")
                        && !whatsapp_number.getText().toString().equalsIgnoreCase("")
                        && !name.getText().toString().equalsIgnoreCase("")){

                    progressbar.setVisibility(View.VISIBLE);

                    // The mail has a fixed recipient and subject, and its body is the content
                    // field's text. setPackage limits the chooser to a single mail app.
                    Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Complaint-Feedback");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,content.getText().toString());
                    intent.setType("text/html");
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent,"Send mail"));
                }else {
                    Toast.makeText(getActivity(), " \u0628\u0631\u0627\u0626\u06d2 \u06a9\u0631\u0645 \u0645\u0636\u0645\u0648\u0646, \u0646\u0645\u0628\u0631\u060c \u0646\u0627\u0645  \u0627\u0648\u0631 \u062a\u0641\u0635\u06cc\u0644\u0627\u062a \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba ",Toast.LENGTH_LONG).show();
                }
            }
        });



        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Searches the local database for the typed text and opens BooksActivity. The matching books
     * go into the static Constants.bookList; only the screen title travels in the intent.
     */
    public void searchAction(){

        if (Constants.db == null){
            Constants.db = new DatabaseHelper(getActivity());
        }

        // Only an empty field is turned away. A query of spaces passes and is searched as typed.
        if (!et_search.getText().toString().equalsIgnoreCase("")){
            Constants.bookList = Constants.db.getSearchedBooks(et_search.getText().toString());

            Intent intent = new Intent(getActivity(), BooksActivity.class);
            Bundle bundle = new Bundle();
            // The title wraps the query in quotes and adds a fixed suffix; a query abc gives
            // "\"abc\" " followed by that suffix.
            bundle.putString("p_maktaba_name", "\""+et_search.getText().toString()+"\" \u06a9\u06d2 \u0646\u062a\u0627\u0626\u062c ");
            intent.putExtra("data",bundle);
            startActivity(intent);
        }else{
            Toast.makeText(getActivity(),"\u0628\u0631\u0627\u0626\u06d2\u06a9\u0631\u0645 \u0645\u0635\u0646\u0641 \u06cc\u0627 \u06a9\u062a\u0627\u0628 \u06a9\u0627 \u0646\u0627\u0645 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba\u06d4",Toast.LENGTH_LONG).show();
        }
    }


    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the focused view tells the input method which window's keyboard
            // to close.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the detailed search dialog. The user picks downloaded categories, enters words and
     * chooses the search type and match mode. The save button and the editor action each collect
     * the books of the selected categories into searchScope, check the input and start
     * SearchResultListActivity with a SearchOptions object.
     */
    public void showDialog(){
        final Dialog dialog = new Dialog(getActivity(), ThemeUtil.getThemeResourceID(getActivity()));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_list_add_item);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageButton bt_save= dialog.findViewById(R.id.bt_save);
        ImageButton bt_close= dialog.findViewById(R.id.bt_close);
        TextView choose = dialog.findViewById(R.id.choose);
        final EditText et_search_list= dialog.findViewById(R.id.search_words);
        final TextView books_selected= dialog.findViewById(R.id.books_selected);
        final CheckBox checkBox= dialog.findViewById(R.id.ignoreCheck);

        // Stays hidden until categories have been confirmed with OK.
        books_selected.setVisibility(View.GONE);

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


//                get categories
                if (Constants.db != null) {
                    List<Category> categories = Constants.db.getDpwnloadedCategories(0);

                    List<String> categoriesNames = new ArrayList<>();
                    // Categories with a null name are left out of both the list and the map. The
                    // map is not cleared here, so entries from earlier taps remain.
                    for(int i=0; i<categories.size(); i++) {
                        if (categories.get(i).getName() != null){
                            categoriesNames.add(categories.get(i).getName());
                            categoryHashMap.put(categories.get(i).getName(),categories.get(i));
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Theme);
                    builder.setPositiveButton("OK",

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (assigned_items.size()>0)
                                    {
                                        String item="";

                                        // Each name is followed by " ,", and the substring then
                                        // drops the last character. For ["A","B"], "A ,B ,"
                                        // becomes "A ,B " with its trailing space kept.
                                        for (int j=0;j<assigned_items.size();j++)
                                        {
                                            item = item+assigned_items.get(j);
                                            item = item+" ,";
                                        }

                                        item = item.substring(0,item.length()-1);
                                        books_selected.setText(item);
                                        books_selected.setVisibility(View.VISIBLE);
                                    }else{
                                        Toast.makeText(getActivity(),"\u0622\u067e \u0646\u06d2 \u06a9\u0633\u06cc \u06a9\u062a\u0627\u0628 \u06a9\u06cc \u0642\u0633\u0645 \u06a9\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u06c1\u06cc\u06ba \u06a9\u06cc\u0627",Toast.LENGTH_LONG).show();
                                    }
                                }
                            });


                    // The builder already carries the OK handler above, which reads assigned_items
                    // when it is pressed.
                    Helper.multi_selected_list(assigned_items,categoriesNames, "\u0645\u0646\u062a\u062e\u0628 \u06a9\u0631\u06cc\u06ba", builder);
                }
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<Book> list= new ArrayList<>();

                // For each selected name, the Category's MICN is looked up and that category's
                // downloaded books are gathered into the same list. When the map is empty, because
                // choose was never tapped, nothing is gathered, and the empty-scope message
                // follows.
                for (int i = 0;i<assigned_items.size();i++){
                    if (categoryHashMap.size()>0){
                        Constants.db.getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(i)).getMICN(), list);
                    }
                }

                // Cleared first so books from an earlier search do not stay in the scope.
                searchScope.clear();
                searchScope.addAll(list);

                String searchStr = "";
                if(et_search_list.getText() != null) {
                    searchStr = et_search_list.getText().toString();
                }

                // The search words are checked before the scope. Text of spaces only passes this
                // check and reaches the options as an empty string after trimming.
                if(searchStr.isEmpty()) {
                    Toast.makeText(getActivity(), "\u062a\u0644\u0627\u0634 \u06a9\u06d2 \u0627\u0644\u0641\u0627\u0638 \u062f\u0627\u062e\u0644 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_LONG).show();
                } else if(searchScope.size() == 0) {
                    Toast.makeText(getActivity(), "\u062a\u0644\u0627\u0634 \u06a9\u0627 \u062f\u0627\u0626\u0631\u06c1 \u06a9\u0627\u0631 \u0645\u0646\u062a\u062e\u0628 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultListActivity.class);

                    SearchOptions options = new SearchOptions();
                    options.setSearchType(getSearchType(dialog));
                    options.setSearchMatch(getSearchMatch(dialog));
                    options.setIgnoreChars(checkBox.isChecked());
                    // Trims the query and collapses each run of whitespace into a single
                    // space. For example "  kitab   ul  ilm " becomes "kitab ul ilm", so extra
                    // spaces do not produce empty words.
                    options.setSearchText(searchStr.trim().replaceAll("\\s+", " "));
                    options.setSearchScope(searchScope);
                    // Set through a static method before startActivity, so the options are in
                    // place by the time the new activity runs.
                    SearchResultListActivity.setSearchOptions(options);

                    startActivity(intent);
                }
            }
        });

        //search on enter key press
        et_search_list.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Repeats the save button's steps for any editor action on the words field.
                ArrayList<Book> list= new ArrayList<>();

                for (int i = 0;i<assigned_items.size();i++){
                    if (categoryHashMap.size()>0){
                        Constants.db.getCategoriesDownloadedBooks(categoryHashMap.get(assigned_items.get(i)).getMICN(), list);
                    }
                }

                searchScope.clear();
                searchScope.addAll(list);

                String searchStr = "";
                if(et_search_list.getText() != null) {
                    searchStr = et_search_list.getText().toString();
                }

                if(searchStr.isEmpty()) {
                    Toast.makeText(getActivity(), "\u062a\u0644\u0627\u0634 \u06a9\u06d2 \u0627\u0644\u0641\u0627\u0638 \u062f\u0627\u062e\u0644 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_LONG).show();
                } else if(searchScope.size() == 0) {
                    Toast.makeText(getActivity(), "\u062a\u0644\u0627\u0634 \u06a9\u0627 \u062f\u0627\u0626\u0631\u06c1 \u06a9\u0627\u0631 \u0645\u0646\u062a\u062e\u0628 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultListActivity.class);

                    SearchOptions options = new SearchOptions();
                    options.setSearchType(getSearchType(dialog));
                    options.setSearchMatch(getSearchMatch(dialog));
                    options.setIgnoreChars(checkBox.isChecked());
                    // Applies the same whitespace normalization as the save button.
                    options.setSearchText(searchStr.trim().replaceAll("\\s+", " "));
                    options.setSearchScope(searchScope);
                    SearchResultListActivity.setSearchOptions(options);

                    startActivity(intent);
                }

                // Always consumes the action, whether or not a search was started.
                return true;
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns OnlyTitles only when by_title is checked; any other state, including none checked,
     * gives CompleteBook.
     */
    private SearchType getSearchType(Dialog dialog) {
        RadioButton titleBtn = dialog.findViewById(R.id.by_title);

        if(titleBtn.isChecked()) {
            return SearchType.OnlyTitles;
        } else {
            return SearchType.CompleteBook;
        }
    }

    /**
     * The buttons are checked in the order any_word, matched, titles. When none is checked the
     * result is AllWords.
     */
    private SearchMatch getSearchMatch(Dialog dialog) {
        RadioButton anyWordBtn = dialog.findViewById(R.id.any_word);
        RadioButton fullMatchBtn = dialog.findViewById(R.id.matched);
        RadioButton orderMatchBtn = dialog.findViewById(R.id.titles);

        SearchMatch searchMatch = SearchMatch.AllWords;

        if(anyWordBtn.isChecked()) {
            return SearchMatch.AnyWord;
        } else if (fullMatchBtn.isChecked()) {
            return SearchMatch.FullMatch;
        } else if (orderMatchBtn.isChecked()) {
            return SearchMatch.OrderMatch;
        }

        return searchMatch;
    }


    /**
     * Posts the complaint fields as form parameters and shows the server's "message" in a dialog.
     * The progress bar is hidden on every outcome: a parsed reply, a JSON error or a network
     * error.
     */
    public void load_complaint(final String subject, final String content, final ProgressBar progressBar, final String whatsapp, final String name){

        request = new StringRequest(Request.Method.POST, Constants.serverUrl("http://app.example/apis/complaints_number.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //server sent response
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "message" is missing, so such a reply
                    // only hides the progress bar.
                    String msg = jsonObject.getString("message");
                    Helper.showMessage(getActivity(),"\u067e\u06cc\u063a\u0627\u0645", msg);

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String > map = new HashMap<String, String>();
                map.put("subject", subject);
                map.put("content",content);
                map.put("number",whatsapp);
                map.put("name",name);
                return map;
            }
        };

        // The timeout is in milliseconds. Because retry rethrows the error at once, a failed
        // attempt is never repeated and goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // Sent asynchronously; Volley delivers the listeners on the main thread, where touching
        // the progress bar is allowed.
        requestQueue.add(request);
    }

}
