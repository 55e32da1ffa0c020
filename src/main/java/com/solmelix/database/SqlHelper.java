/*
 * Wraps a ZNdbHelper opened on the database named in a DbContent, and creates that DbContent's
 * table on construction when it does not exist. Each write or delete opens a database handle into
 * the shared database field, runs one statement and usually closes it. rawQuery leaves its cursor
 * open for mQuerySql, which converts the rows to ContentValues and then closes the cursor,
 * database and helper, so the two must be called in that order. The synchronized methods serialize
 * use of the shared database and cursor fields within one instance.
 */
package com.solmelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQlITE数据库帮助类.
 * 
 */
public class SqlHelper {
	/**
	 * Handle from the most recent open. Reassigned by each method and closed by closedb.
	 */
	private SQLiteDatabase database;
	private Cursor cursor;
	/**
	 * id字段
	 */
	public final static String Key_id = "_id";
	private ZNdbHelper openHelper;

	/**
	 * Overwritten by every getinitstanc call and never read back.
	 */
	private static SqlHelper databasehelper = null;

	/**
	 * 
	 * @param context
	 * @param mDbContent
	 *            初始化表内容 Example: mDbContent.mDbName ="FeedUseDatabase.db"
	 *            String 指名数据库名称 mDbContent.mTabelName ="FEEDCONTENTDETAIL" String
	 *            指名表明 mDbContent.tableKeys.add(new TableKey("HEAD","")
	 *            String 字段键值 , String 初始化值
	 */
	private SqlHelper(Context context, DbContent mDbContent) {
		try {
			// A non-null DbContent is required. Without one, openHelper stays null and no table is
			// created.
			if (openHelper == null && mDbContent != null) {
				Log.i(getClass().getName(), "sqlpath=="
						+ context.getDatabasePath(mDbContent.mDbName));
				// Database version 1 is passed to the helper.
				openHelper = new ZNdbHelper(context, mDbContent.mDbName, null, 1);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(getClass().getName(), "DbContent==null==========");
		}

		try {
			if (mDbContent != null)
				CreatTable(openHelper.getWritableDatabase(), mDbContent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(getClass().getName(), "DbContent==null==========");
		}
	}

	/*
	 * 按DbContent中的字段创建表(不存在时)
	 */
	private void CreatTable(SQLiteDatabase SQL, DbContent dbContent) {

		if (dbContent.tableKeys == null) {
			Log.i(getClass().getName(), "DbContent==null==========");
		} else {
			// Example: table T with one key NAME whose keyValue is 0 gives "create table IF NOT
			// EXISTS T ( [_id]  integer PRIMARY KEY autoincrement ,[NAME]  text default ( 0 ) )".
			// keyValue is pasted in raw, so a text default must carry its own quotes.
			String keystr = "[" + Key_id + "]  integer PRIMARY KEY autoincrement ";
			try {
				  for (TableKey key : dbContent.tableKeys) {
					if (TextUtils.isEmpty(keystr)) {

					}
					// tableKeys is non-null inside this loop, so a comma is always added. That is
					// correct because the _id column always comes first.
					keystr += ((dbContent.tableKeys == null) ? "" : ",") + "[" + key.key
							+ "]" + "  text default ( " + key.keyValue + " )";
				}
				String sql = "create table IF NOT EXISTS "
						+ dbContent.mTabelName + " ( " + keystr + " ) ";
				Log.i(getClass().getName(), "sql==" + sql);
			    SQL.execSQL(sql);
				// Closes the handle right after creating the table. Later methods reopen it.
				SQL.close();
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i(getClass().getName(), "DbContent==null==========");
			}
		}

	}

	/**
	 * Builds a fresh instance, and runs the table check, on every call.
	 */
	public static SqlHelper getinitstanc(Context context, DbContent mDbContent) {
		databasehelper = new SqlHelper(context, mDbContent);
		return databasehelper;
	}

	/**
	 * 批量插入
	 * 
	 * @param mContentbean
	 *            数据库包装Bean
	 * @return
	 */
	public synchronized long batchInsert(DbContent mContentbean) {
		// -1 signals a null content. SQLiteDatabase.insert also returns -1 when the insert fails.
		long result = -1;

		if (mContentbean == null) {
			return result;
		}
		ContentValues values = new ContentValues();
		// Each key's keyValue becomes that column's value in one new row. _id is assigned
		// automatically.
		for (TableKey tableKey : mContentbean.tableKeys) {
			values.put(tableKey.key, tableKey.keyValue);
		}
		database = openHelper.getWritableDatabase();
		result = database.insert(mContentbean.mTabelName, null, values);
		database.close();
		return result;
	}

	/**
	 * 基本的插入方式,批量插入的时候使用收藏
	 * 
	 * @param values
	 * @param dbname
	 *            表名
	 * @return
	 */
	public synchronized long baseInsert(ContentValues values, String dbname) {
		database = openHelper.getWritableDatabase();
		long result = database.insert(dbname, null, values);
		database.close();
		return result;
	}

	/**
	 * 按指定字段的值更新记录
	 * 
	 * @param values
	 * @param dbname
	 *            表名
	 * @param arraykey
	 *            作为条件的字段
	 * @param mapkey
	 *            条件值
	 * @return
	 */
	public synchronized int baseUpdate(ContentValues values, String dbname,
			String arraykey, String mapkey) {
		database = openHelper.getWritableDatabase();
		String[] whereArgs = { mapkey };
		// mapkey is bound as a parameter. arraykey is concatenated into the WHERE clause as a
		// column name. Returns the number of rows changed.
		Integer result = database.update(dbname, values, arraykey + "=?",
				whereArgs);
		Log.i(getClass().getName(), "result==null==========" + result);
		return result;
	}

	/**
	 * 根据数据库筛选
	 * 
	 * @param string
	 *            整个SQL语句
	 * @param mKey
	 *            SQL语句中的参数
	 * @return 查询结果
	 */
	public synchronized Cursor rawQuery(String string, String[] mKey) {
		// Returns null on failure. On success the cursor and database stay open until mQuerySql or
		// closedb closes them.
		try {
			database = openHelper.getReadableDatabase();
			cursor = database.rawQuery(string, mKey);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * 数据库筛选输出特定格式bean
	 * 
	 * @param cursor
	 *            在模块内部调用rawquery后直接调用防止关闭
	 * @param mDbContent
	 *            数据库包装bean
	 * @return
	 */
	public synchronized List<ContentValues> mQuerySql(Cursor cursor,
			DbContent mDbContent) {
		List<ContentValues> result = new ArrayList<ContentValues>();

		List<TableKey> mKeys = new ArrayList<TableKey>();
		// Column indices are resolved once, before the row loop. getColumnIndex gives -1 for a
		// column absent from the query.
		int idIndex = cursor.getColumnIndex(Key_id);
		for (TableKey tableKey : mDbContent.tableKeys) {
			int mKey = cursor.getColumnIndex(tableKey.key);
			TableKey valuekey = new TableKey();
			valuekey.key = tableKey.key;
			valuekey.mCount = mKey;
			mKeys.add(valuekey);
		}

		while (cursor.moveToNext()) {
			ContentValues map = new ContentValues();
			// _id is read as an int. Every other listed key is read as a string.
			map.put(Key_id, cursor.getInt(idIndex));
			for (TableKey mValue : mKeys) {
				map.put(mValue.key, cursor.getString(mValue.mCount));
			}

			result.add(map);
		}
		// Closes the passed cursor, then closedb closes the database, the helper and any stored
		// cursor. The same cursor from rawQuery is closed twice.
		cursor.close();
		closedb();
		return result;
	}
	
	/**
	 * 基本的插入方式,批量插入的时候使用收藏
	 * 
	 * @param values
	 * @param tablename
	 *            表名
	 * @return
	 */
	public synchronized long baseInsertdb(ContentValues values , String tablename) {
        // Uses a local handle that is neither stored in the database field nor closed.
        SQLiteDatabase s = openHelper.getWritableDatabase();
		long result = s.insert(tablename, null, values);
	  
		return result;
	}

	/**
	 * 根据_id删除
	 * 
	 * @param tableName
	 * @param id
	 */
	public synchronized void batchDelete(String tableName, String id) {
		database = openHelper.getWritableDatabase();
		String[] whereArgs = { id };
		// Removes the row whose _id equals id.
		database.delete(tableName, "_id=?", whereArgs);
		database.close();
	}
	
	/**
	 * 根据关键字删除
	 * 
	 * @param tablename
	 * @param keyname
	 * @param my_key
	 */
	public synchronized void batchDelete(String tablename,String keyname,String my_key)
	{
		database= openHelper.getWritableDatabase();
		String[] whereArgs = {my_key};
	
		// ret is the number of rows deleted. my_key is bound as a parameter, while keyname is
		// concatenated.
		int ret= database.delete(tablename, keyname+"=?", whereArgs);
		System.out.println(ret);
		closedb();
	}

	private void closedb() {
		if (database != null) {
			database.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		if (cursor != null) {
			cursor.close();
			// Reset so a later closedb does not close the same cursor again.
			cursor = null;
		}
	}

	public void clearFeedTable(String mtabelname) {
		// DELETE FROM without a WHERE clause removes every row but keeps the table. deleteTable
		// below does the same.
		String sql = "DELETE FROM " + mtabelname + ";";
		database = openHelper.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}

	public void deleteTable(String tableName) {
		String sql = "DELETE FROM " + tableName + ";";
		database = openHelper.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}

	public synchronized long batchInsert(ContentValues cv, String name) {
		database = openHelper.getWritableDatabase();
		// 插入：第一个参数，要插入的表名，第二个参数null第三个参数添加的内容。
		long ret = database.insert(name, null, cv);
		database.close();
		return ret;
	}

	public synchronized int batchUpdate(ContentValues cv, String name, String mc2) {
		database = openHelper.getWritableDatabase();
		String[] whereArgs = { String.valueOf(mc2) };
		// Updates the single row whose _id equals mc2.
		Integer ret = database.update(name, cv, "_id=?", whereArgs);
		database.close();
		return ret;
	}

}
