/*
 * One drawn image: a raw id, a time string and the image file's path.
 */
package com.pridatra.npc.mushroom.bean;

public class DrawImageBean
{
	public int mRawid ;
	public String datatime;
	public String imagepath;
}
