/*
 * Checks the orders, downloads and wallet screens against the demo site. Each test starts the app,
 * logs in through AccountTest, builds its screen with Robolectric, waits for the list's adapter,
 * then reads rows and the intents that taps start. The order helper finds an order's row on
 * screen, and the status helper reads an order's state from the site's data, so a test can check
 * what the site kept after the app acted.
 */
package com.sytelor.app.soorin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityDownloads;
import com.sytelor.app.soorin.activity.ActivityLastOrders;
import com.sytelor.app.soorin.activity.WalletActivity;
import com.sytelor.app.soorin.adapters.ItemsAdapter;
import com.sytelor.app.soorin.data.ItemData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and paying one, downloads, and the wallet. */
public class OrdersTest extends AppTest {

    @Test
    public void pendingOrderPaysUnpaidAndCompletedOneOpensItsDownloads() throws Exception {
        startUp();
        AccountTest.logIn("2", "demo");
        AccountTest.browser();
        ActivityLastOrders orders = Robolectric.buildActivity(ActivityLastOrders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.last_orders_recycler);
        // The orders load asynchronously, so rows can only be read once the adapter has been set.
        waitFor(() -> list.getAdapter() != null);
        View pending = order(list, "1002"), completed = order(list, "1001");
        assertEquals(orders.getString(R.string.pending), text(pending.findViewById(R.id.status_pardakht)));
        assertEquals("2750000 تومان", text(pending.findViewById(R.id.price)));
        assertEquals(orders.getString(R.string.paid), text(completed.findViewById(R.id.status_pardakht)));
        assertFalse(completed.findViewById(R.id.pay_order).isShown());

        // Two lines bound in turn to one recycled row: the first has an empty price, the second a
        // price, so the check shows that the price view is made visible again after a row without
        // a price.
        ItemData free = new ItemData(), paid = new ItemData(); // an order line without a price, then one with
        free.name = paid.name = "کتاب";
        free.number = paid.number = free.image = paid.image = free.price = "";
        paid.price = "150000";
        RecyclerView lines = completed.findViewById(R.id.items_recycler);
        lines.setAdapter(new ItemsAdapter(orders, Arrays.asList(free, paid)));
        assertEquals(View.VISIBLE, ListingTest.rebound(lines, 0, 1).findViewById(R.id.item_price).getVisibility());

        // The pay button opens the order's pay link in an outside app. Fetching that link directly
        // gives a failed-payment page, and the site then still has the order as pending.
        pending.findViewById(R.id.pay_order).performClick();
        String pay = nextStarted(orders).getDataString();
        assertEquals("http://demo-host.example/shop/pay?order=1002", pay);
        assertTrue(AccountTest.fetch(pay).contains("پرداخت انجام نشد"));
        assertEquals("pending", status("1002"));

        completed.findViewById(R.id.card_download).performClick();
        ActivityDownloads downloads = openNext(orders, ActivityDownloads.class);
        RecyclerView files = downloads.findViewById(R.id.recyclerView);
        waitFor(() -> files.getAdapter() != null);
        // The tall layout makes a view holder for every file row; findViewHolderForAdapterPosition
        // returns null for a row that was never laid out.
        files.measure(0, 0);
        files.layout(0, 0, 1080, 5000);
        assertEquals(2, files.getAdapter().getItemCount());
        View book = files.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("کتاب (PDF)", text(book.findViewById(R.id.download_name_tv)));
        book.performClick();
        String file = nextStarted(downloads).getDataString();
        assertEquals("http://demo-host.example/shop/download?order=1001&file=programming-book.pdf", file);
        assertTrue(AccountTest.fetch(file).startsWith("Stand-in file programming-book.pdf"));

        // Removes the demo browser's match for a bare https link, so the second tap runs with no
        // app for such a link.
        shadowOf(downloads.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), "demo.browser");
        book.performClick(); // no browser for a bare web link: the system picks the app for the file's link
        assertEquals(file, nextStarted(downloads).getDataString());
    }

    @Test
    public void downloadsAreEmptyForAUserWithNone() throws Exception {
        startUp();
        AccountTest.logIn("1", "admin");
        ActivityDownloads downloads = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        shown(downloads, R.id.no_dl_tv);
        assertFalse(downloads.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void walletShowsTheBalanceAndOpensItsPages() throws Exception {
        startUp();
        AccountTest.logIn("2", "demo");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance is read from the server and shown later, so the test waits for the formatted
        // amount, with digit grouping and currency.
        waitFor(() -> text(wallet.findViewById(R.id.amount_tv)).equals("150,000 تومان"));
        wallet.findViewById(R.id.card_charge_wallet).performClick();
        assertEquals("http://demo-host.example/shop/my-account?ref=add&verify-token-xda=2", nextStarted(wallet).getDataString());
        wallet.findViewById(R.id.card_wallet_actions).performClick();
        assertEquals("http://demo-host.example/shop/my-account?ref=wallet&verify-token-xda=2", nextStarted(wallet).getDataString());
    }

    /** The row of an order, by its name. */
    private static View order(RecyclerView list, String id) {
        list.measure(0, 0);
        // The height of 100000 lays out every order as a child, so the loop over getChildCount can
        // reach each row. Matching on a space and the id means "1002" does not match a name ending
        // in "11002".
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i).findViewById(R.id.order_name)).endsWith(" " + id)) return list.getChildAt(i);
        throw new AssertionError("no order " + id);
    }

    /**
     * Reads the site's own order list and returns the status field of the order with this id, or
     * null when there is no such order.
     */
    private static String status(String id) throws Exception {
        JSONArray orders = site.orders();
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("id").equals(id)) return orders.getJSONObject(i).getString("status");
        return null;
    }
}
