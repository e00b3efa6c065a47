-- The stand-in server's catalog (stubs/server/server.py loads it into memory at start). The rows
-- match src/main/sql/maktaba.sql; version_data is the catalog version in which a row last changed.
-- The bundled database holds versions Auth 3, Book 6, Cat 8, Pub 2, so the rows above those are
-- the changes that a catalog sync brings.
CREATE TABLE category (mjcn INTEGER PRIMARY KEY, Name TEXT, P_mjcn INTEGER, SortKey INTEGER, version_data INTEGER);
CREATE TABLE author (mjan INTEGER PRIMARY KEY, Name TEXT, Biography TEXT, version_data INTEGER);
CREATE TABLE publisher (mjpn INTEGER PRIMARY KEY, Name TEXT, Introduction TEXT, version_data INTEGER);
CREATE TABLE book (mjbn INTEGER PRIMARY KEY, mjcn INTEGER, mjan INTEGER, mjbt INTEGER, mjpn INTEGER,
    Name TEXT, Version INTEGER, PageCount INTEGER, Description TEXT, Pdf TEXT, Language TEXT,
    SortKey INTEGER, version_data INTEGER);
CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT, "desc" TEXT, created_at TEXT);
CREATE TABLE complaint (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, content TEXT, number TEXT, name TEXT);

INSERT INTO category VALUES
    (1, 'قرآن و تفسیر', 0, 1, 1), (11, 'تفسیر', 1, 1, 2), (12, 'علوم القرآن', 1, 2, 3),
    (2, 'حدیث', 0, 2, 4), (21, 'شروح حدیث', 2, 1, 5), (3, 'سیرت و تاریخ', 0, 3, 6),
    (31, 'سیرت', 3, 1, 7), (32, 'تاریخ اسلام', 3, 3, 9);
INSERT INTO author VALUES
    (1, 'احمد علی', 'تفسیر اور علوم القرآن کے استاد۔', 1),
    (2, 'محمد یوسف', 'حدیث کے مدرس اور مصنف۔', 2),
    (3, 'عبداللہ خان', 'سیرت اور تاریخ پر لکھنے والے، لاہور کے رہنے والے۔', 4);
INSERT INTO publisher VALUES
    (1, 'مکتبہ نور', 'دینی کتب کا ادارہ۔', 1),
    (2, 'دارالکتب لاہور', 'اردو کتب کا ناشر۔', 3);
INSERT INTO book VALUES
    (101, 11, 1, 3, 1, 'تفسیر کا تعارف', 1, 3, 'تفسیر کے بنیادی اصول۔', 'tafseer_taaruf.pdf', 'ur', 1, 1),
    (102, 11, 1, 1, 1, 'قرآن کے آسان سبق', 1, 2, 'ابتدائی طلبہ کے لیے سبق۔', '', 'ur', 2, 2),
    (103, 12, 1, 1, 2, 'علوم القرآن کی بنیادیں', 1, 2, 'علوم القرآن کا مختصر تعارف۔', '', 'ur', 1, 3),
    (104, 21, 2, 3, 2, 'حدیث کے چالیس سبق', 1, 3, 'چالیس احادیث کی آسان شرح۔', 'hadith_chalees.pdf', 'ur', 1, 4),
    (105, 31, 3, 2, 1, 'سیرت کے روشن پہلو', 1, 2, 'سیرت کے چند واقعات۔', 'seerat_pehlu.pdf', 'ur', 1, 5),
    (106, 32, 3, 1, 2, 'اسلامی تاریخ کا خلاصہ', 1, 2, 'ابتدائی اسلامی تاریخ کا خلاصہ۔', '', 'ur', 2, 7);
INSERT INTO news ("desc", created_at) VALUES
    ('نئی کتابیں جلد شامل کی جائیں گی۔', '2026-11-30 10:00:00'),
    ('سیرت کی نئی کتاب اب دستیاب ہے۔', '2026-12-20 09:30:00');
