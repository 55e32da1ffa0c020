/*
 * Holds ad ID constants and a helper that cuts a URL down to its file name.
 */
package com.pridatra.npc.mushroom.util;

/**
 * 广点通广告 ID 和网络文件名工具
 */
public class AdViewUtil {
    public static final String QQ_GDTADVIEW_APPID_1 = "YOUR_APP_ID";
    public static final String QQ_GDTADVIEW_CHAPINGID_5 = "YOUR_POS_ID_5";
    public static final String QQ_GDTADVIEW_CHAPINGID_6 = "YOUR_POS_ID_6";

    /**
     * 网址最后一个 "/" 之后的文件名，如 http://a.example/m/song.m4a 得到 song.m4a
     */
    public static String getHttpFileName(String url) {
        // With no slash, lastIndexOf gives -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
