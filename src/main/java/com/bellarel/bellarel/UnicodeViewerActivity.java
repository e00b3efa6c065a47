package com.bellarel.bellarel;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.view.BaseViewerActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeViewerActivity extends BaseViewerActivity {
    int lastPosition = 0;
    private String htmlEnd = "</body></html>";
    private String htmlStart = "<html><body>";

    // UNICODE PAGE ADAPTER

    @Override
    public PagerAdapter getAdapter() {
        return new UnicodePageAdapter();
    }

    @Override
    public void initViewer() {
        initializeHTML();
    }

    private void initializeHTML() {

        // Books whose pdf name contains "sqlite" get the Arabic stylesheet; others get CSS for
        // their language.
        if (!book.getPdf().contains("sqlite"))
            htmlStart = MaktabaUtils.getTagCSS(book.getLang());
        else
            htmlStart = MaktabaUtils.getTagCSSArabic();
    }

    public class UnicodePageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public int getCount() {
            return ((totalPages));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so reloaded text is always shown.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            WebView webView = new WebView(container.getContext());
            int pageFromPosition;
             if (position == 0)
                pageFromPosition = getIntent().getIntExtra(Constants.CURRENT_PAGE, 0);

            pageFromPosition = getPageFromPosition(position);
            String bookPageData;
            if (!book.getPdf().contains("sqlite")) {
                bookPageData = readerHelper.getBookPageData(pageFromPosition, ihrab);
                // Non-sqlite books show a placeholder message for an empty page instead of
                // skipping it.
                if (bookPageData.isEmpty())
                    bookPageData = "صفحہ خالی ہے، براہ کرم اگلے صفحے پر جائیں یا پی ڈی ایف میں سوئچ کریں" ;

            } else {
                bookPageData = readerHelper.getShamilaBookPageData(pageFromPosition, ihrab);
                // Sqlite books skip forward over empty pages, so this position shows the next page
                // that has text; the loop stops at a non-empty page or the book's last page.
                while (bookPageData.isEmpty() && pageFromPosition < readerHelper.getPageCountShamila()) {
                    pageFromPosition++;
                    bookPageData = readerHelper.getShamilaBookPageData(pageFromPosition, ihrab);
                }
            }
            bookPageData = highlightText(bookPageData, searchOptions, position);
            webView.loadDataWithBaseURL(null, htmlStart + bookPageData + htmlEnd, "text/html", "utf-8", "about:blank");
            container.addView(webView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            MaktabaUtils.setLocale(webView.getContext());
            // Indexed by pager position, not by the page number read above.
            instantiatedViewsSparsedArray.put(position, webView);
            return webView;
        }

        /**
         * Moves to the following page until one has text; the bookPageData argument is overwritten and
         * ihrab is always off.
         */
        private String get_page_data(int pageNumber, String bookPageData) {
            bookPageData = readerHelper.getBookPageData(pageNumber, false);
            if (bookPageData.equalsIgnoreCase("")) {
                return get_page_data(pageNumber + 1, bookPageData);
            }
            return bookPageData;
        }

        private String highlightText(String allText, SearchOptions options, int currentPage) {
            // currentPage is the pager position, so only position 1 falls back to name, author and
            // publisher. A failing getter is swallowed, and whatever was appended so far is
            // returned.
            if ((allText == null || allText.length() == 0) && currentPage == 1) { //empty first page: display book name, author and publisher.
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(book.getName());
                    builder.append("<br/>");
                    builder.append(book.getAuthorName());
                    builder.append("<br/>");
                    builder.append("ناشر");
                    builder.append("<br/>");
                    builder.append(book.getPublisherName());
                } catch (Exception ex) {

                }
                return builder.toString();
            }

            // CRLF is tried before a lone \r or \n, so "a\r\nb" becomes "a<br/>b" with one break,
            // not two.
            Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)"); //replace new line character with <br/>
            Matcher m = p.matcher(allText);
            if (m.find())
                allText = m.replaceAll("<br/>");

            // Without search options the text keeps its line breaks but gets no highlighting.
            if (options == null) return allText;
            // Matches inside a tag, such as the <br/> added above, are left alone.
            p = Pattern.compile("(?:" + buildRegex(options) + ")(?![^<>]*>)");
            m = p.matcher(allText);
            StringBuilder builder = new StringBuilder();
            int i = 0;
            // Matches do not overlap; text between them is copied unchanged and each match is
            // wrapped in mark tags.
            while (m.find()) {
                int st = m.start();
                int ed = m.end();
                // An empty match (from a leading, trailing or doubled space) marks nothing.
                if (st == ed) continue;
                if (i < st)
                    builder.append(allText.substring(i, st));
                builder.append("<mark>" + m.group() + "</mark>");
                i = ed;
            }
            if (i < allText.length())
                builder.append(allText.substring(i));
            return builder.toString();
        }

        /**
         * Build regex according to the options.
         * @return regex pattern
         */
        private String buildRegex(SearchOptions options) {
            // Each search character becomes one regex piece: a mapped pattern from getMatchChars,
            // a literal space for FullMatch, "|" between alternative words otherwise, or a quoted
            // literal. E.g. "ab c" with whole words and no mapped characters gives
            // \b(\Qa\E\Qb\E|\Qc\E)\b.
            HashMap<String, String> hashMap = MaktabaUtils.getMatchChars();
            StringBuilder builder = new StringBuilder();
            //if whole words only is checked, we will start and end with word boundaries.
            if (options.isWholeWords()) builder.append("\\b(");
            for (char ch : options.getSearchText().toCharArray()) { //search in a character array
                if (hashMap.containsKey(ch + "")) //look up intelligent search
                    builder.append(hashMap.get(ch + ""));
                else if (ch == ' ' && options.getSearchMatch() == SearchMatch.FullMatch) //if space and phrase match, then add space
                    builder.append(ch);
                else if (ch == ' ') //otherwise a space separates alternative words
                    builder.append("|");
                else
                    builder.append(Pattern.quote(String.valueOf(ch)));
            }
            if (options.isWholeWords()) builder.append(")\\b");
            return builder.toString();
        }
    }

}
