/*
 * Keeps day-scoped flags as small files whose names join the package name with the date string
 * XUtil.GetNowdata returns, optionally extended by app and view ids. Each set method serializes an
 * AdViewFlagBean marked as clicked with fastjson, saves it through FileCache under that name, then
 * prunes the folder at SDPath plus SDFIREDIR. Each get method only checks whether today's name
 * exists, so a flag lapses by itself once the date string changes.
 */
package com.solmelix.uitl;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmelix.bean.AdViewFlagBean;

import java.io.File;

/**
 * 控制admob的广告显示时间
 * 
 *
 */
public class AdViewControl {

	public static String setAdviewflag(Context mContent){
		String date = XUtil.GetNowdata();
		AdViewFlagBean mAdflag = new AdViewFlagBean();
		mAdflag.mdate = date;
		mAdflag.isonClick = true;
		try{
			String jsonresult = JSON.toJSONString(mAdflag);
			Log.i("AdViewControl", "result============"+jsonresult);
			FileCache.saveFile(jsonresult, mContent.getPackageName()+"_"+date);
			// Pruning runs after the save, so today's file is the one kept; a failure in either
			// step is only printed.
			deleteoldfile(mContent);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mContent.getPackageName()+"_"+date;
	}
	
	public static boolean getAdviewflag(Context mContent){
		String date = XUtil.GetNowdata();
		return FileCache.fileexist(mContent.getPackageName()+"_"+date);
	}
	
	public static void deleteoldfile(Context mContent){
		String date = XUtil.GetNowdata();
		File mdirfile = new File(HandleFile.getinstance().SDPath+Constants.SDFIREDIR);
		if(!mdirfile.exists()){
          return;		
		}
		File files[] =mdirfile.listFiles();
		if(files == null){
			return;
		}
		for(File file:files){
			// With package com.x and date D, com.x_D stays and com.x_E is deleted; files from the
			// appIds overloads, such as com.x_D_a, also start with com.x_ and are deleted here.
			if(file.getName().startsWith(mContent.getPackageName()+"_")){
				if(!file.getName().equals(mContent.getPackageName()+"_"+date)){
					file.delete();
				}
			}
		}
	}
	
	public static void deleteoldfile(Context mContent,String  appIds){
		String date = XUtil.GetNowdata();
		File mdirfile = new File(HandleFile.getinstance().SDPath+Constants.SDFIREDIR);
		if(!mdirfile.exists()){
          return;		
		}
		File files[] =mdirfile.listFiles();
		if(files == null){
			return;
		}
		for(File file:files){
			if(file.getName().startsWith(mContent.getPackageName()+"_")){
				// Only the file for this exact appIds and today survives, so flags for other
				// appIds and the plain package_date file are removed.
				if(!file.getName().equals(mContent.getPackageName()+"_"+date+"_"+appIds)){
					file.delete();
				}
			}
		}
	}
	
	public static String setAdviewflag(Context mContent,String appIds){
		String date = XUtil.GetNowdata();
		AdViewFlagBean mAdflag = new AdViewFlagBean();
		mAdflag.mdate = date;
		mAdflag.isonClick = true;
		try{
			String jsonresult = JSON.toJSONString(mAdflag);
			FileCache.saveFile(jsonresult, mContent.getPackageName()+"_"+date+"_"+appIds);
			deleteoldfile(mContent,appIds);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mContent.getPackageName()+"_"+date;
	}
	
	public static boolean getAdviewflag(Context mContent,String appIds){
		String date = XUtil.GetNowdata();
		return FileCache.fileexist(mContent.getPackageName()+"_"+date+"_"+appIds);
	}
	
	
	public static void deleteoldfile(Context mContent,String  appIds,String adviewid){
		String date = XUtil.GetNowdata();
		File mdirfile = new File(HandleFile.getinstance().SDPath+Constants.SDFIREDIR);
		if(!mdirfile.exists()){
          return;		
		}
		File files[] =mdirfile.listFiles();
		if(files == null){
			return;
		}
		for(File file:files){
			// Names in this scheme have no separators, so only the exact name for today, appIds
			// and adviewid matches and is removed.
			if(file.getName().equals(mContent.getPackageName()+date+appIds+adviewid)){
					file.delete();
			}
		}
	}

	
	public static boolean getIsAdviewOnclick(Context mContent,String appIds,String adviewid){
		String date = XUtil.GetNowdata();
		// Read side of setAdviewOnclick: true once that file exists for the current date.
		return FileCache.fileexist(mContent.getPackageName()+date+appIds+adviewid);
	}
	
	public static String  setAdviewOnclick(Context mContent,String appIds,String adviewid){
		String date = XUtil.GetNowdata();
		AdViewFlagBean mAdflag = new AdViewFlagBean();
		mAdflag.mdate = date;
		mAdflag.isonClick = true;
		try{
			String jsonresult = JSON.toJSONString(mAdflag);
			FileCache.saveFile(jsonresult, mContent.getPackageName()+date+appIds+adviewid);
			deleteoldfile(mContent);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return mContent.getPackageName()+"_"+date;
	}
}
