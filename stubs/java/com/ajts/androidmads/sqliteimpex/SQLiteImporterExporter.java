// Stand-in for com.ajts.androidmads.sqliteimpex.SQLiteImporterExporter from the SQLite
// Importer Exporter library (not served by any registry here).
package com.ajts.androidmads.sqliteimpex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper over the named database file. The schema comes with the imported file, so
 * creating and upgrading add nothing.
 */
public class SQLiteImporterExporter extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public SQLiteImporterExporter(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
