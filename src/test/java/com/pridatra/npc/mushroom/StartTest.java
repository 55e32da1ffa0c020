package com.pridatra.npc.mushroom;

import android.widget.TextView;

import com.pridatra.npc.mushroom.ui.MuenActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The app's start, as the README runs it: the launcher counts down into the main menu. */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesTheMenu() throws Exception {
        MuenActivity menu = startApp();
        List<String> texts = new ArrayList<>();
        texts(menu.getWindow().getDecorView(), texts);
        File shot = screenshot(menu, "menu");
        System.out.println("On screen: " + menu.getClass().getName());
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot: " + shot);
        assertTrue(texts.contains(menu.getString(R.string.muen_title_gif)));
        assertTrue(shot.length() > 0);
    }
}
