/*
 * A serializable record carrying one item's fields as public strings, except mark, which is the
 * only int. The adapters read imagepath, image, name, nickname, content and videopath from it.
 * JbaseBean holds a list of these records.
 */
package com.pridatra.npc.mushroom.db;

import java.io.Serializable;

public class JCbean implements Serializable {
    public String id;
    public String type;
    public String ip;
    public String url;
    public int mark;
    public String activity;
    public String name;
    public String content;
    public String imagepath;
    public String time;


    public String start;
    public String time_size;
    public String end;
    public String options;
    public String ipstr;
    public String title;
    public String face_path_tag;
    public String face_2_path_tag;
    public String master_path_tag;
    public String body_path_tag;
    public String nickname;
    public String gifpath;

    public String faceType;
    public String icon;
    public String image_url;
    public String end_id;
    public String start_id;

    public String image;
    public String openId;
    public String points;
    public String points_v2;
    public String sex;
    public String videopath;
    public String thumbimage;
    public String musicpath;
    public String chat;
}
