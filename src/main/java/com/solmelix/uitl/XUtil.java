/*
 * Static helpers for today's date string, empty checks, opening URLs, clipboard copying, text
 * sharing and dp-to-pixel conversion.
 */
package com.solmelix.uitl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class XUtil {

	/**
	 * 今天的日期, 格式yyyyMMdd, 例如20170305
	 */
	public static String GetNowdata() {
		// Uses the default locale and time zone, so the day follows the device clock.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; a blank string does not.
		return str == null || str.length() == 0;
	}

	/**
	 * 在浏览器中打开
	 */
	public static void callbrows(Context context, String url) {
		// Throws ActivityNotFoundException if no app handles the URL.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is also used as the clip's label.
		cm.setPrimaryClip(ClipData.newPlainText(text, text));
	}

	/**
	 * 分享文字
	 */
	public static void shareapp(Context context, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the target app under the given title.
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5
		// and becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
