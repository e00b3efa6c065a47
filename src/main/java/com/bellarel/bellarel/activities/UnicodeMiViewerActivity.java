/*
 * Shows a book's text pages in a ViewPager, one WebView per page, with search terms highlighted.
 * initViewer chooses the HTML/CSS prefix once, based on the book type. For each position the
 * adapter then fetches page text through readerHelper, turns line breaks into <br/>, wraps regex
 * matches of searchOptions in <mark> tags and loads the wrapped HTML into a new WebView. Books
 * whose pdf path contains "sqlite" use a separate page lookup that skips forward past empty pages.
 * Each created WebView is also stored by position in instantiatedViewsSparsedArray.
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

public class UnicodeMiViewerActivity extends BaseViewerActivity {

    /**
     * Prefix placed before each page's HTML; initializeHTML replaces it with a styled prefix, so a
     * page built before initViewer runs gets only this bare tag pair.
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
     * A pdf path containing "sqlite" selects the Arabic stylesheet prefix; any other book gets the
     * prefix for its own language from book.getLang().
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
            // instantiateItem returns the WebView itself as the page key, so an identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new WebView is built for each position rather than reused; destroyItem removes it
            // from the pager again.
            WebView webView = new WebView(container.getContext());
            if (position == 0) {
                getIntent().getIntExtra(Constants.CURRENT_PAGE, 0);
            }
            String bookPageData = "";
            // The pager position is mapped to a book page by the base activity before any lookup.
            int page = getPageFromPosition(position);
            if(!book.getPdf().contains("sqlite")) {
                bookPageData = readerHelper.getBookPageData(page, ihrab);
                // Empty text for a non-sqlite book is replaced by a fixed message, so the page is
                // never blank.
                if (bookPageData.isEmpty()) {
                    bookPageData = "صفحہ خالی ہے، براہ کرم اگلے صفحے پر جائیں یا پی ڈی ایف میں سوئچ کریں";
                }
            } else {
                // Skip forward past empty pages
                String text = readerHelper.getShamilaBookPageData(page, ihrab );
                // Each empty result moves page on by one until some page has text, so the shown
                // content can come from a later page than the position maps to. position itself is
                // unchanged for highlighting and for the view map.
                while (text.isEmpty()) {
                    text = readerHelper.getShamilaBookPageData(page + 1, ihrab );
                    page = page + 1;
                }
                bookPageData = text;
            }
            String formattedText = highlightText(bookPageData, searchOptions, position);
            webView.loadDataWithBaseURL(null, htmlStart + formattedText + htmlEnd,
                    "text/html", "utf-8", "about:blank");
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            MaktabaUtils.setLocale(webView.getContext());
            // The WebView is recorded under its pager position, replacing any view stored earlier
            // for that position.
            instantiatedViewsSparsedArray.put(position, webView);
            return webView;
        }

        /**
         * Recursively returns the first non-empty text at page or after it, read with ihrab false;
         * e.g. if pages 4 and 5 are empty, a call for page 4 returns page 6's text.
         */
        private String get_page_data(int page, String bookPageData ) {
            String potential = readerHelper.getBookPageData(page, false);
            if(potential.equalsIgnoreCase("")) {
                potential = get_page_data( page + 1, potential );
            }
            return potential;
        }

        private String highlightText(String pageData, SearchOptions searchOptions, int position) {
            // Missing or empty text at position 1 is shown as a title block: book name, author, a
            // fixed label and publisher, separated by <br/>. If a getter throws, the block keeps
            // whatever was appended before the failure.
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
            // \r\n is tried before \r and \n, so a Windows line ending becomes one <br/> rather
            // than two.
            Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
            Matcher matcher = pattern.matcher(pageData);
            if (matcher.find()) {
                formattedText = matcher.replaceAll("<br/>");
            }
            if (searchOptions == null) {
                return formattedText;
            }
            String rgxStr = buildRegex(searchOptions);
            // Matches inside a tag, such as the <br/> added above, are left alone.
            pattern = Pattern.compile("(?:" + rgxStr + ")(?![^<>]*>)");
            matcher = pattern.matcher(formattedText);
            int lastIndex = 0;
            StringBuilder output = new StringBuilder();
            // Text between matches is copied unchanged and each match is wrapped in <mark>; e.g.
            // pattern ab on "ab xab" gives "<mark>ab</mark> x<mark>ab</mark>".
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
            // Copies the tail after the last match, or the whole text when nothing matched.
            if (lastIndex < formattedText.length()) {
                output.append(formattedText.substring(lastIndex));
            }
            return output.toString();
        }

        /**
         * Builds the pattern one character at a time. Characters found in
         * MaktabaUtils.getMatchChars() are replaced by their mapped fragment, so one typed letter
         * can match several forms. A space stays literal for SearchMatch.FullMatch and otherwise
         * becomes |, making each word its own alternative. Other characters are appended quoted as
         * literals. Whole-word mode wraps the result, e.g. "ab cd" with no mapped letters and not
         * FullMatch gives \b(ab|cd)\b.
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
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so pages are rebuilt from current fields such as searchOptions
            // and ihrab.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
