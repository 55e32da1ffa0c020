/*
 * Plain holder pairing a date string with a click flag.
 */
package com.solmelix.bean;

/**
 * 广告点击标记(按日期保存)
 */
public class AdViewFlagBean {
	public String mdate;
	public boolean isonClick;
}
