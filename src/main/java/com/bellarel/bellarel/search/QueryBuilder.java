/*
 * Turns a SearchOptions into an SQL SELECT string whose WHERE clause is built from GLOB patterns.
 * The search type picks the table and column. The match mode decides whether the text becomes one
 * pattern, a run of words in order, or words joined by and or or. The whole-words flag expands a
 * term into four space-bounded alternatives. Each term passes through MaktabaUtils.ignoreOrNot and
 * then escapeQuotes before it is pasted into a quoted literal.
 */
package com.bellarel.bellarel.search;

import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchType;
import com.bellarel.bellarel.utils.MaktabaUtils;

public class QueryBuilder {

    public String buildQuery(SearchOptions searchOptions) {

        String fieldName;
        StringBuilder sbQuery = new StringBuilder();
        // OnlyTitles reads title.title. Indexed, CompleteBook and a null type all fall through to
        // content.contentp. Both columns are aliased as content, so the caller reads a single
        // column name.
        if (searchOptions.getSearchType() == SearchType.OnlyTitles) {
            sbQuery.append("select pageno, title as content from title where ");
            fieldName = "title";
        }
        else {
            sbQuery.append("select pageno, contentp as content from content where ");
            fieldName = "contentp";
        }

        if (searchOptions.getSearchMatch() == SearchMatch.FullMatch) {
            // The four alternatives match the phrase at the start, at the end, in the middle, or
            // as the whole field. For example, text ab gives GLOB 'ab *' OR '* ab' OR '* ab *' OR
            // 'ab'.
            if (searchOptions.isWholeWords()) {
                sbQuery.append(fieldName + " GLOB '" + escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(), searchOptions.isIgnoreChars())) + " *' OR ");
                sbQuery.append(fieldName + " GLOB '* " + escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(), searchOptions.isIgnoreChars())) + "' OR ");
                sbQuery.append(fieldName + " GLOB '* " + escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(), searchOptions.isIgnoreChars())) + " *' OR ");
                sbQuery.append(fieldName + " GLOB '" + escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(), searchOptions.isIgnoreChars())) + "'");
            }
            else
                sbQuery.append(fieldName + " GLOB '*" + escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(), searchOptions.isIgnoreChars())) + "*' ");
        }
        else if (searchOptions.getSearchMatch() == SearchMatch.OrderMatch) {
            // Words are chained with * inside a single pattern, so a b becomes GLOB '*a*b*',
            // matching both words in that order with anything in between. Repeated spaces yield
            // empty tokens, which only add another *.
            String[] arrWords = searchOptions.getSearchText().split(" ");
            sbQuery.append(fieldName + " GLOB '*");
            for (String st : arrWords) {
                sbQuery.append(escapeQuotes(MaktabaUtils.ignoreOrNot(st, searchOptions.isIgnoreChars())) + "*");
            }
            sbQuery.append("'");
        }
        else {
            // This branch handles AllWords, AnyWord and a null match mode; a null mode joins words
            // with or, like AnyWord. For example, AnyWord a b without wholeWords gives contentp
            // GLOB '*a*' or contentp GLOB '*b*'.
            String[] arrWords = searchOptions.getSearchText().split(" ");
            for (int i = 0; i < arrWords.length; i++) {
                if (searchOptions.isWholeWords()) {
                    // The parentheses group a word's four ORed patterns. Without them, AND would
                    // bind tighter than OR and mix the patterns of neighbouring words.
                    sbQuery.append("(" + fieldName + " GLOB '" + escapeQuotes(MaktabaUtils.ignoreOrNot(arrWords[i], searchOptions.isIgnoreChars())) + " *' OR ");
                    sbQuery.append(fieldName + " GLOB '* " + escapeQuotes(MaktabaUtils.ignoreOrNot(arrWords[i], searchOptions.isIgnoreChars())) + "' OR ");
                    sbQuery.append(fieldName + " GLOB '* " + escapeQuotes(MaktabaUtils.ignoreOrNot(arrWords[i], searchOptions.isIgnoreChars())) + " *' OR ");
                    sbQuery.append(fieldName + " GLOB '" + escapeQuotes(MaktabaUtils.ignoreOrNot(arrWords[i], searchOptions.isIgnoreChars())) + "')");
                }
                else
                    sbQuery.append(fieldName + " GLOB '*" + escapeQuotes(MaktabaUtils.ignoreOrNot(arrWords[i], searchOptions.isIgnoreChars())) + "*' ");
                // A separator goes only between words, so the clause never ends with a dangling
                // and or or.
                if (i < arrWords.length-1) {
                    if (searchOptions.getSearchMatch() == SearchMatch.AllWords)
                        sbQuery.append(" and ");
                    else
                        sbQuery.append(" or ");
                }
            }
        }
        return sbQuery.toString();
    }

    // Doubles single quotes so the pattern stays inside its SQL string literal.
    private static String escapeQuotes(String text) {
        // A null passes through as null, and string concatenation then writes it into the pattern
        // as the text null.
        return text == null ? null : text.replace("'", "''");
    }
}
