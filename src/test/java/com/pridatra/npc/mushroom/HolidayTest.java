/*
 * Checks that tapping the menu's holiday icon, once its image has loaded, starts
 * SpecialHoliDayActivity with a JCbean whose title becomes the action bar title. It also checks
 * that the list then fills with five entries in a fixed order.
 */
package com.pridatra.npc.mushroom;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.SpecialHoliDayActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The menu's holiday icon and its list. */
public class HolidayTest extends AppTest {

    @Test
    public void holidayIconOpensItsList() throws Exception {
        MuenActivity menu = startApp();
        ImageView icon = (ImageView) menu.findViewById(R.id.specialview).findViewById(R.id.imageview);
        // The icon is tapped only after its drawable has loaded, waiting up to 10 s.
        waitFor(() -> icon.getDrawable() != null, 10000);
        icon.performClick();
        // peek reads the intent without consuming it, so next() below still gets it.
        Intent intent = shadowOf(menu).peekNextStartedActivity();
        JCbean bean = (JCbean) intent.getSerializableExtra("intentkey_mark");
        assertEquals("节日表情", bean.title);
        SpecialHoliDayActivity holiday = next(menu, SpecialHoliDayActivity.class);
        assertEquals("节日表情", holiday.getSupportActionBar().getTitle());
        ListView list = (ListView) holiday.findViewById(R.id.list);
        // Entries arrive in the background, so the test waits until the adapter holds all five.
        waitFor(() -> list.getAdapter().getCount() == 5, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) names.add(((JCbean) list.getAdapter().getItem(i)).name);
        assertEquals("[新年快乐, 恭喜发财, 生日快乐, 中秋团圆, 双人拜年]", names.toString());
    }
}
