/*
 * Plain holder for a database name, a table name and its column keys; the key list starts empty,
 * not null.
 */
package com.solmelix.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库包装: 数据库名, 表名, 字段
 */
public class DbContent {
	public String mDbName;
	public String mTabelName;
	public List<TableKey> tableKeys = new ArrayList<TableKey>();
}
