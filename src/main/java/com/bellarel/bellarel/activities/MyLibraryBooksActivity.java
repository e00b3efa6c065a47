/*
 * Reads the "data" bundle from the launching intent, takes its title from "p_maktaba_name", and
 * builds the book list from one of two sources. The list goes to AdapterListBooks, and the
 * adapter's listener sends taps to the book viewer and long presses to a database delete followed
 * by removal of the row in place.
 */
package com.bellarel.bellarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.adapter.AdapterListBooks;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded books of one My Library category ("P_mjcn"), or the books of a My Library search
 * (Constants.bookList while Constants.isSearchedBooks). A tap opens the book; a long press deletes
 * it with its files.
 */
public class MyLibraryBooksActivity extends BaseActivity {
    private List<Book> books;
    private AdapterListBooks adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_lists_download);
        // The intent must carry a "data" bundle, because the next line reads from it without a
        // check.
        Bundle bundle = getIntent().getBundleExtra("data");
        ((TextView) findViewById(R.id.title)).setText(bundle.getString("p_maktaba_name"));
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.search).setVisibility(View.GONE);

        if (Constants.isSearchedBooks) {
            // The shared list is used directly, not copied, so each long-press removal below also
            // shrinks Constants.bookList.
            books = Constants.bookList;
        } else {
            books = new ArrayList<>();
            // getInt returns 0 when "P_mjcn" is missing from the bundle.
            DatabaseHelper.getInstance(getApplicationContext()).getCategoriesDownloadedBooks(bundle.getInt("P_mjcn"), books);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterListBooks(this, books);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {
                MaktabaUtils.openBookViewer(MyLibraryBooksActivity.this, obj);
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                // The database delete runs before the list and adapter change. pos has already
                // been checked against NO_POSITION by the adapter, so it indexes books directly,
                // and notifyItemRemoved updates only that one row.
                DatabaseHelper.getInstance(getApplicationContext()).deleteItem(obj, true);
                books.remove(pos);
                adapter.notifyItemRemoved(pos);
            }
        });
    }
}
