/*
 * Wraps the Userinfos preferences in typed get and set pairs, each setter saving synchronously
 * with commit. Missing keys read as 0 for int and long, an empty string for strings, true through
 * getSound and getBoolean, and false through getBooleanf, so the same boolean key reads
 * differently depending on the getter. getinitstance creates a new wrapper on each call.
 */
package com.solmelix.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class Sharedpreference {

	
	public static Sharedpreference shareinfo = null;
	
	private Context context;
	
	public static Sharedpreference getinitstance(Context context) {
		// shareinfo is replaced each time; no call reuses the earlier wrapper.
		shareinfo = new Sharedpreference(context);
		return shareinfo;
	}
	

	   private SharedPreferences SP;

	    public Sharedpreference(Context context) {
	        this.context = context;
	        SP = context.getSharedPreferences("Userinfos",Context.MODE_PRIVATE);
	    }

	    public void setint(String key, int value) {
	        SharedPreferences.Editor ed = SP.edit();
	        ed.putInt(key, value);
	        ed.commit();
	    }
	    public int getint(String key) {
	    	
	        return SP.getInt(key, 0);
	    }
	    
	    
	    public void setstring(String key,String value) {
	        SharedPreferences.Editor ed = SP.edit();
	        ed.putString(key, value);
	        ed.commit();
	    }

	    public String getstring(String key) {
	        return SP.getString(key, "");
	    }

	    public void setboolean(String key,boolean value) {
	        SharedPreferences.Editor ed = SP.edit();
	        ed.putBoolean(key, value);
	        ed.commit();
	    }

	    public boolean getSound(String key) {
	        return SP.getBoolean(key, true);
	    }
	    
	    
	    
	    public void insertNotifal(boolean issound) {
	        // This local SP hides the field and opens the separate Usercardinfos file, so
	        // MarkNotifal cannot be read back through this class's getters, which all read
	        // Userinfos.
	        SharedPreferences SP = context.getSharedPreferences("Usercardinfos",
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor ed = SP.edit();
	        ed.putBoolean("MarkNotifal", issound);
	        ed.commit();
	    }
	    public boolean getBoolean(String key) {
	        return SP.getBoolean(key, true);
	    }
	    
	    
	    
	    
	    
	    

	    public void setlong(String key,long value) {
	        SharedPreferences.Editor ed = SP.edit();
	        ed.putLong(key, value);
	        ed.commit();
	    }
	    public long getlong(String key) {
	        return SP.getLong(key, 0);
	}
	    
	    public boolean getBooleanf(String key) {
	        return SP.getBoolean(key, false);
	    }
	    
	}
