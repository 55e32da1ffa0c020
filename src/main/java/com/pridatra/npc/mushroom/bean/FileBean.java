/*
 * A serializable file entry: its name, image path and path, plus the list of drawn images it
 * holds.
 */
package com.pridatra.npc.mushroom.bean;

import java.io.Serializable;
import java.util.List;

public class FileBean implements Serializable
{
	public List<DrawImageBean> drawImageBeenlist;
	public String filename;
	public String imagepath;
	public String path;
}
