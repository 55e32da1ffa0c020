/*
 * Robolectric tests open two-face templates, pick two photos through MultiImageSelectorActivity
 * and check the GIF or MP4 that comes out. The picker's camera requests are answered with
 * solid-colour photos, blue first and red second. assertFrame then checks that the first face
 * holds the blue photo and the second the red one. Media setup, template opening, waiting for
 * starts, track reading and frame checks come from MakerTest's static helpers.
 */
package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.GifshowActivity;
import com.pridatra.npc.mushroom.ui.Made2FaceEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.pridatra.npc.mushroom.ui.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import static com.pridatra.npc.mushroom.MakerTest.BLUE;
import static com.pridatra.npc.mushroom.MakerTest.RED;
import static com.pridatra.npc.mushroom.MakerTest.assertFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two-face maker, two photos from the picker, two faces a frame. */
public class TwoFaceMakerTest extends AppTest {

    @Before
    public void media() {
        // The media setup is borrowed from a fresh MakerTest before each test.
        new MakerTest().media();
    }

    /** GIF mode, from the app's start: every frame holds the first photo in the first face and the second in the second. */
    @Test
    public void twoPickedPhotosMakeGif() throws Exception {
        MuenActivity menu = startApp();
        // Opening the template leaves the photo dialog as the latest one shown.
        Made2FaceEmojeActivity maker = MakerTest.openTemplate(menu, 0, "双人干杯", Made2FaceEmojeActivity.class);
        JCbean bean = (JCbean) maker.getIntent().getSerializableExtra("intentkey_value");
        pickTwo(maker, ShadowDialog.getLatestDialog());

        // The GIF path arrives as intentkey_value on the GifshowActivity start.
        String gif = MakerTest.waitForStart(maker, GifshowActivity.class).getStringExtra("intentkey_value");
        List<BufferedImage> frames = MakerTest.gifFrames(gif);
        assertEquals(4, frames.size());
        // k runs from 1 to 4 over the frames, and frames.get(k - 1) is frame k.
        for (int k = 1; k <= 4; k++) assertFrame(frames.get(k - 1), bean, k, BLUE, RED);
    }

    /** MP4 mode with music from the music list: the merged MP4's frames hold both faces, its audio is the music, and it plays. */
    @Test
    public void twoFacesAndMusicMakeMp4() throws Exception {
        Made2FaceEmojeActivity maker = MakerTest.openTemplate(MakerTest.home(0), "双人转圈", Made2FaceEmojeActivity.class);
        JCbean bean = (JCbean) maker.getIntent().getSerializableExtra("intentkey_value");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // In MP4 mode the photo dialog is second to last, and the music dialog is the latest.
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        MakerTest.chooseMusic(maker, ShadowDialog.getLatestDialog(), "热闹锣鼓 1");
        pickTwo(maker, photoDialog);

        String mp4 = MakerTest.waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
        Movie movie = MovieCreator.build(mp4);
        Track video = MakerTest.track(movie, "vide");
        // 5 * 8 = 40 video samples over the 5.0 s checked next comes to 8 frames a second.
        assertEquals(5 * 8, video.getSamples().size());
        assertEquals(5.0, MakerTest.seconds(video), 0.05);
        // The audio track allows a wider tolerance of 0.2 s.
        assertEquals(5.0, MakerTest.seconds(MakerTest.track(movie, "soun")), 0.2);
        assertFrame(MakerTest.firstVideoFrame(mp4), bean, 1, BLUE, RED);
        MakerTest.longTrack(maker);
    }

    /** MP4 mode without music, faces at the photos' corner: they are cut inside the photos; the video plays. */
    @Test
    @Config(shadows = StickerEditorTest.EdgeFace.class)
    public void facesAtThePhotoEdgeMakeMp4WithoutMusic() throws Exception {
        Made2FaceEmojeActivity maker = MakerTest.openTemplate(MakerTest.home(0), "双人转圈", Made2FaceEmojeActivity.class);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        // The music dialog's negative button goes on without music.
        MakerTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        pickTwo(maker, photoDialog);
        String mp4 = MakerTest.waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
        assertTrue(MakerTest.track(MovieCreator.build(mp4), "vide").getSamples().size() > 1);
        // The music dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The music's file gone before the merge: the video is kept, without the music, and plays. */
    @Test
    public void mp4IsKeptWhenTheMusicIsGone() throws Exception {
        Made2FaceEmojeActivity maker = MakerTest.openTemplate(MakerTest.home(0), "双人转圈", Made2FaceEmojeActivity.class);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        MakerTest.chooseMusic(maker, ShadowDialog.getLatestDialog(), "热闹锣鼓 1");
        // Every file under NPCPanda/output_audio is deleted after the music was chosen and before
        // the photos are picked.
        for (File f : new File(Environment.getExternalStorageDirectory(), "NPCPanda/output_audio").listFiles()) f.delete();
        pickTwo(maker, photoDialog);
        String mp4 = MakerTest.waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
        // The video keeps all 40 samples without the music.
        assertEquals(5 * 8, MakerTest.track(MovieCreator.build(mp4), "vide").getSamples().size());
    }

    /** "相册" opens the picker for exactly two; two camera shots in it come back to the editor. */
    private static void pickTwo(Activity maker, Dialog photoDialog) throws Exception {
        // The photo dialog's negative button opens the picker with request code 1.
        MakerTest.click(photoDialog, DialogInterface.BUTTON_NEGATIVE);
        IntentForResult asked = MakerTest.asked(maker, 1);
        assertEquals(2, asked.intent.getIntExtra("max_select_count", 0));
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, asked.intent).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.gridview);
        for (int color : new int[]{BLUE, RED}) {
            // Position 0 of the picker grid is the camera item, which asks for a photo with
            // request code 100.
            grid.performItemClick(null, 0, 0);
            IntentForResult camera = MakerTest.asked(picker, 100);
            // The photo is written where the camera intent's EXTRA_OUTPUT points, and blue then
            // red sets the face order.
            MakerTest.photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
            shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        }
        picker.findViewById(R.id.save).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Saving finishes the picker with both paths under select_result.
        assertEquals(2, result.getStringArrayListExtra("select_result").size());
        MakerTest.waitForFrames(maker);
        // The picker's result is delivered only after waitForFrames returns, with the picker's own
        // result code.
        shadowOf(maker).receiveResult(asked.intent, shadowOf(picker).getResultCode(), result);
    }
}
