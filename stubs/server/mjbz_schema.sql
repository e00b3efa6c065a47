-- Schema of a book file (.mjbz, an SQLite database) as db/BooksAnalyzer and search/QueryBuilder
-- read it. server.py runs this, then books/<mjbn>.sql, then fills Information from its catalog.
PRAGMA user_version = 2;
-- Key/Value pairs: MJBN, MJCN, MJAN, MJBT, MJPN, Name, Version, PageCount, Description, PDF,
-- Language, SortKey, ANAME (author name), PNAME (publisher name).
CREATE TABLE Information (`Key` TEXT, Value TEXT);
-- One row a page. ContentP is the plain text (shown, and searched by QueryBuilder); ContentF the
-- same page with diacritics (i'rab), shown when the reader turns them on. Both are HTML using the
-- tags MaktabaUtils.getTagCSS styles: ur, ar, urh1..3, arh1..3, qr, hd, arref.
CREATE TABLE Content (PageNo INTEGER PRIMARY KEY, ContentP TEXT, ContentF TEXT);
-- Table of contents; ParentID 0 is the top level.
CREATE TABLE Title (TitleID INTEGER PRIMARY KEY, PageNo INTEGER, ParentID INTEGER DEFAULT 0, Title TEXT, SortKey INTEGER DEFAULT 0);
