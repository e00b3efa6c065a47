/*
 * Displays book text in a ViewPager, creating one WebView per page with search hits highlighted.
 * initViewer first sets the HTML/CSS prefix from the book type. Then, for each position, the
 * adapter reads the page text from readerHelper and stores the raw text in pageContent. It
 * converts line breaks to <br/>, marks regex matches for searchOptions with <mark> and loads the
 * result into the WebView. A pdf path containing "sqlite" switches both the stylesheet and the
 * page lookup, which then skips forward past empty pages.
 */
package com.bellarel.bellarel.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeViewerActivity extends BaseViewerActivity {

    /**
     * Default prefix; initializeHTML overwrites it, so only pages instantiated before initViewer
     * runs use this bare markup.
     */
    private String htmlStart = "<html><body>";
    private String htmlEnd = "</body></html>";
    int lastPosition = 0;

    @Override
    public PagerAdapter getAdapter() {
        return new UnicodePageAdapter();
    }

    @Override
    public void initViewer() {
        initializeHTML();
    }



    /**
     * Books whose pdf path contains "sqlite" get the Arabic stylesheet; all others get the
     * stylesheet for book.getLang().
     */
    private void initializeHTML() {
        if (!book.getPdf().contains("sqlite")) {
            htmlStart = MaktabaUtils.getTagCSS(book.getLang());
        } else {
            htmlStart = MaktabaUtils.getTagCSSArabic();
        }
    }

    public class UnicodePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return totalPages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object handed back by instantiateItem is the WebView itself, so page and key are
            // compared by identity.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each call creates its own WebView; destroyItem takes it out of the pager when the
            // page is released.
            WebView webView = new WebView(container.getContext());
            if (position == 0) {
                getIntent().getIntExtra(Constants.CURRENT_PAGE, 0);
            }
            String bookPageData = "";
            // The base activity maps the pager position to the book page number used for the
            // lookup.
            int page = getPageFromPosition(position);
            if(!book.getPdf().contains("sqlite")) {
                bookPageData = readerHelper.getBookPageData(page, ihrab);
                // For non-sqlite books an empty page is shown as a fixed message instead of an
                // empty view.
                if (bookPageData.isEmpty()) {
                    bookPageData = "صفحہ خالی ہے، براہ کرم اگلے صفحے پر جائیں یا پی ڈی ایف میں سوئچ کریں";
                }
            } else {
                // Skip forward past empty pages
                String text = readerHelper.getShamilaBookPageData(page, ihrab );
                // Advances one page per empty result until text is found or the last page is
                // reached; e.g. if pages 7 and 8 are empty, position's page 7 shows page 9's text
                // while position is still used below.
                while (text.isEmpty() && page < readerHelper.getPageCountShamila()) {
                    text = readerHelper.getShamilaBookPageData(page + 1, ihrab );
                    page = page + 1;
                }
                bookPageData = text;
            }
            // pageContent holds the raw page text before any <br/> or <mark> markup; each newly
            // instantiated page overwrites it, including neighbours the pager builds ahead.
            pageContent = bookPageData;
            String formattedText = highlightText(bookPageData, searchOptions, position);
            webView.loadDataWithBaseURL(null, htmlStart + formattedText + htmlEnd,
                    "text/html", "utf-8", "about:blank");
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            MaktabaUtils.setLocale(webView.getContext());
            // Stored by pager position; a later put for the same position replaces the earlier
            // WebView.
            instantiatedViewsSparsedArray.put(position, webView);
            return webView;
        }

        /**
         * Returns the first non-empty text from page onward by calling itself on page + 1, always
         * reading with ihrab false.
         */
        private String get_page_data(int page, String bookPageData ) {
            String potential = readerHelper.getBookPageData(page, false);
            if(potential.equalsIgnoreCase("")) {
                potential = get_page_data( page + 1, potential );
            }
            return potential;
        }

        private String highlightText(String pageData, SearchOptions searchOptions, int position) {
            // When position 1 has no text, a title block is returned instead: name, author, a
            // fixed label and publisher joined by <br/>. An exception from any getter ends the
            // block early but still returns what was built.
            if ((pageData == null || pageData.length() == 0) && position == 1) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(book.getName());
                    sb.append("<br/>");
                    sb.append(book.getAuthorName());
                    sb.append("<br/>");
                    sb.append("ناشر");
                    sb.append("<br/>");
                    sb.append(book.getPublisherName());
                } catch (Exception ignored) {
                }
                return sb.toString();
            }
            String formattedText = pageData;
            // The \r\n alternative comes first, so a CRLF pair yields a single <br/>.
            Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
            Matcher matcher = pattern.matcher(pageData);
            if (matcher.find()) {
                formattedText = matcher.replaceAll("<br/>");
            }
            // With no search options, only the line-break conversion is applied.
            if (searchOptions == null) {
                return formattedText;
            }

            String rgxStr = buildRegex(searchOptions);
            // Matches inside a tag, such as the <br/> added above, are left alone.
            pattern = Pattern.compile("(?:" + rgxStr + ")(?![^<>]*>)");
            matcher = pattern.matcher(formattedText);
            int lastIndex = 0;
            StringBuilder output = new StringBuilder();
            // Copies each gap between matches and wraps every match in <mark>; e.g. pattern cd on
            // "cdxcd" yields "<mark>cd</mark>x<mark>cd</mark>".
            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();
                // An empty match (from a leading, trailing or doubled space) marks nothing.
                if (startIndex == endIndex) continue;
                if (lastIndex < startIndex) {
                    output.append(formattedText.substring(lastIndex, startIndex));
                }
                output.append("<mark>" + matcher.group() + "</mark>");
                lastIndex = endIndex;
            }
            // Appends the text after the last match; with no matches this is the whole page.
            if (lastIndex < formattedText.length()) {
                output.append(formattedText.substring(lastIndex));
            }

            return output.toString();
        }

        /**
         * Maps each search character to a fragment from MaktabaUtils.getMatchChars() when it has
         * one, so variant letter forms also match. A space is kept for SearchMatch.FullMatch and
         * otherwise turned into |, so any single word can match. Other characters are quoted as
         * literals. With whole words on, the alternatives are wrapped in \b( ... )\b; e.g. "ab
         * cd" unmapped becomes \b(ab|cd)\b.
         */
        private String buildRegex(SearchOptions searchOptions) {
            HashMap<String, String> matchChars = MaktabaUtils.getMatchChars();
            StringBuilder regex = new StringBuilder();
            if (searchOptions.isWholeWords()) {
                regex.append("\\b(");
            }
            for (char chr : searchOptions.getSearchText().toCharArray()) {
                String charKey = chr + "";
                String regexVariationForChar = "";
                if (matchChars.containsKey(charKey)) {
                    regexVariationForChar = matchChars.get(charKey);
                    regex.append(regexVariationForChar);
                } else {
                    if ((chr + "").equalsIgnoreCase(" ") && searchOptions.getSearchMatch() == SearchMatch.FullMatch) {
                        regex.append(chr);
                    } else if ((chr + "").equalsIgnoreCase(" ")) {
                        regex.append("|");
                    } else {
                        regex.append(Pattern.quote(String.valueOf(chr)));
                    }
                }
            }
            if (searchOptions.isWholeWords()) {
                regex.append(")\\b");
            }
            return regex.toString();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // The page's WebView is forgotten and released, so paging does not pile them up.
            instantiatedViewsSparsedArray.remove(position);
            ((WebView) object).destroy();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes notifyDataSetChanged destroy and re-instantiate
            // all pages, picking up the current searchOptions and ihrab.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
