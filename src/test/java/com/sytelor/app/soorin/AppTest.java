package com.sytelor.app.soorin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Function;

import demo.site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in site, which the JVM's proxy settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static SiteServer site;

    /** A fresh site for every test, so what one test keeps (users, comments, orders) doesn't reach another. */
    @Before
    public void pointAtSite() throws Exception {
        site = SiteServer.start(0);
        site.pointProxyHere();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Starts the site again from a copy of the seed that edit has changed (the site reads its seed once, at its start). */
    static void siteFrom(Function<String, String> edit) throws Exception {
        site.stop();
        File seed = new File(System.getProperty("demo.site.dir", "stubs/site"), "seed.json"), dir = Files.createTempDirectory("site").toFile();
        File copy = new File(dir, "seed.json");
        Files.write(copy.toPath(), edit.apply(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        String before = System.setProperty("demo.site.dir", dir.getPath());
        site = SiteServer.start(0);
        site.pointProxyHere();
        if (before == null) System.clearProperty("demo.site.dir"); else System.setProperty("demo.site.dir", before);
        copy.delete();
        dir.delete();
    }

    /** Idles the main looper, where Volley answers arrive, until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** The intent the activity started last, after waiting for one. */
    public static Intent nextStarted(Activity from) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Builds the activity an intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the next activity that the given one started, and checks its class. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) throws Exception {
        Intent i = nextStarted(from);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return open(i);
    }

    /** Start-up as the app does it: the splash screen loads the site's settings, then opens the home page. */
    public static MainActivity startUp() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return openNext(splash.get(), MainActivity.class);
    }

    /** Waits until a view of the activity shows, and returns it. */
    public static <V extends View> V shown(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return a.findViewById(id);
    }

    public static String text(View v) {
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }
}
