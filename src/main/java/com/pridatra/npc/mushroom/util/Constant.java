package com.pridatra.npc.mushroom.util;

/**
 * 接口地址
 */
public class Constant {
    /**
     * 斗图贴纸资源列表，主菜单打开时取回并以此为名存入 FileCache
     */
    public static final String getFight_Emoje_Res = "http://api.example/emoje_controll/getFight_Emoje_Res.php";
}
