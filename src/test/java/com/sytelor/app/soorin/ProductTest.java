/*
 * Robolectric tests of the product page, opened through PostTest.fromHome on home row 2. They
 * check the formatted and struck-through prices and the cart lines stored in Session when a
 * product is added. They also check how a variable product is bought through the variation picker,
 * that an out-of-stock product hides its buy button, and that back first closes the attributes
 * panel and then the page.
 */
package com.sytelor.app.soorin;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.activity.ActivityVariation;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product page, opened from the home page's newest products: 201 (on sale), 202 (variable), 203, 204 (out of stock). */
public class ProductTest extends AppTest {

    @Test
    public void simpleProductShowsItsPriceAndGoesIntoTheCart() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 0).get();
        Session session = Session.getInstance(page);
        assertEquals("گوشی هوشمند مدل الف", text(page.findViewById(R.id.product_title_tv)));
        TextView regular = page.findViewById(R.id.regular_price_tv);
        assertEquals("12,500,000 " + session.getCurrency(), text(regular));
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("11,900,000 " + session.getCurrency(), text(page.findViewById(R.id.sale_price_tv)));
        // The discount is 600,000 of 12,500,000, which is 4.8%, and it shows as 4%, so the
        // fraction is dropped rather than rounded.
        assertEquals("4%", text(page.findViewById(R.id.discount_percent_tv)));

        page.findViewById(R.id.card_add_to_cart).performClick();
        JSONObject line = session.getCart().getJSONObject(0);
        assertEquals("201", line.getString("item_id"));
        // The cart keeps the sale price as plain digits, with no separators or currency.
        assertEquals("11900000", line.getString("sale_price"));
        assertEquals(1, line.getInt("count"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.dot_shopping_cart).getVisibility());

        // Adding the same product again raises the count of its one line rather than adding a
        // second line.
        page.findViewById(R.id.card_add_to_cart).performClick();
        assertEquals(1, session.getCart().length());
        assertEquals(2, session.getCart().getJSONObject(0).getInt("count"));
    }

    @Test
    public void variableProductIsBoughtThroughAVariation() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 1).get();
        // For a variable product the buy button opens the variation picker instead of filling the
        // cart.
        page.findViewById(R.id.card_add_to_cart).performClick();
        Intent i = nextStarted(page);
        assertEquals("202", i.getStringExtra("itemId"));
        assertEquals("http://demo-host.example/img/prod2.png", i.getStringExtra("image"));
        assertEquals("گوشی هوشمند مدل ب", i.getStringExtra("title"));
        assertEquals(3, new JSONArray(i.getStringExtra("variation")).length()); // its fourth is out of stock

        ActivityVariation picker = open(i);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Lays the picker list out so row 0 has a bound view holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 3000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        String label = text(row.findViewById(R.id.item_name));
        // The label lists each attribute as name:value, and the label also serves as the failure
        // message.
        assertTrue(label, label.contains("رنگ:مشکی") && label.contains("حافظه:128"));
        row.findViewById(R.id.card_buy).performClick();

        JSONObject line = Session.getInstance(picker).getCart().getJSONObject(0);
        // The cart line's title joins the product title and the variation label with a dash, and
        // the line stores the variation's own id and price.
        assertEquals("گوشی هوشمند مدل ب - " + label, line.getString("title"));
        assertEquals(label, line.getString("variation"));
        assertEquals("2021", line.getString("variation_id"));
        assertEquals("14200000", line.getString("sale_price"));
        // Buying a variation goes on to the cart page and finishes the picker.
        openNext(picker, ActivityCart.class);
        assertTrue(picker.isFinishing());
    }

    /** A value that is no URL encoding (the site sends them encoded, but a plain "%" can come too) shows as it came. */
    @Test
    public void aVariationValueWithAPercentSignShowsAsItCame() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 1).get();
        page.findViewById(R.id.card_add_to_cart).performClick();
        Intent i = nextStarted(page);
        // Rewrites the stored value in the variation JSON before the picker opens, so the label
        // shows this raw value.
        i.putExtra("variation", i.getStringExtra("variation").replace("\"value\":\"128\"", "\"value\":\"128 GB, 50% off\""));
        ActivityVariation picker = open(i);
        String label = text(HomeTest.row(picker.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_name));
        assertTrue(label, label.contains("حافظه:128 GB, 50% off"));
    }

    @Test
    public void outOfStockProductCannotBeBought() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 3).get();
        assertEquals("شارژر سریع", text(page.findViewById(R.id.product_title_tv)));
        assertEquals(page.getString(R.string.doesnt_available), text(page.findViewById(R.id.sale_price_tv)));
        assertEquals(View.GONE, page.findViewById(R.id.card_add_to_cart).getVisibility());
    }

    @Test
    public void attributesPanelOpensAndBackClosesItThenThePage() throws Exception {
        SingleActivity page = PostTest.fromHome(2, 0).get();
        FragmentManager fm = page.getSupportFragmentManager();
        page.findViewById(R.id.card_attributes).performClick();
        // The panel is a fragment added under the tag ATTR_FRAGMENT; waiting on the tag covers a
        // commit that runs later.
        waitFor(() -> fm.findFragmentByTag("ATTR_FRAGMENT") != null);
        RecyclerView attrs = shown(page, R.id.recycler_attributes);
        attrs.measure(0, 0);
        attrs.layout(0, 0, 1080, 2000);
        assertEquals(2, attrs.getAdapter().getItemCount());
        View first = attrs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("رنگ", text(first.findViewById(R.id.name)));
        assertEquals("مشکی", text(first.findViewById(R.id.value)));

        // The first back removes the panel and leaves the page open; only the second back finishes
        // the page.
        page.onBackPressed();
        waitFor(() -> fm.findFragmentByTag("ATTR_FRAGMENT") == null);
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
