/*
 * A serializable holder pairing a text with a colour int and an arbitrary tag object.
 */
package com.pridatra.npc.mushroom.bean;

import java.io.Serializable;

public class JyxBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String Txt;
	public int color;
	public Object tag;

}
