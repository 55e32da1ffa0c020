/*
 * Checks the app's sounds under Robolectric. SoundControl's pool is read by reflection so that its
 * shadow can report which raw resources were played. A tap on a menu item must play the click, and
 * playJoke and playCry must each play their own sound. The test then opens the arithmetic screen
 * and finds its binding among the application's bound connections. It creates SoundService by
 * hand, as a bind would, and checks three things: the music player loops, the player is released
 * when the service is destroyed, and stopping and restarting the screen unbinds and then binds
 * again. Players are recorded through a static create listener, so the newest one belongs to the
 * service.
 */
package com.pridatra.npc.mushroom;

import android.app.Application;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.GridView;

import com.pridatra.npc.mushroom.ui.CountTestActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.util.SoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sounds: SoundControl's click, joke and cry; SoundService's music while a drawing screen is in front. */
public class SoundTest extends AppTest {

    /**
     * The private soundPool field is read from the instance SoundControl.init returns, so the
     * shadow sees the pool the app plays through; renaming the field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static ShadowSoundPool pool() throws Exception {
        Field f = SoundControl.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(SoundControl.init(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void soundsAndMusicWhileDrawingScreenInFront() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets a 1000 ms duration and no preparation delay, so a shadow player
        // can be prepared and can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MuenActivity menu = startApp();
        ShadowSoundPool pool = pool();
        // Plays logged during startup are cleared, so the checks below see only the tap and the
        // two direct calls.
        pool.clearPlayed();
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 8, 8);
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        assertFalse(pool.wasResourcePlayed(R.raw.joke) || pool.wasResourcePlayed(R.raw.cry));
        SoundControl.init(menu).playJoke();
        assertTrue(pool.wasResourcePlayed(R.raw.joke));
        assertFalse(pool.wasResourcePlayed(R.raw.cry));
        SoundControl.init(menu).playCry();
        assertTrue(pool.wasResourcePlayed(R.raw.cry));

        // the arithmetic screen binds SoundService through util.ServiceConnection while it is in front
        ActivityController<CountTestActivity> screen = Robolectric.buildActivity(CountTestActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // The newest bound connection is taken to be the screen's, because the screen was set up
        // last.
        ServiceConnection connection = bound.get(bound.size() - 1);
        assertTrue(connection instanceof com.pridatra.npc.mushroom.util.ServiceConnection);
        // as the system would, the bind creates the service, which loops the music
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class).create();
        service.get().onBind(null);
        // The create listener set above put every new player in the list, and the service's player
        // is the newest one.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // leaving the screen unbinds; the last unbind ends the service and releases its player
        screen.pause().stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        service.destroy();
        // END is the state a shadow player reaches once it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // coming back binds again
        screen.restart().resume();
        // When the screen resumes it binds a new connection object, so the newest entry is no
        // longer the one unbound earlier.
        assertNotSame(connection, bound.get(bound.size() - 1));
        screen.pause().stop().destroy();
    }
}
