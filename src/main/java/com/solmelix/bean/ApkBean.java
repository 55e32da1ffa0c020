/*
 * Plain holder for an APK's type, display name, path, file name, package and start activity.
 */
package com.solmelix.bean;

public class ApkBean {
	public int type;
	public String name;
	public String path;
	public String apkname;
	public String apkPackage;
	public String startActivity;
}
