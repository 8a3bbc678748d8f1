/*
 * Checks the home screen built from the stub site's seed row by row, the taps on its cards,
 * banners, slides and contact row, and the app's own sr_ deep links. It also holds static helpers
 * that other test classes import: row and texts lay a RecyclerView out so its rows can be read,
 * loadedTitles waits for a listing's first page, installApp and resolveInApp deal with intent
 * resolution, and title reads expected titles straight from seed.json. The seed file is therefore
 * the single source of expected content, and these assertions follow any edit made to it,
 * including those made through siteFrom.
 */
package com.sytelor.app.soorin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's rows from the seed and their taps; the app's sr_ deep links. */
public class HomeTest extends AppTest {

    /** Lays a list out tall enough for all its rows and returns row i. */
    static View row(RecyclerView rv, int i) {
        // Measures and lays out with an exact 1080 by 20000 box so that the rows get bound. Rows
        // left unbound have no view holder, and findViewHolderForAdapterPosition returns null for
        // them. Each call lays the list out again.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static RecyclerView inner(RecyclerView rows, int i) {
        // Returns the nested list inside row i, which holds category chips or item carousels.
        return row(rows, i).findViewById(R.id.recycler_blog_cat);
    }

    /** Texts of a view id in the laid-out rows of a list. */
    static List<String> texts(RecyclerView rv, int id) {
        // Called only for its layout side effect, so that the child views exist before they are
        // read.
        row(rv, 0);
        List<String> r = new ArrayList<>();
        // Walks the attached child views in child order and skips any without the id. Only rows
        // that are bound and laid out contribute, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(id) != null) r.add(text(rv.getChildAt(i).findViewById(id)));
        return r;
    }

