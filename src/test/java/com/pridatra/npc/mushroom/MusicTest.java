package com.pridatra.npc.mushroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MadeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.MusicResActivity;
import com.pridatra.npc.mushroom.ui.PlayerService;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.view.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music list an MP4 editor asks for (request 999), its paging, cache, play and choice. */
public class MusicTest extends AppTest {
    private static final String URL = "http://backend.example/getmusic_data.php";

    @Test
    public void editorPicksMusic() throws Exception {
        MuenActivity menu = startApp();
        GridView entries = menu.findViewById(R.id.gridview);
        entries.performItemClick(entries.getChildAt(1), 1, 1); // MP4
        final HomeEmojeActivity home = next(menu, HomeEmojeActivity.class);
        final View[] row = new View[1];
        waitFor(() -> (row[0] = find(home.getWindow().getDecorView(), R.id.l1, "MadeEmojeActivity")) != null, 20000);
        row[0].performClick();
        MadeEmojeActivity editor = next(home, MadeEmojeActivity.class);
        // MP4 mode asks whether to add music; "去" asks the music screen for a result
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult asked; // the first asked for a result is the permission request
        while ((asked = shadowOf(editor).getNextStartedActivityForResult()).requestCode != 999) ;
        assertEquals(MusicResActivity.class.getName(), asked.intent.getComponent().getClassName());
        final MusicResActivity music = Robolectric.buildActivity(MusicResActivity.class, asked.intent).setup().get();
        final DropDownListView list = music.findViewById(R.id.list);
        waitFor(() -> rows(list) == 50, 20000);
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertTrue(texts.toString(), texts.contains("轻松口哨 1") && texts.contains("时长：3''"));

        // scrolled to the bottom it asks for the next 50; the backend has 10 more, a short page, so the footer goes
        list.setSelection(50);
        waitFor(() -> rows(list) == 60, 20000);
        assertEquals(0, list.getFooterViewsCount());

        // play: downloaded once into output_audio, then played by PlayerService
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        final View first = list.getChildAt(0);
        File audio = new File(Constants.SDCARDPATH + "/NPCPanda/output_audio/1.m4a");
        audio.delete();
        first.findViewById(R.id.play).performClick();
        waitFor(() -> shadowOf(music).peekNextStartedService() != null, 20000);
        Intent play = shadowOf(music).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(audio.getAbsolutePath(), play.getStringExtra("url"));
        assertEquals(0, play.getIntExtra("MSG", -1));
        assertEquals("ftyp", new String(Files.readAllBytes(audio.toPath()), 4, 4, "ISO-8859-1"));
        long written = audio.lastModified();
        first.findViewById(R.id.play).performClick(); // the file is there: no second download
        assertNotNull(shadowOf(music).getNextStartedService());
        assertEquals(written, audio.lastModified());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class, play).create().get();
        service.onStartCommand(play, 0, 1);
        Field player = PlayerService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(service)).isPlaying());

        // a tap on the row hands the bean back with result 1, and the editor keeps it
        first.findViewById(R.id.R1).performClick();
        assertTrue(music.isFinishing());
        assertEquals(1, shadowOf(music).getResultCode());
        Intent chosen = shadowOf(music).getResultIntent();
        assertEquals("轻松口哨 1", ((JCbean) chosen.getSerializableExtra("name")).name);
        shadowOf(editor).receiveResult(asked.intent, 1, chosen);
        Field bean = MadeEmojeActivity.class.getDeclaredField("mp4BgMusicBean");
        bean.setAccessible(true);
        assertEquals(((JCbean) chosen.getSerializableExtra("name")).musicpath, ((JCbean) bean.get(editor)).musicpath);
    }

    /** The first page's reply is reused while the stamp is at most 30 whole minutes old (30:05 counts); later the backend is asked again. */
    @Test
    public void cacheWindow() throws Exception {
        String cached = "{\"J_return\":true,\"J_data\":[{\"name\":\"旧的\",\"time_size\":\"1\",\"musicpath\":\"http://media.example/music/1.m4a\"}]}";
        String key = MusicResActivity.class.getName() + "m_Http";
        Sharedpreference prefs = Sharedpreference.getinitstance(RuntimeEnvironment.getApplication());
        // a first screen takes the host's start-up time; its reply lands before the cache is set
        final DropDownListView first = Robolectric.buildActivity(MusicResActivity.class).setup().get().findViewById(R.id.list);
        waitFor(() -> rows(first) == 50, 20000);
        FileCache.saveFile(cached, URL);
        prefs.setlong(key, System.currentTimeMillis() - (30 * 60 + 5) * 1000L);
        DropDownListView fresh = Robolectric.buildActivity(MusicResActivity.class).setup().get().findViewById(R.id.list);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, rows(fresh));

        prefs.setlong(key, System.currentTimeMillis() - 32 * 60 * 1000L);
        final DropDownListView stale = Robolectric.buildActivity(MusicResActivity.class).setup().get().findViewById(R.id.list);
        waitFor(() -> rows(stale) == 50, 20000);
        assertTrue(System.currentTimeMillis() - prefs.getlong(key) < 60000);
        assertTrue(FileCache.readFile(URL).contains("欢快节拍 10"));
    }

    private static int rows(DropDownListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The first view with the id whose tag is a template bean for the named editor. */
    private static View find(View v, int id, String editor) {
        if (v.getId() == id && v.getTag() instanceof JCbean && String.valueOf(((JCbean) v.getTag()).activity).endsWith(editor)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, editor);
                if (found != null) return found;
            }
        return null;
    }
}
