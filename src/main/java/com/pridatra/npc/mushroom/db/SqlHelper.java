/*
 * Opens the app's SQLite database through SQLiteOpenHelper and keeps one helper per application
 * context, with the open database in a static field that other classes, such as the provider, read
 * directly. The first getinitstanc call, or any call made with a different application context,
 * builds a new helper whose constructor opens the database. The two tables are created only when
 * the database file does not exist yet. Cursor rows are turned into lists of ContentValues for
 * callers.
 */
package com.pridatra.npc.mushroom.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用数据库 rs_db：题目表和题目类型表，表名与字段名取自 Db_Constant。
 * database 在第一次取实例时打开，之后一直保持打开。
 */
public class SqlHelper {
    /**
     * Static, so it is set only after getinitstanc has run once; reading it earlier gives null.
     */
    public static SQLiteDatabase database;
    private static SqlHelper sqlHelper;
    public SQLiteOpenHelper openHelper;
    private Context context;

    private SqlHelper(Context context) {
        this.context = context;
        // Version 1 with an empty onUpgrade means onCreate runs only when the file is first made,
        // so a changed schema does not reach an existing install unless both the version and
        // onUpgrade change.
        openHelper = new SQLiteOpenHelper(context, Db_Constant.APP_SQLNAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + Db_Constant.Db_table_Name_1 + " (" + Db_Constant.Db_table_key_1
                        + " integer primary key autoincrement, " + Db_Constant.Db_table_key_2 + " integer, "
                        + Db_Constant.Db_table_key_3 + " integer, " + Db_Constant.Db_table_key_4 + " integer, "
                        + Db_Constant.Db_table_key_5 + " text, " + Db_Constant.Db_table_key_6 + " text, "
                        + Db_Constant.Db_table_key_7 + " text, " + Db_Constant.Db_table_key_8 + " text, "
                        + Db_Constant.Db_table_key_9 + " text, " + Db_Constant.Db_table_key_10 + " text, "
                        + Db_Constant.Db_table_key_11 + " integer, " + Db_Constant.Db_table_key_12 + " text, "
                        + Db_Constant.Db_table_key_13 + " integer)");
                db.execSQL("create table " + Db_Constant.Db_table_Name_2 + " (" + Db_Constant.Db_table_2_key_1
                        + " integer primary key autoincrement, " + Db_Constant.Db_table_2_key_2 + " integer, "
                        + Db_Constant.Db_table_2_key_3 + " integer, " + Db_Constant.Db_table_2_key_4 + " text, "
                        + Db_Constant.Db_table_2_key_5 + " text, " + Db_Constant.Db_table_2_key_6 + " integer, "
                        + Db_Constant.Db_table_2_key_7 + " integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The database is opened, and on first use created, right here in the constructor rather
        // than lazily.
        database = openHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads making the first call at the same time do not both build a
     * helper.
     */
    public static synchronized SqlHelper getinitstanc(Context context) {
        // 应用换了（例如测试中重新创建 Application）时重新打开
        if (sqlHelper == null || sqlHelper.context != context.getApplicationContext()) {
            sqlHelper = new SqlHelper(context.getApplicationContext());
        }
        return sqlHelper;
    }

    public static SqlHelper getSqlinstance(Context context) {
        return getinitstanc(context);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * 题目表的行转成 ContentValues 列表（每列一项），游标随后关闭。
     */
    public List<ContentValues> PriseCusorr1(Cursor cursor) {
        List<ContentValues> list = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            // Every column is read with getString, so an integer column holding 5 comes back as
            // the string "5", and a null column as null.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(values);
        }
        // The cursor is closed here, so the caller must not use it after this call; an empty
        // cursor gives an empty list.
        cursor.close();
        return list;
    }

    /**
     * 题目类型表的行，转换方式同 PriseCusorr1。
     */
    public List<ContentValues> PriseCusorr2(Cursor cursor) {
        return PriseCusorr1(cursor);
    }
}
