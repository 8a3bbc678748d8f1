/*
 * Checks the cart screen over lines written straight into Session after startUp(), whose splash
 * run loads the site's tax and transport settings. ActivityCart draws its rows, prices and total
 * from Session, and the quantity dialog and delete buttons change them at once. Checkout asks for
 * login when guest checkout is "no"; otherwise it confirms the total, opens the site's checkout
 * link in a browser, empties the cart and keeps it as the old cart. Following that link with
 * fetch() is what makes the pending order on the site.
 */
package com.sytelor.app.soorin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cart: its lines, quantities, delete, show product, tax and transport texts, and checkout. */
public class CartTest extends AppTest {

    @Test
    public void cartShowsLinesAndTextsChangesQuantityShowsProductAndEmpties() throws Exception {
        MainActivity home = startUp();
        Session session = Session.getInstance(home);
        session.addToCart("205", "پاوربانک ۲۰۰۰۰", "", "1400000", "1150000", 1, null, null);
        session.addToCart("203", "هدفون بی‌سیم", "", "2300000", "2300000", 1, null, null);
        home.findViewById(R.id.cart_iv).performClick();
        ActivityCart cart = openNext(home, ActivityCart.class);

        View first = row(cart, 0);
        assertEquals(2, rows(cart).getAdapter().getItemCount());
        assertEquals("پاوربانک ۲۰۰۰۰", text(first.findViewById(R.id.main_name)));
        // Prices were stored as plain digits and are shown with thousands grouped.
        assertEquals("1,400,000", text(first.findViewById(R.id.regular_price)));
        assertEquals("1,150,000", text(first.findViewById(R.id.sale_price)));
        // The 9% tax and the 20000 transport fee come from the settings the splash screen loaded.
        assertEquals(cart.getString(R.string.tax_percent_text).replace("xxx", "9%"), text(cart.findViewById(R.id.tax_tv)));
        assertEquals("20000 تومان " + cart.getString(R.string.transport_fee_constant), text(cart.findViewById(R.id.transport_tv)));
        // The total sums sale price times count: 1,150,000 + 2,300,000 = 3,450,000, with tax and
        // transport not added.
        assertEquals(total(cart, "3,450,000"), text(cart.findViewById(R.id.amount_all_tv)));

        first.findViewById(R.id.cart_amount_cardview).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((NumberPicker) count.findViewById(R.id.my_number_picker_dg)).setValue(3);
        count.findViewById(R.id.yes).performClick();
        // After the picker's 3 is confirmed, the total becomes 3 × 1,150,000 + 2,300,000 =
        // 5,750,000.
        assertEquals("3", text(row(cart, 0).findViewById(R.id.cart_amount)));
        assertEquals(total(cart, "5,750,000"), text(cart.findViewById(R.id.amount_all_tv)));

        row(cart, 0).findViewById(R.id.cart_show_product).performClick();
        SingleActivity product = openNext(cart, SingleActivity.class);
        assertEquals("205", product.getIntent().getStringExtra("postId"));
        assertTrue(product.getIntent().getBooleanExtra("woo", false));

        // Row 1 is the second line; deleting it leaves the first line at position 0, and deleting
        // that empties the list and shows no_item_in_cart.
        row(cart, 1).findViewById(R.id.iv_delete_cart).performClick();
        assertEquals("پاوربانک ۲۰۰۰۰", text(row(cart, 0).findViewById(R.id.main_name)));
        row(cart, 0).findViewById(R.id.iv_delete_cart).performClick();
        assertEquals(0, rows(cart).getAdapter().getItemCount());
        assertTrue(cart.findViewById(R.id.no_item_in_cart).isShown());
        assertEquals(total(cart, "0"), text(cart.findViewById(R.id.amount_all_tv)));
    }

