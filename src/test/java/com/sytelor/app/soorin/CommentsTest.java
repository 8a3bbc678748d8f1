/*
 * Checks the comments screen for products and posts: the extras a post page passes to it, the rows
 * with or without stars, the login prompt for a guest, and the send dialog's length and rating
 * checks. Each test opens a SingleActivity from the home page through PostTest.fromHome and
 * follows its comment card to a CommentsActivity. After a send, it opens the same intent again so
 * the list is fetched anew, and the new comment is then expected as row 0. siteFrom rewrites the
 * seed JSON text before start-up to switch the rating settings.
 */
package com.sytelor.app.soorin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.CommentsActivity;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.SingleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comments and reviews: the list from getComment, and sending one through insertComment. */
public class CommentsTest extends AppTest {

    @Test
    public void productReviewsListUsersTextsAndStars() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 0).get(); // product 201, two reviews: 5 and 4 stars
        page.findViewById(R.id.comment_card).performClick();
        Intent i = nextStarted(page);
        assertEquals("201", i.getStringExtra("postId"));
        assertTrue(i.getBooleanExtra("isWoo", false));
        // The extras carry the review count, the average as a string with two decimals, and
        // whether ratings are open. The comments screen reads them to show the overall rating.
        assertEquals("2", i.getStringExtra("rating_count"));
        assertEquals("4.50", i.getStringExtra("average"));
        assertEquals("yes", i.getStringExtra("rating_open"));

        CommentsActivity comments = open(i);
        RecyclerView list = listOf(comments, 2);
        // The overall bar shows the 4.50 average, compared with a tolerance of 0.01.
        assertEquals(4.5f, ((RatingBar) shown(comments, R.id.rating_overall)).getRating(), 0.01);
        row(list, 0, "رضا", "باتری خوبی دارد ولی کمی سنگین است.");
        // star_tv holds the review's rating as a plain integer string.
        assertEquals("4", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star_tv)));
        row(list, 1, "کاربر نمایشی", "گوشی خوش‌دستی است.");
        assertEquals("5", text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.star_tv)));
    }

    @Test
    public void postCommentsShowAndTheButtonAsksAGuestToLogIn() throws Exception {
        SingleActivity post = PostTest.fromHome(8, 0).get(); // post 101
        post.findViewById(R.id.comment_card).performClick();
        CommentsActivity comments = openNext(post, CommentsActivity.class);
        RecyclerView list = listOf(comments, 2);
        row(list, 0, "علی", "ویدیو هم عالی بود.");
        // Post comments carry no rating, so the star row is GONE.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star_rl).getVisibility());

        // For a guest the add button opens no dialog. It shows a toast and starts login.
        comments.findViewById(R.id.fab).performClick();
        assertEquals(comments.getString(R.string.for_comment_should_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(comments).getComponent().getClassName());
    }

    @Test
    public void userSendsACommentThatIsThenListed() throws Exception {
        SingleActivity post = PostTest.fromHome(8, 2).get(); // post 103, no comments yet
        AccountTest.logIn("2", "demo");
        post.findViewById(R.id.comment_card).performClick();
        Intent i = nextStarted(post);
        CommentsActivity comments = open(i);
        // Post 103 starts with an empty list. listOf still waits for the adapter and checks for
        // zero items.
        listOf(comments, 0);

        comments.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.etext_dialog);
        // Three characters are rejected as too short. The dialog stays open so the text can be
        // corrected.
        edit.setText("abc");
        dialog.findViewById(R.id.card_submit).performClick();
        assertEquals(comments.getString(R.string.comment_lenght_short), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        edit.setText("گزارش کوتاه و خوبی بود");
        dialog.findViewById(R.id.card_submit).performClick();
        // A successful send finishes the comments activity, and the success toast is checked after
        // that.
        waitFor(comments::isFinishing);
        assertEquals(comments.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());

        // Opening the intent again fetches the list anew. The new comment is the only row and
        // carries the logged-in account's shown name.
        RecyclerView list = listOf(open(i), 1);
        row(list, 0, "کاربر نمایشی", "گزارش کوتاه و خوبی بود");
    }

    @Test
    public void aRequiredRatingWaitsForItsStarsAndTheReviewIsListedWithThem() throws Exception {
        // The replace only takes effect if the seed contains exactly this key and spacing.
        // Otherwise the seed is unchanged and the rating_required assertion fails.
        siteFrom(seed -> seed.replace("\"rating_required\": \"no\"", "\"rating_required\": \"yes\"")); // a site whose reviews need a rating
        SingleActivity page = PostTest.fromHome(2, 0).get(); // product 201, two reviews
        AccountTest.logIn("2", "demo");
        page.findViewById(R.id.comment_card).performClick();
        Intent i = nextStarted(page);
        assertEquals("yes", i.getStringExtra("rating_required"));
        CommentsActivity comments = open(i);
        listOf(comments, 2);
        // With ratings open, the screen's overall rating row is visible.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.rating_ll).getVisibility()); // the overall row too

        comments.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rating_ll).getVisibility());
        ((EditText) dialog.findViewById(R.id.etext_dialog)).setText("خوب است ولی گران");
        dialog.findViewById(R.id.card_submit).performClick();
        // While a rating is required, text without stars is refused with please_submit_rate, and
        // the dialog stays open.
        assertEquals(comments.getString(R.string.please_submit_rate), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        dialog.findViewById(R.id.card_submit).performClick();
        waitFor(comments::isFinishing);
        // The 3-star review is fetched as a third row and listed first, with its stars.
        RecyclerView list = listOf(open(i), 3);
        row(list, 0, "کاربر نمایشی", "خوب است ولی گران");
        assertEquals("3", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star_tv)));
    }

    @Test
    public void withRatingsClosedAReviewIsSentWithoutStars() throws Exception {
        // With rating_open set to "no", both the screen's and the dialog's rating rows are hidden,
        // and the sent review's row has no star row.
        siteFrom(seed -> seed.replace("\"rating_open\": \"yes\"", "\"rating_open\": \"no\"")); // reviews take no rating
        SingleActivity page = PostTest.fromHome(2, 0).get(); // product 201, two reviews
        AccountTest.logIn("2", "demo");
        page.findViewById(R.id.comment_card).performClick();
        Intent i = nextStarted(page);
        CommentsActivity comments = open(i);
        listOf(comments, 2);
        assertEquals(View.GONE, comments.findViewById(R.id.rating_ll).getVisibility());

        comments.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.rating_ll).getVisibility());
        ((EditText) dialog.findViewById(R.id.etext_dialog)).setText("خوب است ولی گران");
        dialog.findViewById(R.id.card_submit).performClick();
        waitFor(comments::isFinishing);
        RecyclerView list = listOf(open(i), 3);
        row(list, 0, "کاربر نمایشی", "خوب است ولی گران");
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.star_rl).getVisibility());
    }

    /**
     * Waits for the adapter, checks the item count, then lays the list out in 1080 by 3000 so row
     * can read its view holders.
     */
    private static RecyclerView listOf(CommentsActivity comments, int count) throws Exception {
        RecyclerView list = comments.findViewById(R.id.latest_comments_recycler);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /**
     * Reads the user name and comment text of the row at this position. listOf must already have
     * laid the list out.
     */
    private static void row(RecyclerView list, int position, String user, String comment) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(user, text(row.findViewById(R.id.user_name_tv)));
        assertEquals(comment, text(row.findViewById(R.id.comment_desc_tv)));
    }
}
