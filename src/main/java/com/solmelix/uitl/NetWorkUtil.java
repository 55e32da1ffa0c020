/*
 * Reports whether the device has a connected network, through one shared instance.
 */
package com.solmelix.uitl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

	/**
	 * Created eagerly when the class loads; it holds no state.
	 */
	private static NetWorkUtil netWorkUtil = new NetWorkUtil();

	public static NetWorkUtil getinitstance() {
		return netWorkUtil;
	}

	/**
	 * 当前是否有可用网络
	 */
	public boolean isnetnow(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
