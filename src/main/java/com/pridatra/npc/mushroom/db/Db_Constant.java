/*
 * Shared names for the app's SQLite database: the database name and file path, the column names of
 * two subject tables, and the names of a messages table and a video table with their column
 * strings. SDCARDPATH is filled by the static block when the class first loads, so any reader gets
 * the external storage path without calling setup code.
 */
package com.pridatra.npc.mushroom.db;

import android.os.Environment;

public class Db_Constant
{
	public static  String SDCARDPATH;
	public static  String SDCARDPATHEXS;


	/**
	 * Table 1 columns use the Db_table_key_ names and table 2 columns use the Db_table_2_key_
	 * names. MyContentProvider reads and writes only table 1.
	 */
	public static final String Db_table_Name_1 = "db_table_name_subject";
	public static final String Db_table_Name_2 = "db_table_name_typesubject";
	/**
	 * The absolute path of the database file. It ends in APP_SQLNAME, so the two must be changed
	 * together.
	 */
	public static final String APP_SQLPATH = "/data/data/com.pridatra.npc.mushroom/databases/rs_db";
	public static final String APP_SQLNAME = "rs_db";
	public static final String Db_table_key_1 = "_id";
	public static final String Db_table_key_2 = "id";
	public static final String Db_table_key_3 = "type";
	public static final String Db_table_key_4 = "image_id";
	public static final String Db_table_key_5 = "image";
	public static final String Db_table_key_6 = "Name";
	public static final String Db_table_key_7 = "option";
	public static final String Db_table_key_8 = "tags";
	public static final String Db_table_key_9 = "real_Answer";
	public static final String Db_table_key_10 ="c_Name" ;
	public static final String Db_table_key_11 = "mark";
	public static final String Db_table_key_12 ="version" ;

	public static final String Db_table_key_13 = "typesubjectid";
	public static final String Db_table_2_key_1 = "_id";
	public static final String Db_table_2_key_2 = "id";
	public static final String Db_table_2_key_3 = "type";
	public static final String Db_table_2_key_4 = "Name";
	public static final String Db_table_2_key_5 = "image_url";
	public static final String Db_table_2_key_6 = "stard_id";
	public static final String Db_table_2_key_7 = "end_id";


	public static final String SQLTABLE_NAME = "Messages";
	public static final String SQLTABLEVIDEOES_NAME = "xvideoes";


	public static final String OA_id = "id";
	public static final String OA_type = "type";
	public static final String OA_mark = "mark";
	public static final String OA_title = "title";
	public static final String OA_imagepath = "imagepath";
	public static final String OA_artist = "artist";
	public static final String OA_album = "album";
	public static final String OA_url = "url";
	public static final String OA_time = "time";
	public static final String OA_Message = "message";
	public static final String OA_activity = "activity";
	static
	{
		// This runs once per class load and stores the path of the device's primary external
		// storage.
		SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
	}



}
