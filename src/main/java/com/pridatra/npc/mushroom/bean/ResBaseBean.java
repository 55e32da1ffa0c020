/*
 * A response wrapper: the success flag J_return and the ResTypeBean categories in J_data.
 */
package com.pridatra.npc.mushroom.bean;

import java.util.List;

public class ResBaseBean
{
    public boolean J_return;
    public List<ResTypeBean> J_data;
}
