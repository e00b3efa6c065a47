-- The bundled catalog database (assets/maktaba.sqlite), built by build/prepare.sh and copied into
-- place by db/DatabaseHelper. Sync* hold the whole catalog; category and book hold what has been
-- downloaded (empty at first). The numbers match stubs/server/server.sql.
PRAGMA encoding = 'UTF-8';
BEGIN;

CREATE TABLE SyncCategory (mjcn INTEGER PRIMARY KEY, Name TEXT, P_mjcn INTEGER NOT NULL DEFAULT 0, SortKey INTEGER NOT NULL DEFAULT 0);
CREATE TABLE category (mjcn INTEGER PRIMARY KEY, Name TEXT, P_mjcn INTEGER NOT NULL DEFAULT 0, SortKey INTEGER NOT NULL DEFAULT 0);

-- PDF is '' (not NULL) for a book with no PDF: callers compare it with "".
CREATE TABLE SyncBook (mjbn INTEGER PRIMARY KEY, mjcn INTEGER, mjan INTEGER, mjbt INTEGER, mjpn INTEGER,
    Name TEXT, Version INTEGER DEFAULT 1, PageCount INTEGER DEFAULT 0, Description TEXT DEFAULT '',
    PDF TEXT DEFAULT '', Language TEXT DEFAULT 'ur', SortKey INTEGER DEFAULT 0);
CREATE TABLE book (mjbn INTEGER PRIMARY KEY, mjcn INTEGER, mjan INTEGER, mjbt INTEGER, mjpn INTEGER,
    Name TEXT, Version INTEGER DEFAULT 1, PageCount INTEGER DEFAULT 0, Description TEXT DEFAULT '',
    PDF TEXT DEFAULT '', Language TEXT DEFAULT 'ur', SortKey INTEGER DEFAULT 0);

CREATE TABLE Author (mjan INTEGER PRIMARY KEY, Name TEXT, Biography TEXT DEFAULT '');
CREATE TABLE Publisher (mjpn INTEGER PRIMARY KEY, Name TEXT, Introduction TEXT DEFAULT '');

-- Key is not unique: insertPrefrences adds a row for a new version and readPreferences keeps
-- the last row read for a key.
CREATE TABLE property (Key TEXT, Value TEXT);

CREATE TABLE RecentBook (RecentBookID INTEGER PRIMARY KEY AUTOINCREMENT, mjbn INTEGER, PageNo INTEGER DEFAULT 0);
CREATE TABLE Favorite (FavoriteID INTEGER PRIMARY KEY AUTOINCREMENT, mjbn INTEGER, PageNo INTEGER DEFAULT 0, title TEXT);

CREATE TABLE ECodes (id INTEGER PRIMARY KEY AUTOINCREMENT, ecode TEXT, name TEXT, other_name TEXT,
    functions TEXT, status TEXT, source TEXT, health_info TEXT, uses TEXT, extra_uses TEXT);

