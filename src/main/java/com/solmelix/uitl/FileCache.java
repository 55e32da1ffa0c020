/*
 * Saves and reads UTF-8 text files under Constants.FILE_PATH, each named by a caller's key with
 * characters not allowed in file names replaced. Errors are printed and swallowed: saving reports
 * nothing, and reading returns null.
 */
package com.solmelix.uitl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文本缓存, 文件保存在Constants.FILE_PATH下
 */
public class FileCache {

	/**
	 * 把文件名不能含有的字符换成"_", 其他字符不变
	 */
	public static String formatFileName(String name) {
		// Each of \ / : * ? " < > | becomes "_", e.g. "a/b:c" becomes "a_b_c".
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	private static File getFile(String name) {
		return new File(Constants.FILE_PATH, formatFileName(name));
	}

	/**
	 * 保存(覆盖)内容
	 */
	public static void saveFile(String content, String name) {
		File file = getFile(name);
		// Creates the cache directory on the first save.
		file.getParentFile().mkdirs();
		try {
			// Opening without append replaces any earlier content.
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取内容, 没有时返回null
	 */
	public static String readFile(String name) {
		try {
			FileInputStream in = new FileInputStream(getFile(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int i;
			while ((i = in.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}
			in.close();
			// Decodes as UTF-8 to match how saveFile wrote it.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file ends up here as well, giving null.
			return null;
		}
	}

	/**
	 * Uses the same name mapping as saving and reading, so keys line up.
	 */
	public static boolean fileexist(String name) {
		return getFile(name).exists();
	}
}
