/*
 * Plain holder for a column name, its value and an int mCount, left null and zero by the empty
 * constructor.
 */
package com.solmelix.database;

/**
 * 表字段: 字段名, 值(建表时为默认值), 查询时的列序号
 */
public class TableKey {
	public String key;
	public String keyValue;
	public int mCount;

	public TableKey() {
	}

	public TableKey(String key, String keyValue) {
		this.key = key;
		this.keyValue = keyValue;
	}
}
