/*
 * Opens a SQLite database by name and version. Neither onCreate nor onUpgrade does anything, so a
 * new or upgraded database gets no tables from this class and callers must create any schema.
 */
package com.solmelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库打开帮助类, 表由SqlHelper按DbContent创建
 */
public class ZNdbHelper extends SQLiteOpenHelper {

	public ZNdbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
