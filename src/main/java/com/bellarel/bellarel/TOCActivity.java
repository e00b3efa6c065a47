/*
 * Lists a book's table of contents. onCreate opens a BooksAnalyzer on the file of
 * Constants.CurrentBook and passes it, with the BASE_VIEWER extra, to a TitleOfContentsAdapter
 * that both fills the list and handles its item clicks.
 */
package com.bellarel.bellarel;

import android.os.Bundle;
import android.widget.ListView;

import com.bellarel.bellarel.adapter.TitleOfContentsAdapter;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.io.File;

public class TOCActivity extends BaseActivity {
    private TitleOfContentsAdapter itemsAdapter;
    private ListView listView;
    private BooksAnalyzer bookReader;

    public static TOCActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        Book book = (Book) this.getIntent().getSerializableExtra(Constants.BOOK);
        String fromViewer = (String)this.getIntent().getSerializableExtra(Constants.BASE_VIEWER);
        // The path is the books directory, a separator, the current book's MJBN and then EXT_BOOK;
        // for example, directory /b and MJBN 7 give /b/7 followed by the extension.
        bookReader = new BooksAnalyzer(getApplicationContext(),  Settings.getInstance().getBooksDir() + File.separator + Constants.CurrentBook.getMJBN() + MaktabaUtils.EXT_BOOK);
        itemsAdapter = new TitleOfContentsAdapter(this, bookReader, Constants.CurrentBook, fromViewer);

        listView = findViewById(R.id.list_toc);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(itemsAdapter);

        // The static reference is set last, once the list is ready.
        activity = this;
    }

    @Override
    public void onBackPressed() {
        // The adapter gets the first chance to handle back, and the activity closes only when
        // back() returns false.
        if (!itemsAdapter.back())
            finish();
    }
}
