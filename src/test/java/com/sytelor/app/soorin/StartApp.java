/*
 * Drives the app from its launcher through a chosen demo and the splash screen to the home page,
 * with native graphics so views draw real pixels. It then prints each visible non-empty text and
 * saves the drawn page as home.png in the buildDir property's directory, or in target.
 */
package com.sytelor.app.soorin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SelectorActivity;
import com.sytelor.app.soorin.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/** The start: the launcher, a demo picked, the splash screen's settings, the home page, printed and saved as a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void startsFromTheLauncherToTheHomePage() throws Exception {
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        RecyclerView demos = selector.findViewById(R.id.recycler_demo_selector);
        demos.measure(0, 0);
        demos.layout(0, 0, 1080, 2000);
        demos.findViewHolderForAdapterPosition(2).itemView.performClick();
        SplashActivity splash = openNext(selector, SplashActivity.class);
        MainActivity home = openNext(splash, MainActivity.class);
        RecyclerView rows = home.findViewById(R.id.recycler_main);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // A real one-second sleep lets work on other threads finish; the waitFor with a condition
        // already met then runs once more.
        Thread.sleep(1000);
        waitFor(() -> true);

        StringBuilder shown = new StringBuilder();
        collectTexts(home.getWindow().getDecorView(), shown);
        System.out.println("Home page shows:\n" + shown);
        assertTrue(shown.length() > 0);

        View root = home.getWindow().getDecorView();
        // createBitmap throws if the decor view has a zero width or height, so the page must have
        // been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first, in child order; a view that is not shown, either itself or
     * through an ancestor, is skipped with all its children.
     */
    private static void collectTexts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
