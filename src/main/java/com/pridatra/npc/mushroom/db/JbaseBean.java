/*
 * Wraps a success flag J_return with the JCbean items in J_data.
 */
package com.pridatra.npc.mushroom.db;

import java.util.List;

public class JbaseBean
{
    public boolean J_return;
    public List<JCbean> J_data;
}
