/*
 * Shows a book's table of contents in a ListView. The book is opened from a path in the books
 * directory, built from the current book's MJBN and the book extension. A TitleOfContentsAdapter
 * both fills the list and handles item clicks. It also decides on Back whether there is a level to
 * return to or whether the screen should close. The running instance is published in a static
 * field.
 */
package com.bellarel.bellarel.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.adapter.TitleOfContentsAdapter;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;

import java.io.File;

public class TOCActivity extends BaseActivity {

    private ListView listView;
    private BooksAnalyzer bookReader;
    private TitleOfContentsAdapter itemsAdapter;
    public static TOCActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);

        Book book = (Book) getIntent().getSerializableExtra(Constants.BOOK);
        // base_viewer comes from the launching intent and is passed unchanged to the adapter.
        String base_viewer = (String) getIntent().getSerializableExtra(Constants.BASE_VIEWER);

        // The path is booksDir + separator + MJBN + EXT_BOOK and is taken from
        // Constants.CurrentBook, not from the book extra read above.
        bookReader = new BooksAnalyzer(this.getApplicationContext(), Settings.getInstance(this.getApplicationContext()).getBooksDir() + File.separator + Constants.CurrentBook.getMJBN() + MaktabaUtils.EXT_BOOK);
        itemsAdapter = new TitleOfContentsAdapter(this, bookReader, Constants.CurrentBook, base_viewer);
        listView = findViewById(R.id.list_toc);
        listView.setAdapter(itemsAdapter);
        // The same adapter object is both the data source and the click listener.
        listView.setOnItemClickListener(itemsAdapter);
        activity = this;
    }

    @Override
    public void onBackPressed() {
        // The adapter is asked to step back a level first; when it returns false, the activity
        // finishes.
        boolean back = itemsAdapter.back();
        if (!back) {
            this.finish();
        }
    }
}
