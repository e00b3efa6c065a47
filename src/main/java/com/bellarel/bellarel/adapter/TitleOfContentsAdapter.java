/*
 * Keeps the current level of a book's table of contents as parentId, along with the titles under
 * it loaded through BooksAnalyzer.getBookTitles. A click on a title that has children descends by
 * making that title the parent, and back climbs by looking up the parent title's own parent. A
 * click on a leaf opens its page in the PDF viewer when baseViewer equals Constants.PDF_VIEW, and
 * otherwise in the Unicode viewer.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.db.BooksAnalyzer;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.Title;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.util.List;

// The book's table of contents, one level at a time: a title with children opens its level,
// any other title opens its page in the viewer that showed the table.
public class TitleOfContentsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final BooksAnalyzer bookReader;
    private final Book book;
    private final String baseViewer;
    private List<Title> titles;
    /**
     * A parentId of 0 is the top level: the constructor loads the titles under 0, and back stops
     * there.
     */
    private int parentId = 0;

    public TitleOfContentsAdapter(Context context, BooksAnalyzer bookReader, Book book, String baseViewer) {
        this.context = context;
        this.bookReader = bookReader;
        this.book = book;
        this.baseViewer = baseViewer;
        this.titles = bookReader.getBookTitles(parentId);
    }

    /** Steps up one level; false when already at the top. */
    public boolean back() {
        if (parentId == 0)
            return false;
        // Example: at parentId 12, where title 12 has parent 3, back loads the titles under 3 and
        // returns true. Repeated calls keep climbing until parentId is 0.
        parentId = bookReader.getBookTitle(parentId).getParentID();
        titles = bookReader.getBookTitles(parentId);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Title getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The title's own id is used as the row id rather than its position.
        return titles.get(position).getTitleID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_toc, parent, false);
        Title title = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(title.getTitle());
        ((TextView) convertView.findViewById(R.id.page)).setText(title.hasChild()
                ? context.getString(R.string.adapter_folder)
                : context.getString(R.string.adapter_page_format, title.getPageNo()));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Title title = getItem(position);
        if (title.hasChild()) {
            // Descending replaces the whole list in place; back() is the only way to return to the
            // level above.
            parentId = title.getTitleID();
            titles = bookReader.getBookTitles(parentId);
            notifyDataSetChanged();
        } else if (Constants.PDF_VIEW.equals(baseViewer)) {
            MaktabaUtils.openPDFActivity(context, book, title.getPageNo());
        } else {
            MaktabaUtils.openUnicodeAcitivty(context, book, title.getPageNo(), null);
        }
    }
}
