/*
 * Collects storage paths, remote endpoints and intent and preference key names shared by the app.
 * SDCARDPATH, DIR_PATH and FILE_PATH are absolute and fixed when the class loads. SDFIREDIR and
 * Sd_File_Apk are relative and meant to follow a root ending in a slash, as HandleFile.SDPath
 * does.
 */
package com.solmelix.uitl;

import android.os.Environment;

public class Constants {
	
	
	 public static  String SDCARDPATH=Environment.getExternalStorageDirectory().getPath();// SD卡目录
	
	    /**
	     * SDCARDPATH and DIR_PATH are not final, so code may reassign them, while FILE_PATH keeps
	     * the value computed here.
	     */
	    public static  String DIR_PATH=SDCARDPATH+"/NPCPanda/";// SD卡App目录
	
	    public final static  String FILE_PATH=SDCARDPATH+"/NPCPanda/file";
		
	    public static final String SDFIREDIR="NPCPanda/file";
	    
	    
	    public static final String Sd_File_Apk="NPCPanda/Apk";
	    
	    public static final String BASEIMAGEULR = "http://media-store.example/";
	    
	    public static final String GET_ZIDIAN ="http://service-b.example/panda_zidian_getdata.php?";
		
	    public static final String APPRECOMMEND ="http://service-a.example/Zuowen/Mothed/recommendapp/getbanner.php?client=android";

	    /**
	     * Endpoints ending in = or ?, like this one, expect the caller to append the query value
	     * directly.
	     */
	    public static final String Google_Admob_Ids ="http://service-b.example/getGoogle_AdviewID.php?key=";
		
	    /**
	     * 控制是否显示admob
	     */
	    public static final String ControlAdmob ="http://service-a.example/Zuowen/Mothed/recommendapp/ControlAdView.php?store=";
	    public static final String NAVIGATIONHTTP="http://service-c.example/JLService/Mothed/navigation/getnavigationbar.php?index=";
	    
	    
	    public static final String AppVersion="http://service-b.example/select_apps_url.php?app_packname=";
	    
	    public static final String INTENTKEY_VALUE="intentkey_value";
	    public static final String INTENTKEY_VALUE_J="intentkey_value_j";
	    public static final String INTENTKEY_VALUE_S="intentkey_value_s";
		public static final String INTENTKEY_MARK="intentkey_mark";
	    
	    
	    public static final String LEFT_HEAD_IMAGE_KYE = "LEFT_HEAD_IMAGE_KYE";
		public static final String RIGHT_HEAD_IMAGE_KYE = "RIGHT_HEAD_IMAGE_KYE";
		
		public static final int LEFT_COUNT =1;
		public static final int RIGHT_COUNT =2;
}
