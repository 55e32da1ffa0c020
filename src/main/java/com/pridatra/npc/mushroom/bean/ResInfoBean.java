/*
 * A serializable entry holding a name, a path, and start and end strings.
 */
package com.pridatra.npc.mushroom.bean;

import java.io.Serializable;

public class ResInfoBean implements Serializable
{
    public String start;
    public String end;
   public String name;
public String path;
}
