/*
 * Exposes the question-type table through a ContentProvider. Every operation ignores the uri when
 * choosing the table and runs on the database held by SqlHelper.
 */
package com.pridatra.npc.mushroom.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 题目类型表 db_table_name_typesubject 的 Provider，所有 uri 都操作这一张表。
 */
public class SubjectTypeProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * onCreate opens nothing, so each call goes through getinitstanc first to make sure the static
     * database has been set.
     */
    private SQLiteDatabase getDb() {
        SqlHelper.getinitstanc(getContext());
        return SqlHelper.database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDb().query(Db_Constant.Db_table_Name_2, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = getDb().insert(Db_Constant.Db_table_Name_2, null, values);
        // SQLiteDatabase.insert returns -1 on failure; on success the row id is appended to the
        // given uri, so id 7 gives that uri followed by "/7".
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        }
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDb().delete(Db_Constant.Db_table_Name_2, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDb().update(Db_Constant.Db_table_Name_2, values, selection, selectionArgs);
    }
}