    @Test
    public void checkoutAsksAGuestToLogInThenMakesAPendingOrderAndKeepsTheOldCart() throws Exception {
        Session session = Session.getInstance(startUp());
        session.setGuestCheckout("no");
        session.addToCart("210", "رمان پرفروش سال", "", "320000", "250000", 2, null, null);
        session.addToCart("206", "تی‌شرت مردانه - رنگ:آبی - اندازه:M", "", "450000", "450000", 1, "رنگ:آبی - اندازه:M", "2061");
        ActivityController<ActivityCart> controller = Robolectric.buildActivity(ActivityCart.class).setup();
        ActivityCart cart = controller.get();
        cart.findViewById(R.id.buyCart).performClick();
        // With guest checkout "no" and nobody logged in, Buy starts LoginActivity and records
        // ActivityCart as Session's last screen, so the login can come back here.
        assertEquals(LoginActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
        assertEquals(ActivityCart.class.getName(), session.getLast());

        AccountTest.logIn("2", "demo");
        AccountTest.browser();
        cart.findViewById(R.id.buyCart).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Once logged in, Buy shows a confirmation whose total is 2 × 250,000 + 450,000 = 950,000.
        assertTrue(text(confirm.findViewById(R.id.text)).contains("950,000 تومان"));
        confirm.findViewById(R.id.yes).performClick();
        Intent browser = nextStarted(cart);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // The link carries the line ids and ends with the user id; confirming moves both lines to
        // the old cart and leaves the cart empty.
        assertTrue(url, url.startsWith("http://demo-host.example/shop/CheckoutApp?ids=") && url.endsWith("&&userId=2"));
        assertEquals(0, session.getCart().length());
        assertEquals(2, new JSONArray(session.getOldCart()).length());

        int before = site.orders().length();
        AccountTest.fetch(url);
        JSONArray orders = site.orders();
        assertEquals(before + 1, orders.length());
        JSONObject order = orders.getJSONObject(before);
        assertEquals("2", order.getString("user"));
        assertEquals("pending", order.getString("status"));
        JSONObject book = order.getJSONArray("items").getJSONObject(0), shirt = order.getJSONArray("items").getJSONObject(1);
        // The order uses the sale price 250000 for the book line and keeps the variation id 2061
        // on the shirt line.
        assertEquals("210 2 250000", book.getString("product") + " " + book.getString("qty") + " " + book.getString("price"));
        assertEquals("206 2061 1 450000", shirt.getString("product") + " " + shirt.getString("variation") + " "
                + shirt.getString("qty") + " " + shirt.getString("price"));

        // Pausing and resuming makes the screen read the cart from Session again, which is now
        // empty.
        controller.pause().resume();
        assertTrue(cart.findViewById(R.id.no_item_in_cart).isShown());
        assertEquals(0, rows(cart).getAdapter().getItemCount()); // the checkout emptied it
        assertEquals(total(cart, "0"), text(cart.findViewById(R.id.amount_all_tv)));
        // reloadLastCart_ll restores the two old lines and their 950,000 total.
        cart.findViewById(R.id.reloadLastCart_ll).performClick();
        assertEquals(2, rows(cart).getAdapter().getItemCount());
        assertEquals(total(cart, "950,000"), text(cart.findViewById(R.id.amount_all_tv)));
    }

    @Test
    public void buyOnACartThatWasAlwaysEmptyAsksForNothing() throws Exception {
        // Guest checkout "yes" skips the login step, so Buy goes straight to the confirmation,
        // which shows a 0 total for a screen that never had a list.
        Session.getInstance(startUp()).setGuestCheckout("yes");
        ActivityCart cart = Robolectric.buildActivity(ActivityCart.class).setup().get(); // no list was ever set
        cart.findViewById(R.id.buyCart).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.text)).contains(" 0 تومان "));
    }

    private static RecyclerView rows(ActivityCart cart) {
        // Measured and laid out on each call, so the rows follow the latest adapter change before
        // a holder is looked up.
        RecyclerView rv = cart.findViewById(R.id.recyclerViewCart);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static View row(ActivityCart cart, int i) {
        return rows(cart).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String total(ActivityCart cart, String amount) {
        // evaluate_amount holds "xxxx" where the amount goes, and the currency word is appended
        // after it.
        return cart.getString(R.string.evaluate_amount).replace("xxxx", amount) + " تومان";
    }
}
