/*
 * ListView adapter over a flat list of SearchResult entries, with summary entries and hit entries
 * in the order the caller gave them. getView picks each row's text by isSummary. onItemClick acts
 * only when the ListView's item click listener is set to this adapter. It ignores summaries, and
 * for a hit it loads the book by its MJBN and opens the viewer at that page with the hit's search
 * options.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.SearchResult;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.util.List;

// Search results: a book's summary row (name and number of hits), then its hits (text and page);
// a hit opens the book at its page with the search highlighted.
public class AdapterSearchKeyword extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final List<SearchResult> results;

    public AdapterSearchKeyword(Context context, List<SearchResult> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; both text views are set on every call, so nothing
        // from the previous row is left behind.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        SearchResult result = getItem(position);
        TextView text = convertView.findViewById(R.id.text);
        TextView detail = convertView.findViewById(R.id.detail);
        if (result.isSummary()) {
            text.setText(result.getBookName());
            detail.setText(context.getString(R.string.adapter_results_format, result.getResultCount()));
        } else {
            // A hit's summary text is rendered as HTML, so its markup shows as formatting rather
            // than as raw tags.
            text.setText(Html.fromHtml(result.getSummary()));
            detail.setText(context.getString(R.string.adapter_page_format, result.getPageNo()));
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult result = getItem(position);
        // Summary rows only label a book, so a tap on one does nothing.
        if (result.isSummary())
            return;
        // getBook returns a list and only its first entry is used. An empty list, meaning no book
        // with that MJBN, opens nothing.
        List<Book> books = DatabaseHelper.getInstance(context).getBook(result.getMJBN());
        if (!books.isEmpty())
            MaktabaUtils.openBookViewer(context, books.get(0), result.getPageNo(), result.getSearchOptions());
    }
}
