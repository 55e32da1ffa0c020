package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.WelComeActivity;
import com.solmelix.uitl.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in its host: the stubs/ backend behind the JVM proxy, native graphics, the main looper idled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start(Integer.getInteger("backend.port"), new File(System.getProperty("backend.data")));
    }

    /**
     * The device: native graphics loaded on the main thread before a background thread decodes a
     * bitmap, and storage mounted. Each test has its own storage, so the app's storage root (read
     * once, at class load) follows it.
     */
    @Before
    public void host() {
        BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.star_pink);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constants.SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
        Constants.DIR_PATH = Constants.SDCARDPATH + "/NPCPanda/";
    }

    /** Idles the main looper until the condition holds, as background threads post to it. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Starts the launcher and lets the splash count down into the main menu. */
    public static MuenActivity startApp() throws Exception {
        final WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        waitFor(() -> splash.isFinishing(), 10000);
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MuenActivity.class.getName(), menu.getComponent().getClassName());
        return Robolectric.buildActivity(MuenActivity.class, menu).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Collects the texts on screen. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Draws the activity's window into a PNG under target/screenshots. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
