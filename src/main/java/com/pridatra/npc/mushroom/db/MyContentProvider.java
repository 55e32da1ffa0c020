/*
 * A content provider that maps query, insert, update and delete onto the one table
 * db_table_name_subject through SqlHelper; the Uri never changes which table is used. Insert and
 * update open a writable database from SqlHelper's helper and act on it. Query opens a readable
 * one and then runs on SqlHelper.database. Delete goes to SqlHelper.database without opening
 * anything first.
 */
package com.pridatra.npc.mushroom.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MyContentProvider extends ContentProvider {
    private SQLiteDatabase sqlDB;

    @Override
    public boolean onCreate() {

        // Nothing is opened here; each operation gets its database when it is called.
        return true;
    }




    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        sqlDB = SqlHelper.getinitstanc(getContext()).openHelper.getReadableDatabase();
        Log.i("aa", projection+"");
        Log.i("aa", selection+"");
        Log.i("aa", selectionArgs+"");
        return SqlHelper.database.query(Db_Constant.Db_table_Name_1, projection, selection,
                selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets null, so no MIME type is declared.
        return null;
    }




    @Override
    public Uri insert(Uri uri, ContentValues values) {


        sqlDB = SqlHelper.getinitstanc(getContext()).openHelper.getWritableDatabase();
        long rowId = sqlDB.insert(Db_Constant.Db_table_Name_1, "", values);
        // SQLite gives -1 for a failed insert, and that case, or a row id of 0, falls through to
        // the SQLException. On success, the caller's Uri is returned unchanged, without the new
        // row id appended.
        if(rowId > 0)
        {
            Log.i("aa", rowId+"\ufffd\u0279\ufffd");
            return uri;
        }
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return SqlHelper.database.delete(Db_Constant.Db_table_Name_1, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        sqlDB = SqlHelper.getinitstanc(getContext()).openHelper.getWritableDatabase();
        // Returns the number of rows changed.
        return sqlDB.update(Db_Constant.Db_table_Name_1, values, selection, selectionArgs);
    }
}
