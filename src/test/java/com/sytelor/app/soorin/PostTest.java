/*
 * Robolectric tests of the blog post page. fromHome reaches it as a user would: it starts the app,
 * lays out the home list so the wanted row and card have view holders, taps the card and builds
 * SingleActivity from the intent that tap started. Each test then clicks views and checks the
 * intents the page starts, its audio and video players, or the font size kept in Session. Video
 * positions move only as the test idles the looper clock.
 */
package com.sytelor.app.soorin;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.activity.FullScreenVideoExoplayer;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.PinchZoom;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.Session;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A blog post: its content, links, gallery zoom, audio, video and text size. Home row 8 lists 101, 102, 103. */
public class PostTest extends AppTest {

    /** Starts the app, taps card `card` of the home page's list row `row`, and opens the page it starts. */
    static ActivityController<SingleActivity> fromHome(int row, int card) throws Exception {
        // Starts a fresh home page; the overload lets a test change settings on the home page
        // first.
        return fromHome(startUp(), row, card);
    }

    static ActivityController<SingleActivity> fromHome(MainActivity home, int row, int card) throws Exception {
        RecyclerView rows = home.findViewById(R.id.recycler_main);
        // A holder for row exists only once the adapter has more than row items, so row 8 needs at
        // least nine.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        // RecyclerView binds holders only during layout, and the 30000-pixel height lets far rows
        // such as row 8 be laid out rather than give a null holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 30000);
        tap(rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_blog_cat), card);
        ActivityController<SingleActivity> c = Robolectric.buildActivity(SingleActivity.class, nextStarted(home)).setup();
        waitFor(() -> c.get().findViewById(R.id.html_text) != null);
        return c;
    }

    /**
     * The wide box lets horizontal lists bind the item at position too; an item outside the box
     * would give a null holder.
     */
    static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 5000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void postShowsItsTextAndLinksToTagShareAndRelated() throws Exception {
        SingleActivity post = fromHome(8, 0).get();
        assertEquals("پادکست و ویدیوی هفته: گفت‌وگو درباره فناوری", text(post.findViewById(R.id.blog_title_tv)));
        assertTrue(text(post.findViewById(R.id.html_text)).contains("این هفته با یک پادکست"));

        // isWoo is read with a default of true, so the check proves the page put false in the
        // intent; woo further down is checked the same way.
        tap(post.findViewById(R.id.tag_recycler), 0);
        Intent tag = nextStarted(post);
        assertEquals(ArchiveActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("post_tag", tag.getStringExtra("taxonomy"));
        assertEquals("video", tag.getStringExtra("term_slug"));
        assertFalse(tag.getBooleanExtra("isWoo", true));

        // Sharing goes through a chooser wrapping an ACTION_SEND intent whose text ends with the
        // link to post 101.
        post.findViewById(R.id.card_share).performClick();
        Intent chooser = nextStarted(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("demo-host.example/shop/?p=101"));

        tap(post.findViewById(R.id.related_recycler), 0);
        Intent related = nextStarted(post);
        assertEquals(SingleActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("102", related.getStringExtra("postId"));
        assertFalse(related.getBooleanExtra("woo", true));
    }

    @Test
    public void galleryImageOpensAZoomWhoseArrowsWrapRound() throws Exception {
        SingleActivity post = fromHome(8, 0).get();
        ((ViewGroup) post.findViewById(R.id.slider)).getChildAt(0).performClick();
        Intent i = nextStarted(post);
        // The gallery comes as a JSON array string and the start index as a string, not an int.
        assertEquals("http://demo-host.example/img/post1.png", i.getStringExtra("image"));
        assertEquals("http://demo-host.example/img/post2.png", new JSONArray(i.getStringExtra("gallery")).getJSONObject(0).getString("url"));
        assertEquals("0", i.getStringExtra("pos"));

        PinchZoom zoom = open(i);
        assertNotNull(shadowOf((View) zoom.findViewById(R.id.imageView)).getOnTouchListener()); // Zoomy's pinch
        // With two images the index steps from 0 to 1, wraps from 1 to 0 on next, and from 0 to 1
        // on prev.
        zoom.findViewById(R.id.next_iv).performClick();
        assertEquals(1, pos(zoom));
        zoom.findViewById(R.id.next_iv).performClick();
        assertEquals(0, pos(zoom));
        zoom.findViewById(R.id.prev_iv).performClick();
        assertEquals(1, pos(zoom));
        zoom.findViewById(R.id.close_iv).performClick();
        assertTrue(zoom.isFinishing());
    }

    /**
     * pos is private, so it is read by reflection; renaming the field makes getDeclaredField
     * throw.
     */
    private static int pos(PinchZoom zoom) throws Exception {
        Field f = PinchZoom.class.getDeclaredField("pos");
        f.setAccessible(true);
        return f.getInt(zoom);
    }

    @Test
    public void audioRowPlaysAndThePagePausesItsPlayers() throws Exception {
        // Robolectric's media player prepares only sources it has info for; this one gets a 60000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://demo-host.example/media/podcast1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<SingleActivity> c = fromHome(8, 0);
        SingleActivity post = c.get();
        LinearLayout media = post.findViewById(R.id.audioVideoLL);
        assertEquals(4, media.getChildCount()); // audio_gallery, audio_gallery_extra, then the two videos
        // One MediaPlayer per audio row and one ExoPlayer per video row.
        assertEquals(2, post.mpLists.size());
        assertEquals(2, post.exoPlayers.size());
        View first = media.getChildAt(0);
        assertEquals("پادکست قسمت اول", text(first.findViewById(R.id.audio_title)));

        first.findViewById(R.id.audio_play).performClick();
        // Idling a second lets what the play click posted to the main looper run before isPlaying
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(post.mpLists.get(0).isPlaying());
        assertFalse(post.mpLists.get(1).isPlaying());
        post.exoPlayers.get(0).setPlayWhenReady(true);

        // onPause must stop the audio and clear playWhenReady on the video.
        c.pause();
        assertFalse(post.mpLists.get(0).isPlaying());
        assertFalse(post.exoPlayers.get(0).getPlayWhenReady());
    }

    @Test
    public void videoGoesFullScreenAndComesBackWhereItWas() throws Exception {
        SingleActivity post = fromHome(8, 0).get();
        View row = ((LinearLayout) post.findViewById(R.id.audioVideoLL)).getChildAt(2);
        assertEquals("ویدیوی معرفی", text(row.findViewById(R.id.video_title)));
        PlayerView inline = (PlayerView) ((ViewGroup) row.findViewById(R.id.videoPlayerContainerLL)).getChildAt(0);
        ExoPlayer player = post.exoPlayers.get(0);
        assertSame(player, inline.getPlayer());
        ((ViewGroup) inline).getChildAt(0).performClick(); // the controller's play button
        // The video position grows with the looper clock only while the player is ready and
        // playing, so three idled seconds put it at 3000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Going full screen pauses the inline player and passes its 3000 ms and its playing state
        // in an intent started for a result.
        row.findViewById(R.id.switch_fullscreen).performClick();
        assertFalse(player.getPlayWhenReady());
        Intent i = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals("http://demo-host.example/media/intro.mp4", i.getStringExtra("url"));
        assertEquals(3000, i.getLongExtra("seek", -1));
        assertTrue(i.getBooleanExtra("isPlaying", false));

        FullScreenVideoExoplayer full = open(i);
        ExoPlayer big = (ExoPlayer) ((PlayerView) full.findViewById(R.id.exoPlayerView)).getPlayer();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        long at = big.getCurrentPosition();
        assertTrue(at >= 5000 && at < 5100); // went on from 3 s for 2 s
        full.onBackPressed();
        Intent result = shadowOf(full).getResultIntent();
        assertEquals(at, result.getLongExtra("seek", -1));
        assertTrue(result.getBooleanExtra("isPlaying", false));

        // Hands the result to the post page, where the inline player seeks to it and resumes; no
        // clock time passes in between, so its position equals at exactly.
        shadowOf(post).receiveResult(i, shadowOf(full).getResultCode(), result);
        assertEquals(at, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    /**
     * xhdpi means density 2, so px sizes are twice the dp values.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizeDialogStoresTheSizeAndReloadsThePost() throws Exception {
        SingleActivity post = fromHome(8, 0).get();
        float before = ((TextView) post.findViewById(R.id.blog_title_tv)).getTextSize();
        assertEquals(8 * 2, before, 0.01); // 8 dp at density 2, for the title and the text
        assertEquals(before, ((TextView) post.findViewById(R.id.html_text)).getTextSize(), 0.01);
        post.findViewById(R.id.card_text_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        // In a right-to-left layout the seek bar grows with the left key, so the key is taken from
        // its direction to raise progress by one on each press.
        int key = bar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        for (int n = 0; n < 3; n++) bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        // Each step is stored in Session at once, before Yes is pressed.
        assertEquals(3, Session.getInstance(post).getCurrentFontSize());

        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ((TextView) post.findViewById(R.id.blog_title_tv)).getTextSize() != before);
        // Three steps from 8 dp give 11 dp: 16 px before, 16 × 11 / 8 = 22 px after.
        assertEquals(before * 11 / 8, ((TextView) post.findViewById(R.id.blog_title_tv)).getTextSize(), 0.01);
    }

    @Test
    public void secondDesignPutsTheTitleOnTheSlider() throws Exception {
        MainActivity home = startUp();
        // The design is set in the home page's Session before the post opens, which is why this
        // test uses the overload.
        Session.getInstance(home).setDesignSingleBlog("style_two");
        SingleActivity post = fromHome(home, 8, 0).get();
        View title = post.findViewById(R.id.blog_title_tv);
        assertEquals("پادکست و ویدیوی هفته: گفت‌وگو درباره فناوری", text(title));
        assertSame(post.findViewById(R.id.slider).getParent(), title.getParent());
    }
}
