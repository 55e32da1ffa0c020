/*
 * A serializable category: a name, which TitleAdpater shows, and its list of ResInfoBean entries.
 */
package com.pridatra.npc.mushroom.bean;

import java.io.Serializable;
import java.util.List;

public class ResTypeBean implements Serializable
{
   public List<ResInfoBean> data;
   public String     name;
}