    /** The titles a listing or archive shows once its first page has come. */
    static List<String> loadedTitles(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerArchive);
        // Data arrives asynchronously, so the wait lasts until there is an adapter with items and
        // at least one title has been laid out. Each poll runs texts, and so the layout, again.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && !texts(rv, R.id.my_title_tv).isEmpty());
        return texts(rv, R.id.my_title_tv);
    }

    /** Installs an outside app (browser, mail) that handles the action for the scheme. */
    static ComponentName installApp(Activity a, String action, String scheme) throws Exception {
        // The component is named from the scheme. For example, "mailto" gives the package
        // org.example.mailto and the class org.example.mailto.Main.
        ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity only resolve to filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** An sr_ link sent to the app's own package: the one activity the manifest gives for it. */
    static Intent resolveInApp(Activity a, Intent link) {
        // sr_ links carry the app's package. Exactly one manifest activity must match, and the
        // returned copy names that class so it can be opened directly.
        assertEquals("soorin.ontest.ir", link.getPackage());
        List<ResolveInfo> found = a.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        return new Intent(link).setClassName(a, found.get(0).activityInfo.name);
    }

    /** A post's or product's title in the seed. */
    static String title(int postId) throws Exception {
        // The seed's directory comes from the demo.site.dir system property and defaults to
        // stubs/site relative to the working directory.
        File seed = new File(System.getProperty("demo.site.dir", "stubs/site"), "seed.json");
        JSONArray all = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                .getJSONArray(postId > 200 ? "products" : "posts");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals("" + postId)) return all.getJSONObject(i).getString("title");
        // An id that is not in the seed fails the test with an AssertionError.
        throw new AssertionError("no item " + postId);
    }

    @Test
    public void homeRowsShowTheSeed() throws Exception {
        MainActivity home = startUp();
        RecyclerView rows = home.findViewById(R.id.recycler_main);
        // The ten rows are read by index: slider, shop categories, newest products, two banners, a
        // three-item product row with a show-all link, a colored view, a slide carousel, blog
        // categories, posts, and the contact row.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) row(rows, 0).findViewById(R.id.slider)).getChildCount());
        assertEquals(Arrays.asList("دیجیتال", "پوشاک", "کتاب"), texts(inner(rows, 1), R.id.category_row_tv));
        assertEquals("تازه‌ترین محصولات", text(row(rows, 2).findViewById(R.id.header_text_tv)));
        assertEquals(10, inner(rows, 2).getAdapter().getItemCount());
        assertEquals(title(201), texts(inner(rows, 2), R.id.item_tv).get(0));
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.image_one_card).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.image_two_card).getVisibility());
        assertEquals(3, inner(rows, 4).getAdapter().getItemCount());
        // The color is compared as a full ARGB int, alpha included.
        assertEquals(0xFFBDBDBD, ((ColorDrawable) row(rows, 5).findViewById(R.id.view).getBackground()).getColor());
        RecyclerView slides = row(rows, 6).findViewById(R.id.recycler_slider);
        assertEquals(3, slides.getAdapter().getItemCount());
        assertEquals("حراج پوشاک", texts(slides, R.id.text_view).get(0));
        assertEquals(Arrays.asList("اخبار", "آموزش", "سبک زندگی"), texts(inner(rows, 7), R.id.category_row_tv));
        assertEquals(title(101), texts(inner(rows, 8), R.id.item_tv).get(0));
        assertEquals("02112345678", text(row(rows, 9).findViewById(R.id.phone_tv)));
        assertEquals("info@demo-host.example", text(row(rows, 9).findViewById(R.id.email_tv)));
        assertEquals("تهران، خیابان نمونه، پلاک ۱", text(row(rows, 9).findViewById(R.id.address_tv)));
    }

    /** Cards open the post or product, "show all" and a category chip open its archive. */
    @Test
    public void homeTapsOpenPostsAndArchives() throws Exception {
        MainActivity home = startUp();
        RecyclerView rows = home.findViewById(R.id.recycler_main);

        // A product card passes postId, post_type "product" and woo true. A post card passes
        // "post", and woo must be present and false.
        row(inner(rows, 2), 0).performClick();
        Intent product = nextStarted(home);
        assertEquals(SingleActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("201", product.getStringExtra("postId"));
        assertEquals("product", product.getStringExtra("post_type"));
        assertTrue(product.getBooleanExtra("woo", false));

        row(inner(rows, 8), 0).performClick();
        Intent post = nextStarted(home);
        assertEquals("101", post.getStringExtra("postId"));
        assertEquals("post", post.getStringExtra("post_type"));
        assertFalse(post.getBooleanExtra("woo", true));

        row(rows, 4).findViewById(R.id.show_all_tv).performClick();
        ArchiveActivity clothing = openNext(home, ArchiveActivity.class);
        assertEquals(Arrays.asList(title(206), title(207), title(208)), loadedTitles(clothing));

        row(inner(rows, 7), 0).performClick();
        ArchiveActivity news = openNext(home, ArchiveActivity.class);
        assertEquals("اخبار", text(news.findViewById(R.id.title_tv)));
        // Only the first two titles of the news archive are checked.
        assertEquals(Arrays.asList(title(101), title(102)), loadedTitles(news).subList(0, 2));
    }

    /** sr_ links stay in the app, empty links do nothing, the contact row dials and mails. */
    @Test
    public void homeLinksGoInAppAndToDialerAndMail() throws Exception {
        MainActivity home = startUp();
        // A mail app is registered so that the mail intent has a handler, although the tap below
        // starts a chooser that wraps it.
        installApp(home, Intent.ACTION_SENDTO, "mailto");
        RecyclerView rows = home.findViewById(R.id.recycler_main);

        ((ViewGroup) row(rows, 0).findViewById(R.id.slider)).getChildAt(0).performClick();
        RecyclerView slides = row(rows, 6).findViewById(R.id.recycler_slider);
        row(slides, 1).findViewById(R.id.image_view).performClick();
        row(rows, 3).findViewById(R.id.image_two_card).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        row(slides, 0).findViewById(R.id.image_view).performClick();
        // The first slide's sr_shop link resolves inside the app to the listing.
        assertEquals(ListingActivity.class.getName(), resolveInApp(home, nextStarted(home)).getComponent().getClassName());
        row(rows, 3).findViewById(R.id.image_one_card).performClick();
        Intent banner = nextStarted(home);
        assertEquals("sr_shop://demo-host.example/shop", banner.getDataString());
        assertEquals(ListingActivity.class.getName(), resolveInApp(home, banner).getComponent().getClassName());

        row(rows, 9).findViewById(R.id.phone_ll).performClick();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());

        row(rows, 9).findViewById(R.id.email_ll).performClick();
        // The email tap starts a chooser. Its wrapped SENDTO intent has mailto: data, the address
        // in EXTRA_EMAIL and the shop name as the subject.
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@demo-host.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("فروشگاه نمونه", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A recycled card or slide shows what its new item has; a GIF slide shows; a web slide opens with no browser here. */
    @Test
    public void recycledCardsAndSlidesShowTheirNewItem() throws Exception {
        // An inline GIF data URI replaces the first slide's image, and the third slide's empty
        // link becomes a web link.
        String gif = "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
        siteFrom(seed -> seed.replace("\"images\": [\"http://demo-host.example/img/slide2.png\"", "\"images\": [\"" + gif + "\"")
                .replace("\"links\": [\"sr_shop://demo-host.example/shop\", \"\", \"\"]", "\"links\": [\"sr_shop://demo-host.example/shop\", \"\", \"http://demo-host.example/shop\"]"));
        MainActivity home = startUp();
        RecyclerView rows = home.findViewById(R.id.recycler_main);
        // The discount badge left from the on-sale item must not stay visible once the holder
        // shows the out-of-stock item.
        View card = ListingTest.rebound(inner(rows, 2), 0, 3); // 201 on sale, then 204 out of stock
        assertEquals(View.INVISIBLE, card.findViewById(R.id.discount_card).getVisibility());
        RecyclerView slides = row(rows, 6).findViewById(R.id.recycler_slider);
        assertEquals(View.VISIBLE, ListingTest.rebound(slides, 2, 0).findViewById(R.id.text_view).getVisibility()); // no caption, then one
        ImageView first = row(slides, 0).findViewById(R.id.image_view);
        // Waits until the data-URI image has been decoded as an animated GIF.
        waitFor(() -> first.getDrawable() instanceof GifDrawable);
        // With no browser installed, the web link still starts an implicit intent, which has no
        // component set.
        row(slides, 2).findViewById(R.id.image_view).performClick();
        Intent web = nextStarted(home);
        assertEquals("http://demo-host.example/shop", web.getDataString());
        assertNull(web.getComponent());
    }

    /** An empty index gives the "admin hasn't set up" message and the retry panel. */
    @Test
    public void emptyIndexShowsRetry() throws Exception {
        // An empty index is stored, and then a new MainActivity is built so that it reads that
        // index.
        Session.getInstance(startUp()).setIndex("[]");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(home.getString(R.string.admin_doesnt_setup), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_ll).getVisibility());
    }

    /** sr_shop / sr_blog open the shop / blog listing, sr_archive a term's archive, sr_single one post. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        MainActivity home = startUp();
        // One intent is reused. setData replaces its URI each time, and resolveInApp works on a
        // copy, so the intents opened earlier keep their own data.
        Intent link = new Intent(Intent.ACTION_VIEW).setPackage("soorin.ontest.ir");
        ListingActivity shop = open(resolveInApp(home, link.setData(Uri.parse("sr_shop://demo-host.example/shop"))));
        assertEquals(title(201), loadedTitles(shop).get(0));
        ListingActivity blog = open(resolveInApp(home, link.setData(Uri.parse("sr_blog://h"))));
        assertEquals(title(101), loadedTitles(blog).get(0));
        // The women archive link lists only product 207, and its rows open products with woo true.
        ArchiveActivity women = open(resolveInApp(home, link.setData(Uri.parse("sr_archive://h/product/product_cat/shop/women"))));
        assertEquals(Arrays.asList(title(207)), loadedTitles(women));
        RecyclerView rv = women.findViewById(R.id.recyclerArchive);
        row(rv, 0).performClick();
        assertTrue(nextStarted(women).getBooleanExtra("woo", false));
        SingleActivity single = open(resolveInApp(home, link.setData(Uri.parse("sr_single://h/103/post/blog"))));
        // The post loads asynchronously, so the wait lasts until its title view exists and has
        // text.
        waitFor(() -> single.findViewById(R.id.blog_title_tv) != null && text(single.findViewById(R.id.blog_title_tv)).length() > 0);
        assertEquals(title(103), text(single.findViewById(R.id.blog_title_tv)));
    }
}