-- Same statement as Constants.GALLERY_TABLE, which runs again after the copy.
CREATE TABLE if not exists `gallery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `parent_id` INTEGER, `is_book` INTEGER, `path` TEXT, `name` INTEGER, `type` TEXT, `sort_key` INTEGER);

-- Download ids (getDownloadId): book_name is "<mjbn>.mjbz" or a PDF name; url_id is the file's
-- name under the server's import/ or books/ path.
CREATE TABLE UnicodeIds (id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, url_id TEXT);

INSERT INTO SyncCategory (mjcn, Name, P_mjcn, SortKey) VALUES
    (1, 'قرآن و تفسیر', 0, 1),
    (11, 'تفسیر', 1, 1),
    (12, 'علوم القرآن', 1, 2),
    (2, 'حدیث', 0, 2),
    (21, 'شروح حدیث', 2, 1),
    (3, 'سیرت و تاریخ', 0, 3),
    (31, 'سیرت', 3, 1),
    (32, 'تاریخ', 3, 2);

INSERT INTO Author (mjan, Name, Biography) VALUES
    (1, 'احمد علی', 'تفسیر اور علوم القرآن کے استاد۔'),
    (2, 'محمد یوسف', 'حدیث کے مدرس اور مصنف۔'),
    (3, 'عبداللہ خان', 'سیرت اور تاریخ پر لکھنے والے۔');

INSERT INTO Publisher (mjpn, Name, Introduction) VALUES
    (1, 'مکتبہ نور', 'دینی کتب کا ادارہ۔'),
    (2, 'دارالکتب', 'اردو کتب کا ناشر۔');

-- mjbt: 1 text only, 2 PDF only, 3 text and PDF.
INSERT INTO SyncBook (mjbn, mjcn, mjan, mjbt, mjpn, Name, Version, PageCount, Description, PDF, Language, SortKey) VALUES
    (101, 11, 1, 3, 1, 'تفسیر کا تعارف', 1, 3, 'تفسیر کے بنیادی اصول۔', 'tafseer_taaruf.pdf', 'ur', 1),
    (102, 11, 1, 1, 1, 'قرآن کے آسان سبق', 1, 2, 'ابتدائی طلبہ کے لیے سبق۔', '', 'ur', 2),
    (103, 12, 1, 1, 2, 'علوم القرآن کی بنیادیں', 1, 2, 'علوم القرآن کا مختصر تعارف۔', '', 'ur', 1),
    (104, 21, 2, 3, 2, 'حدیث کے چالیس سبق', 1, 3, 'چالیس احادیث کی آسان شرح۔', 'hadith_chalees.pdf', 'ur', 1),
    (105, 31, 3, 2, 1, 'سیرت کے روشن پہلو', 1, 2, 'سیرت کے چند واقعات۔', 'seerat_pehlu.pdf', 'ur', 1),
    (106, 31, 3, 1, 2, 'اسلامی تاریخ کا خلاصہ', 1, 2, 'ابتدائی اسلامی تاریخ کا خلاصہ۔', '', 'ur', 2);

INSERT INTO UnicodeIds (book_name, url_id) VALUES
    ('101.mjbz', '101.mjbz'), ('102.mjbz', '102.mjbz'), ('103.mjbz', '103.mjbz'),
    ('104.mjbz', '104.mjbz'), ('105.mjbz', '105.mjbz'), ('106.mjbz', '106.mjbz'),
    ('tafseer_taaruf.pdf', 'tafseer_taaruf.pdf'), ('hadith_chalees.pdf', 'hadith_chalees.pdf'),
    ('seerat_pehlu.pdf', 'seerat_pehlu.pdf');

INSERT INTO ECodes (ecode, name, other_name, functions, status, source, health_info, uses, extra_uses) VALUES
    ('E100', 'Curcumin', 'Turmeric yellow', 'Colouring', 'Halal', 'From turmeric root', 'None known', 'Curry, cheese, margarine', 'Cosmetics'),
    ('E120', 'Carminic Acid', 'Carmine of Cochineal; C.I. 75470; Natural Red 4', 'Colouring', 'Haraam', 'From insect Cochineal', 'Red, Asthma, anaphylaxis (possibly lifethreatening), hay fever, hives, aspirin sensitive people may wish to avoid', 'Some alcoholic drinks, red apple sauce, pie fillings, meats, baked goods, yoghurt', 'Cosmetics, red eye make-up, shampoo, mascara'),
    ('E330', 'Citric Acid', '', 'Acidity regulator', 'Halal', 'From fruit or by fermentation', 'None known', 'Soft drinks, jams, sweets', ''),
    ('E441', 'Gelatine', '', 'Gelling agent', 'Haraam', 'From animal skin and bones', 'None known', 'Jelly, sweets, yoghurt', 'Capsules'),
    ('E471', 'Mono- and diglycerides of fatty acids', '', 'Emulsifier', 'Mushbooh', 'From plant or animal fat', 'None known', 'Bread, cakes, ice cream', '');

INSERT INTO gallery (id, parent_id, is_book, path, name, type, sort_key) VALUES
    (1, 0, 0, '', 'میری کتابیں', 'folder', 1),
    (2, 1, 0, '', 'تفسیر', 'folder', 1),
    (3, 1, 1, '', 'نمونہ.pdf', 'PDF', 2);

-- Everything Settings reads. StoragePath '' makes Settings.initialize pick the first writable
-- path and store it here. The versions are the catalog's state when this file was made.
INSERT INTO property (Key, Value) VALUES
    ('QuranTextColor', '#006400'),
    ('QuranTextFontSize', '24'),
    ('HadithTextColor', '#8B0000'),
    ('HadithTextFontSize', '20'),
    ('UrduTextColor', '#000000'),
    ('UrduTextFontSize', '18'),
    ('ArabicTextColor', '#00008B'),
    ('ArabicTextFontSize', '20'),
    ('HeadingTextColor', '#046D81'),
    ('ReferenceTextColor', '#555555'),
    ('MaxSearchResults', '100'),
    ('ONLY_WIFI', '0'),
    ('DefaultBookViewer', 'UNICODE_VIEWER'),
    ('StoragePath', ''),
    ('AuthVersion', '3'),
    ('BookVersion', '6'),
    ('CatVersion', '8'),
    ('PubVersion', '2');

COMMIT;
