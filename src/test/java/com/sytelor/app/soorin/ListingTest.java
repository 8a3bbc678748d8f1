package com.sytelor.app.soorin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import demo.site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The shop and blog listings with their search, sort, stock, price and category filters, and the next page. */
public class ListingTest extends AppTest {

    @Test
    public void shopListingLoadsTheNextPageAndOpensAProduct() throws Exception {
        ListingActivity shop = shop();
        assertEquals(Arrays.asList("201", "202", "203", "204", "205", "206", "207", "208", "209", "210"), ids(shop));
        RecyclerView rv = shop.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("211", "212"), ids(shop).subList(10, 12)); // and no loading row: the list ended

        tapRow(rv, 0);
        Intent single = nextStarted(shop);
        assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("201", single.getStringExtra("postId"));
        assertEquals("product", single.getStringExtra("post_type"));
        assertTrue(single.getBooleanExtra("woo", false));
    }

    @Test
    public void searchBoxReloadsFromPageOne() throws Exception {
        ListingActivity shop = shop();
        EditText box = shop.findViewById(R.id.search_et);
        box.setText("گوشی");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        expectIds(shop, "201", "202");
        box.setText("بلوتوث"); // in the content only
        shop.findViewById(R.id.search_btn).performClick();
        expectIds(shop, "203");
        box.setText("");
        expectCount(shop, 10);
    }

    @Test
    public void sortPopupOrdersTheShop() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        sort(shop, 2, 4);
        expectIds(shop, "209", "210", "206", "207", "211", "204", "205", "208", "203", "212");
        sort(shop, 3, 4);
        expectIds(shop, "202", "201", "212", "203", "208", "205", "204", "211", "207", "206");
        sort(shop, 1, 4);
        expectIds(shop, "212", "211", "210", "209", "208", "207", "206", "205", "204", "203");
    }

    @Test
    public void stockBoxAndPricePanelFilterTheShop() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        shop.findViewById(R.id.checkBoxInStock).performClick();
        expectIds(shop, "201", "202", "203", "205", "206", "207", "209", "210", "211", "212");

        TextView panel = shop.findViewById(R.id.tv_price_filter);
        panel.performClick();
        assertTrue(text(panel).startsWith("-"));
        EditText from = shop.findViewById(R.id.from_price_et), to = shop.findViewById(R.id.to_price_et);
        from.setText("1000000");
        to.setText("3000000");
        assertEquals("1,000,000", text(from));
        shop.findViewById(R.id.filter_card).performClick();
        expectIds(shop, "203", "205"); // 208 is in the range but out of stock
        assertEquals(View.VISIBLE, shop.findViewById(R.id.dot_price_filter).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.price_filter_settings_ll).getVisibility());

        panel.performClick();
        shop.findViewById(R.id.clear_card).performClick();
        assertEquals("", text(from));
        assertEquals(View.GONE, shop.findViewById(R.id.dot_price_filter).getVisibility());
        expectCount(shop, 10);
    }

    @Test
    public void categoryDialogFiltersAndTheChipClearsIt() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        View dialog = categoryDialog(shop);
        tapText(dialog.findViewById(R.id.recyclerView), "کتاب");
        dialog.findViewById(R.id.choose_ll).performClick();
        expectIds(shop, "209", "210"); // the category and its child (ebooks)
        assertTrue(shown(shop, R.id.cat_filter_card).isShown());
        assertEquals("کتاب", text(shop.findViewById(R.id.cat_filter_tv)));

        shop.findViewById(R.id.remove_filter_iv).performClick();
        expectCount(shop, 10);
        assertEquals(View.GONE, shop.findViewById(R.id.cat_filter_card).getVisibility());
    }

    @Test
    public void blogListingSortsAndShowsItsEmptyText() throws Exception {
        MainActivity home = startUp();
        ListingActivity blog = fromDrawer(home, Session.getInstance(home).getBlogDisplayName(), ListingActivity.class);
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109", "110"), ids(blog));
        assertEquals(View.GONE, blog.findViewById(R.id.checkBoxInStock).getVisibility());
        assertEquals(View.GONE, blog.findViewById(R.id.price_filter_ll).getVisibility());
        sort(blog, 1, 2); // no price sorts for posts

        expectIds(blog, "112", "111", "110", "109", "108", "107", "106", "105", "104", "103");
        RecyclerView rv = blog.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("102", "101"), ids(blog).subList(10, 12)); // the next page keeps the sort

        EditText box = blog.findViewById(R.id.search_et);
        box.setText("کلمه‌ای که نیست");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        expectCount(blog, 0);
        assertEquals(blog.getString(R.string.no_post_available_here), text(shown(blog, R.id.no_post_avail)));
    }

    // ---- the server's filters and pages, as the shop shows them

    @Test
    public void priceBoundsCountAndAVariableProductHasItsCheapestInStockPrice() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        price(shop, "150000", "250000");
        expectIds(shop, "209", "210");
        price(shop, "۳۷۰۰۰۰۰", "");
        assertEquals("3,700,000", text(shop.findViewById(R.id.from_price_et)));
        expectIds(shop, "201", "202", "212");
        price(shop, "3800000", "4000000"); // 212's variation at 3,900,000 is out of stock
        expectCount(shop, 0);
        assertEquals(shop.getString(R.string.no_product_available_here), text(shown(shop, R.id.no_post_avail)));
    }

    @Test
    public void categoriesJoinAndASearchKeepsThem() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        View dialog = categoryDialog(shop);
        tapText(dialog.findViewById(R.id.recyclerView), "- مردانه");
        tapText(dialog.findViewById(R.id.recyclerView), "- زنانه");
        dialog.findViewById(R.id.choose_ll).performClick();
        expectIds(shop, "206", "207", "208");
        assertEquals(shop.getString(R.string.some_categories), text(shop.findViewById(R.id.cat_filter_tv)));
        EditText box = shop.findViewById(R.id.search_et);
        box.setText("رنگ"); // also in 202's text, outside these categories
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        expectIds(shop, "206");
    }

    @Test
    public void chooseWithNothingCheckedKeepsTheListing() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        View dialog = categoryDialog(shop);
        tapText(dialog.findViewById(R.id.recyclerView), "کتاب");
        dialog.findViewById(R.id.choose_ll).performClick();
        expectCount(shop, 2);
        shop.findViewById(R.id.remove_filter_iv).performClick();
        expectCount(shop, 10);
        categoryDialog(shop).findViewById(R.id.choose_ll).performClick(); // nothing checked after the chip's "x"
        expectCount(shop, 10);
    }

    @Test
    public void aFullLastPageEndsWithAnEmptyNextPage() throws Exception {
        ListingActivity shop = shop();
        ids(shop);
        shop.findViewById(R.id.checkBoxInStock).performClick(); // ten products in stock
        expectIds(shop, "201", "202", "203", "205", "206", "207", "209", "210", "211", "212");
        RecyclerView rv = shop.findViewById(R.id.recyclerArchive);
        assertEquals(11, rv.getAdapter().getItemCount()); // with the loading row
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aRecycledRowShowsThePriceOrStockOfItsNewProduct() throws Exception {
        siteFrom(seed -> seed.replace("\"regular_price\": \"2300000\", \"sale_price\": \"\"", "\"regular_price\": \"\", \"sale_price\": \"\""));
        ListingActivity shop = shop();
        ids(shop);
        RecyclerView rv = shop.findViewById(R.id.recyclerArchive);
        assertEquals(View.INVISIBLE, rebound(rv, 2).findViewById(R.id.sale_price_tv).getVisibility()); // 203 now has no price
        View row = rebound(rv, 2, 0); // then 201, on sale
        assertEquals(View.VISIBLE, row.findViewById(R.id.sale_price_tv).getVisibility());
        assertEquals("11,900,000 " + Session.getInstance(shop).getCurrency(), text(row.findViewById(R.id.sale_price_tv)));
        row = rebound(rv, 2, 3); // 204 is out of stock
        assertEquals(View.VISIBLE, row.findViewById(R.id.sale_price_tv).getVisibility());
        assertEquals(shop.getString(R.string.doesnt_available), text(row.findViewById(R.id.sale_price_tv)));
    }

    @Test
    public void aFailedNextPageComesOnTheNextScroll() throws Exception {
        nextPageAfterAFailure(shop());
    }

    @Test
    public void aFullPageWithAnItemLackingItsTitleStillLeadsToTheNext() throws Exception {
        ListingActivity shop = shop();
        brokenItemThenNextPage(shop, () -> shop.findViewById(R.id.search_btn).performClick());
    }

    @Test
    public void aNextPageThatIsNotJsonAddsNothing() throws Exception {
        ListingActivity shop = shop();
        List<String> first = ids(shop);
        HttpServer relay = relay((request, answer) -> request.contains("page=2") ? "<html></html>" : answer);
        RecyclerView rv = shop.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10); // and no loading row
        assertEquals(first, ids(shop));
        relay.stop(0);
    }

    // ---- helpers shared by ArchiveTest and CategoriesTest

    /** The next page asked for while the site is down, then again after scrolling up and down once it is back. */
    static void nextPageAfterAFailure(Activity a) throws Exception {
        ids(a);
        site.stop();
        RecyclerView rv = a.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> requestsInFlight() == 0);
        site = SiteServer.start(0);
        site.pointProxyHere();
        rv.layout(0, 0, 1080, 100);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("211", "212"), ids(a).subList(10, 12));
    }

    /** A reload whose full first page has an item without its title shows nine, and a scroll still adds the next page. */
    static void brokenItemThenNextPage(Activity a, Runnable reload) throws Exception {
        ids(a);
        HttpServer relay = relay((request, answer) -> request.contains("page=1") ? answer.replaceFirst("\"title\"", "\"name\"") : answer);
        reload.run();
        expectCount(a, 9);
        RecyclerView rv = a.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        relay.stop(0);
    }

    /** Sends the app's requests on to the site through a relay, which hands back edit(request body, answer). */
    static HttpServer relay(BiFunction<String, String, String> edit) throws Exception {
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Proxy toSite = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), site.port()));
        relay.createContext("/", ex -> {
            byte[] request = ex.getRequestBody().readAllBytes();
            HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(toSite);
            if (request.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(request);
            }
            byte[] answer = edit.apply(new String(request, StandardCharsets.UTF_8),
                    new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        relay.start();
        System.setProperty("http.proxyPort", "" + relay.getAddress().getPort());
        return relay;
    }

    /** Start-up, then the drawer's shop entry (an intent without extras). */
    static ListingActivity shop() throws Exception {
        MainActivity home = startUp();
        return fromDrawer(home, Session.getInstance(home).getShopDisplayName(), ListingActivity.class);
    }

    /** Taps the drawer entry with this label and opens the screen it starts. */
    static <T extends Activity> T fromDrawer(Activity on, String label, Class<T> cls) throws Exception {
        tapText(on.findViewById(R.id.drawerRecycler), label);
        return openNext(on, cls);
    }

    /** Lays a list out and taps the row that shows this text. */
    static void tapText(RecyclerView rv, String label) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(label)) {
                row.performClick();
                return;
            }
        }
        fail("no row " + label);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Binds a row of the list as the list would (without laying the list out) and taps it. */
    static void tapRow(RecyclerView rv, int i) {
        rebound(rv, i).performClick();
    }

    /** One row made as the list makes it, then bound to each of these items in turn, as a recycled row is. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView rv, int... items) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(items[0]));
        for (int i : items) ad.bindViewHolder(vh, i);
        return vh.itemView;
    }

    /**
     * Once the loader is hidden and every request sent has been answered: the ids the list shows, read by tapping each
     * row (each opens SingleActivity). A sort sends its page-1 request twice (the spinner reports the pick twice).
     */
    static List<String> ids(Activity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.loading_ll).getVisibility() != View.VISIBLE && requestsInFlight() == 0);
        RecyclerView rv = a.findViewById(R.id.recyclerArchive);
        List<String> ids = new ArrayList<>();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            tapRow(rv, i);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (started != null) ids.add(started.getStringExtra("postId"));
        }
        return ids;
    }

    /** The app's Volley requests not yet finished (a request finishes once its answer was handed on, on the main looper). */
    private static int requestsInFlight() throws Exception {
        Field queueField = General.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(General.getInstance());
        int[] count = {0};
        if (queue != null) queue.cancelAll(request -> { // counts them, cancels none
            count[0]++;
            return false;
        });
        return count[0];
    }

    /** After a reload: the list's ids, read until they are these. */
    static void expectIds(Activity a, String... expected) throws Exception {
        expectList(a, ids -> ids, Arrays.asList(expected));
    }

    /** After a reload: the list's length, read until it is this one. */
    static void expectCount(Activity a, int expected) throws Exception {
        expectList(a, List::size, expected);
    }

    private static void expectList(Activity a, Function<List<String>, Object> part, Object expected) throws Exception {
        Object[] shown = {null};
        try {
            waitFor(() -> expected.equals(shown[0] = part.apply(ids(a))));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown[0]);
            throw timedOut;
        }
    }

    /** Shows the whole list at once, which makes the paginator ask for the next page. */
    static void scroll(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
    }

    /** Opens the sort popup (checking how many options it offers) and picks one. */
    static void sort(Activity a, int option, int options) {
        a.findViewById(R.id.sort_ll).performClick();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(options, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
    }

    /** Opens the price panel, types the bounds and taps Filter. */
    static void price(Activity a, String from, String to) {
        a.findViewById(R.id.tv_price_filter).performClick();
        ((EditText) a.findViewById(R.id.from_price_et)).setText(from);
        ((EditText) a.findViewById(R.id.to_price_et)).setText(to);
        a.findViewById(R.id.filter_card).performClick();
    }

    /** Taps the category filter and returns the dialog's view. */
    static View categoryDialog(ListingActivity a) throws Exception {
        a.findViewById(R.id.category_filter_ll).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }
}
