/*
 * Reads two kinds of SQLite book file and searches their text: files with Information, Content and
 * Title tables, and "Shamila" files with info and pages tables. Each getter opens the readable
 * database, runs one rawQuery and copies rows into strings, a Book or Title objects. Most getters
 * catch SQLite errors and return a default instead: an empty string, zero, an empty list or a
 * blank Title. searchInTheBook runs SQL built by QueryBuilder and strips HTML from each page. It
 * then summarises the page with TextHeighlighter and buildRegex, and skips any page already
 * recorded in the static Constants.searchUniqueResultsList. That list persists across calls, so a
 * page found earlier is skipped until the list is emptied.
 */
package com.bellarel.bellarel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.widget.Toast;

import com.bellarel.bellarel.model.Book;
import com.bellarel.bellarel.model.SearchMatch;
import com.bellarel.bellarel.model.SearchOptions;
import com.bellarel.bellarel.model.SearchResult;
import com.bellarel.bellarel.model.SearchUniqueResults;
import com.bellarel.bellarel.model.Title;
import com.bellarel.bellarel.search.QueryBuilder;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BooksAnalyzer extends SQLiteOpenHelper {

	

	private final Context context;
	/**
	 * The helper's schema version comes from the constructor argument or the literal 2, never from
	 * this field.
	 */
	public int version = 2;

	/**
	 * Opens db_name with schema version 2.
	 */
	public BooksAnalyzer(Context context, String db_name) {

		/* arguments: context, db name, cursor factory, db version */
		super(context, db_name, null, 2);
		this.context = context;
	}

	/**
	 * Opens db_name with the caller's version; SQLiteOpenHelper compares it with the version
	 * stored in the file and calls onUpgrade when it is higher.
	 */
	public BooksAnalyzer(Context context, String db_name, int version) {

		/* arguments: context, db name, cursor factory, db version */
		super(context, db_name, null, version);
		this.context = context;
	}

	/* create a dummy DB method */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables are created, so every query below expects its tables to exist already; on a
		// new empty file the guarded getters fall back to their defaults.
		System.out.print(0);
	}

	/* create a dummy DB method */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change leaves the file's schema untouched.
		System.out.print(0);
	}
	
	/*********shamila books*********************/
	/***
	 * 
	 * 
	 * Method to get book name from shamila
	 */
	public String getShamilaBookName()
	{
		// The catch returns the initial "" when the info table or value column cannot be read.
		String bookName = "", query = "";
		try {
			query = "select value from info where name = 'booktitle'";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cr = db.rawQuery(query, null);

			if (cr.moveToFirst())
				bookName = cr.getString(cr.getColumnIndex("value"));
			else
				return "";
		} catch (Exception ex) {
		}
		return bookName;
	}
	
	public String getShamilaBookCatName()
	{
		String categoryName = "", query = "";
		try {
			// Same lookup as getShamilaBookName, for the row named 'category0title'.
			query = "select value from info where name = 'category0title'";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cr = db.rawQuery(query, null);

			if (cr.moveToFirst())
				categoryName = cr.getString(cr.getColumnIndex("value"));
			else
				return "";
		} catch (Exception ex) {
		}
		return categoryName;
	}
	/***********************************************************************************************************************************/
	/***
	 * 
	 * 
	 * Method to get book details when open in Shamila Projects
	 */

	public Book getShamilaBookInfo() {
		String query = "";
		// Stays null only if opening or querying fails; once the query succeeds the caller gets a
		// Book, possibly with no fields set.
		Book book = null;
		try {
			query = "select * from info";
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cr = db.rawQuery(query, null);
			book = new Book();

			if (cr.moveToFirst()) {

				do {
					String key = cr.getString(cr.getColumnIndex("Key"));
					String value = cr.getString(cr.getColumnIndex("Value"));

					// Keys match case-insensitively and unknown keys are ignored. A non-numeric
					// value for a numeric key throws NumberFormatException, which the outer catch
					// swallows. The loop then stops, and the Book keeps only the fields set by
					// earlier rows.
					if ("MJBN".equalsIgnoreCase(key))
						book.setMJBN(Integer.parseInt(value));

					else if ("MJCN".equalsIgnoreCase(key))
						book.setMJCN(Integer.parseInt(value));
					else if ("MJAN".equalsIgnoreCase(key))
						book.setMJAN(Integer.parseInt(value));
					else if ("MJBT".equalsIgnoreCase(key))
						book.setMJBT(Integer.parseInt(value));

					else if ("MJPN".equalsIgnoreCase(key))
						book.setMJPN(Integer.parseInt(value));
					else if ("Name".equalsIgnoreCase(key))
						book.setName(value);
					else if ("Version".equalsIgnoreCase(key))
						book.setVersion(Integer.parseInt(value));
					else if ("PageCount".equalsIgnoreCase(key))
						book.setPageCount(Integer.parseInt(value));
					else if ("Description".equalsIgnoreCase(key))
						book.setDescription(value);
					else if ("PDF".equalsIgnoreCase(key))
						book.setPdf(value);
					else if ("Language".equalsIgnoreCase(key))
						book.setLang(value);
					else if ("SortKey".equalsIgnoreCase(key))
						book.setSortKey(Integer.parseInt(value));
					else if ("ANAME".equalsIgnoreCase(key))
						book.setAuthorName(value);
					else if ("PNAME".equalsIgnoreCase(key))
						book.setPublisherName(value);

				} while (cr.moveToNext());
			}
			cr.close();

		} catch (Exception ex) {

		}

		return book;
	}
	/***
	 * 
	 * @return
	 * 
	 * Method to get book details from the db file
	 */
	public Book getBookInfo() {
		String query = "";
		Book book = null;
		try {
			// Same key/value walk as getShamilaBookInfo, but over the information table of the
			// other book format.
			query = "select * from information";
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cr = db.rawQuery(query, null);
			book = new Book();

			if (cr.moveToFirst()) {

				do {
					String key = cr.getString(cr.getColumnIndex("Key"));
					String value = cr.getString(cr.getColumnIndex("Value"));

					if ("MJBN".equalsIgnoreCase(key))
						book.setMJBN(Integer.parseInt(value));

					else if ("MJCN".equalsIgnoreCase(key))
						book.setMJCN(Integer.parseInt(value));
					else if ("MJAN".equalsIgnoreCase(key))
						book.setMJAN(Integer.parseInt(value));
					else if ("MJBT".equalsIgnoreCase(key))
						book.setMJBT(Integer.parseInt(value));

					else if ("MJPN".equalsIgnoreCase(key))
						book.setMJPN(Integer.parseInt(value));
					else if ("Name".equalsIgnoreCase(key))
						book.setName(value);
					else if ("Version".equalsIgnoreCase(key))
						book.setVersion(Integer.parseInt(value));
					else if ("PageCount".equalsIgnoreCase(key))
						book.setPageCount(Integer.parseInt(value));
					else if ("Description".equalsIgnoreCase(key))
						book.setDescription(value);
					else if ("PDF".equalsIgnoreCase(key))
						book.setPdf(value);
					else if ("Language".equalsIgnoreCase(key))
						book.setLang(value);
					else if ("SortKey".equalsIgnoreCase(key))
						book.setSortKey(Integer.parseInt(value));
					else if ("ANAME".equalsIgnoreCase(key))
						book.setAuthorName(value);
					else if ("PNAME".equalsIgnoreCase(key))
						book.setPublisherName(value);

				} while (cr.moveToNext());
			}
			cr.close();

		} catch (Exception ex) {

		}

		return book;
	}

	

	/***
	 * 
	 * @param pageNo
	 * @param ihrab
	 * @return
	 * 
	 * Get page content from database 
	 */
	 public String getBookPageData(int pageNo, boolean ihrab) {
		 String book_content = "", query = "";
		 try {
			 // ihrab picks the ContentF column, otherwise ContentP; for example pageNo 12 gives
			 // "select ContentF from Content where PageNo = 12". A missing page leaves "", and
			 // only SQLiteException is caught.
			 if (ihrab)
				 query = "select ContentF from Content where PageNo = " + pageNo;
			 else
				 query = "select ContentP from Content where PageNo = " + pageNo;

			 SQLiteDatabase db = this.getReadableDatabase();
			 Cursor cr = db.rawQuery(query, null);
			 if (cr.moveToFirst())
			 {
				 if (ihrab)
					 book_content = cr.getString(cr.getColumnIndex("ContentF"));
				 else
					 book_content = cr.getString(cr.getColumnIndex("ContentP"));
			 }
			 cr.close();
		 } catch (SQLiteException ex) {
		 }
		 return book_content;
	 }
	 
	 /***
		 * 
		 * @param pageNo
		 * @param ihrab
		 * @return
		 * 
		 * Get page content from shamila database 
		 */
		 public String getShamilaBookPageData(int pageNo, boolean ihrab) {
			 String book_content = "", query = "";
			 try {
				 // Shamila pages are addressed by position, not by stored number: pageNo 1 gives
				 // OFFSET 0, the first row in the order SQLite returns them.
				 if (ihrab)
					 query = "SELECT page FROM pages LIMIT 1 OFFSET " + (pageNo - 1);
				 else
					 query = "SELECT page FROM pages LIMIT 1 OFFSET " +(pageNo - 1);

				 SQLiteDatabase db = this.getReadableDatabase();
				 Cursor cr = db.rawQuery(query, null);
				 if (cr.moveToFirst())
				 {
					 if (ihrab)
						 book_content = cr.getString(cr.getColumnIndex("page"));
					 else
						 book_content = cr.getString(cr.getColumnIndex("page"));
				 }
				 cr.close();
			 } catch (SQLiteException ex) {
			 }
			 return book_content;
		 }
	 
	 
	/**
	 * 
	 * @param parentId
	 * @return
	 * Get list of all book title
	 */
	public List<Title> getBookTitles(int parentId) {
		List<Title> booktitles = new ArrayList<Title>();
		// Returns the direct children of parentId in SortKey order; column positions 0 to 4 follow
		// this select list.
		String selectQuery = "SELECT TitleID, PageNo, ParentID, Title, SortKey  FROM Title WHERE ParentId = "
				+ parentId + " ORDER BY SortKey";

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Title title = new Title();
					title.setTitleID(cursor.getInt(0));
					title.setPageNo(cursor.getInt(1));
					title.setParentID(cursor.getInt(2));
					title.setTitle(cursor.getString(3));
					title.setSortKey(cursor.getInt(4));

					// Runs one extra count query per row to set the child flag.
					title.hasChild(bookHasChildren(title.getTitleID()));

					booktitles.add(title);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLiteCantOpenDatabaseException ex) {
			System.out.print("exception on title table");
		} catch (SQLiteException ex) {
			System.out.print("exception on title table");
		}
		return booktitles;
	}
	
	/**
	 * 
	 * @param parentId
	 * returns true if the title has children, false otherwise
	 */
	private  boolean bookHasChildren(int parentId) {
		// Has no try block, so a SQLiteException reaches the caller; getBookTitles and
		// getBookTitle both catch it.
		String selectQuery = "SELECT count(*) as rowcount  FROM Title WHERE ParentId = "+ parentId;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = 0;
		 if (cursor.moveToFirst())          
				count = cursor.getInt(0);              

		cursor.close();
		return (count>0) ? true:false;
	}
	
	/**
	 * 
	 * @param titleID
	 * @return
	 * get title for the passed id
	 */
	public Title getBookTitle(int titleID)
	{
		// Returned even when no row matches, with fields left at Title's defaults.
		Title title = new Title();
		try {
			String query = "SELECT TitleID, PageNo, ParentID, Title, SortKey  FROM Title WHERE TitleID = "
					+ titleID + " ORDER BY SortKey";
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cur = db.rawQuery(query, null);

			if (cur.moveToFirst()) {

				title.setTitleID(cur.getInt(0));
				title.setPageNo(cur.getInt(1));
				title.setParentID(cur.getInt(2));
				title.setTitle(cur.getString(3));
				title.setSortKey(cur.getInt(4));
				title.hasChild(bookHasChildren(title.getTitleID()));
			}
			cur.close();
		} catch (SQLiteException ex) {
			Toast.makeText(context, "Failed to open the Title", Toast.LENGTH_LONG);
		}
		return title;
	}
	
	
	/***
	 * 
	 * @return
	 * Get Page Count
	 */
	public int getPageCount(){
		String query = "";
		// Starts as "0" so an empty result parses to 0. parseInt runs outside the try, so a stored
		// NULL or non-integer Value throws NumberFormatException to the caller.
		String PageCount= "0"; 
		try {
			// LIKE without wildcards matches 'PageCount' exactly apart from ASCII letter case.
			query = "select Value from Information where `Key` like 'PageCount'";

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cur = db.rawQuery(query, null);

			if (cur.moveToFirst()) {

				PageCount = cur.getString(cur.getColumnIndex("Value"));

			}
			cur.close();
		} catch (SQLiteException ex) {
			Toast.makeText(this.context, "Failed to open the Pages Count", Toast.LENGTH_LONG);
		}
		return Integer.parseInt(PageCount);
	}
	
	/***
	 * get page count from shamila books
	 * @return
	 */
	public int getPageCountShamila(){
		String query = "";
		int PageCount= 0; 
		try {
			// count(*) always yields one row, so the result is the number of page rows and 0 for
			// an empty table.
			query = "select count(*) as count from pages limit 1";

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cur = db.rawQuery(query, null);

			if (cur.moveToFirst()) {

				PageCount = cur.getInt(cur.getColumnIndex("count"));

			}
			cur.close();
		} catch (SQLiteException ex) {
			Toast.makeText(this.context, "Failed to open the Pages Count", Toast.LENGTH_LONG);
		}
		return PageCount;
	}
	
	public int getFirstPageNumberShamila(){
		String query = "";
		int PageNumber= 0; 
		try {
			// Returns the lowest stored pagenumber, or 0 when the table is empty and no row comes
			// back.
			query = "select pagenumber from pages ORDER by pagenumber asc limit 1";

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cur = db.rawQuery(query, null);

			if (cur.moveToFirst()) {

				PageNumber = cur.getInt(cur.getColumnIndex("pagenumber"));

			}
			cur.close();
		} catch (SQLiteException ex) {
			Toast.makeText(this.context, "Failed to open the Pages Count", Toast.LENGTH_LONG);
		}
		return PageNumber;
	}

	/********************************************** Search in the Book Content *********************************************************/
	 public List<SearchResult> searchInTheBook(SearchOptions options, Book book)
	 {
	 	// Nothing here is caught, so a failing query propagates. Column 0 is read as the page
	 	// number and column 1 as the page's HTML.
	 	List<SearchResult> results = new ArrayList<SearchResult>();
	 	QueryBuilder qb = new QueryBuilder();
		String sql = qb.buildQuery(options);
		
		SQLiteDatabase db = this.getReadableDatabase();
	 
		Cursor cursor = db.rawQuery(sql, null);
		
	
		if (cursor.moveToFirst()) {
			do{
				SearchResult result = new SearchResult();
				result.setPageNo(cursor.getInt(0));
				String content = Html.fromHtml(cursor.getString(1)).toString();
				result.setMjbn(book.getMJBN());
				result.setBookName(book.getName());
				result.setSearchOptions(options);
				result.setSummary(TextHeighlighter(content, result.getSearchOptions()));
				
				// A dedup key made of book MJBN, page and summary; the summary is recomputed with
				// the same inputs.
				SearchUniqueResults uniqueResults = new SearchUniqueResults();
				uniqueResults.setPageNo(cursor.getInt(0));
				uniqueResults.setMjbn(book.getMJBN());
				uniqueResults.setSummary(TextHeighlighter(content, result.getSearchOptions()));
				
				
				// The scan covers every earlier result from any book, so the search cost grows
				// with the list; a row is kept only if no entry shares its MJBN, page and summary.
				if(!checkResultsExistance(Constants.searchUniqueResultsList, uniqueResults))
				{
					Constants.searchUniqueResultsList.add(uniqueResults);
					results.add(result);
				}
				
			}while (cursor.moveToNext());
		}

		cursor.close();
		
		return results;
	 }
	 
	 /**
	  * Linear scan; summaries compare ignoring case, MJBN and page compare exactly.
	  */
	 public boolean checkResultsExistance(List<SearchUniqueResults> list,
				SearchUniqueResults item) {
			boolean isExists = false;

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMJBN() == item.getMJBN()
						&& list.get(i).getPageNo() == item.getPageNo() && list.get(i).getSummary().equalsIgnoreCase(item.getSummary())) {
					isExists = true;
					break;
				}
			}

			return isExists;
		}
	 
	/* Builds a short HTML summary with up to four highlighted matches and a few words of context around them */
	private String TextHeighlighter(String contents, SearchOptions options) {

		if (contents == null)
			return "";

		// "\r\n" becomes one <br/> because it is tried first; "\n\r" becomes two, since "\n"
		// matches alone before that alternative is reached.
		Pattern spacer = Pattern.compile("(\r\n|\r|\n|\n\r)");
		Matcher matcher = spacer.matcher(contents);
		if (matcher.find())
			contents = matcher.replaceAll("<br/>");

		String text = contents;

		// Without options the text is returned in full, with only the line breaks converted.
		if (options == null) {
			return text;
		}

		// Search characters outside matchChars enter the pattern as written, so regex
		// metacharacters in the text keep their regex meaning.
		Pattern termRegex = Pattern.compile(buildRegex(options));

		Matcher termMatcher = termRegex.matcher(text);
		int idx = 0;

		int matchCount = 0;
		StringBuilder out = new StringBuilder();
		String[] resultArray = null;
		while (termMatcher.find()) {
			int matchStart = termMatcher.start();
			int matchEnd = termMatcher.end();
			if (idx < matchStart) {
				String range = text.substring(idx, matchStart);
				// Splits the gap into words on single spaces. Each word is appended back with one
				// trailing space.
				resultArray = range.split(" ");
				// Only gaps after the first match are shortened: more than ten words keeps words 0
				// to 4 and then "..". The first gap (idx 0) gets just its tail.
				if (idx > 0 && resultArray.length > 10) {

					for (int k = 0; k < 5; k++) {
						out.append(resultArray[k] + " ");
					}
					out.append("..");
				}
				// Keeps the last six words of the gap. For a 20-word gap rest_start is 14, giving
				// words 14 to 19; for 8 words it is 2, dropping words 0 and 1 with no "..".
				int rest_start = Math.max(0, resultArray.length - 5 - 1);
				for (int j = rest_start; j < resultArray.length; j++) {
					out.append(resultArray[j] + " ");
				}
			}
			// Each match is wrapped in a yellow font tag and followed by one space, so summaries
			// are HTML.
			out.append("<font color='#FFFF00'>" + termMatcher.group() + "</font> ");
			idx = matchEnd;
			matchCount += 1;

			// Counts reach 4 on the fourth match, so at most four matches are highlighted and
			// later text is ignored.
			if (matchCount > 3)
				break;
		}
		// Appends up to five words that follow the last highlighted match.
		if (idx < text.length()) {
			String range = text.substring(idx);
			resultArray = range.split(" ");
			for (int j = 0; j < Math.min(5, resultArray.length); j++) {
				out.append(resultArray[j] + " ");
			}
		}
		return out.toString();

	}
	
	/**
	 * Builds the pattern one character at a time, replacing any character that has a
	 * MaktabaUtils.getMatchChars entry with that entry's string. For FullMatch a space stays
	 * literal; otherwise it becomes "|", so "ab cd" yields "ab|cd", and with whole words
	 * "\b(ab|cd)\b". The parentheses keep the alternation inside the word boundaries.
	 */
	private String buildRegex(SearchOptions options) {
		HashMap matchChars = MaktabaUtils.getMatchChars();
		StringBuilder query = new StringBuilder();

		if (options.isWholeWords())
			query.append("\\b(");

		for (char character : options.getSearchText().toCharArray()) {
			if (matchChars.containsKey(character + "")) {
				query.append((String) matchChars.get(character + ""));
			} else if (character == ' ') {
				if (options.getSearchMatch() == SearchMatch.FullMatch) {
					query.append(character);
				} else {
					query.append("|");
				}
			} else {
				query.append(character);
			}
		}

		if (options.isWholeWords())
			query.append(")\\b");

		return query.toString();
	}
	 
	
	
	
}
