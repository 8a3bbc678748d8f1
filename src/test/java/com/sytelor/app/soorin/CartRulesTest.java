/*
 * Exercises Session's cart with no activity and no site: lines are added, counted, changed and
 * removed through Session, and getCart() is read back as a JSONArray in the order the lines were
 * added.
 */
package com.sytelor.app.soorin;

import com.sytelor.app.soorin.utils.Session;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Session's cart lines, keyed by item id plus variation label. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    @Test
    public void aLineIsItsItemAndLabel() throws Exception {
        Session s = Session.getInstance(RuntimeEnvironment.getApplication());
        s.addToCart("206", "T-shirt - size:M", "", "450000", "450000", 1, "size:M", "2061");
        assertFalse(s.isInCart("207", "size:M")); // another product's variation with the same label
        s.addToCart("207", "Dress - size:M", "", "780000", "620000", 1, "size:M", "2072");
        s.addToCart("201", "Phone", "", "12500000", "11900000", 1, null, null);
        assertTrue(s.isInCart("207", "size:M"));
        assertTrue(s.isInCart("201", null));
        assertFalse(s.isInCart("201", "size:M"));
        assertFalse(s.isInCart("206", null));

        // increaseAmount adds to a count and changeAmount sets it: 207 goes from 1 to 3, 206 to 5,
        // and 201 from 1 to 2.
        s.increaseAmount("207", 2, "size:M");
        s.changeAmount("206", 5, "size:M");
        s.increaseAmount("201", 1, null);
        assertCounts(s.getCart(), 5, 3, 2);

        // A count of 0 removes the line, and the lines left keep their order.
        s.changeAmount("207", 0, "size:M");
        JSONArray cart = s.getCart();
        assertEquals(2, cart.length());
        assertEquals("206", cart.getJSONObject(0).getString("item_id"));
        assertEquals("201", cart.getJSONObject(1).getString("item_id"));
        assertCounts(cart, 5, 2);
    }

    private static void assertCounts(JSONArray cart, int... counts) throws Exception {
        assertEquals(counts.length, cart.length());
        for (int i = 0; i < counts.length; i++) assertEquals(counts[i], cart.getJSONObject(i).getInt("count"));
    }
}
