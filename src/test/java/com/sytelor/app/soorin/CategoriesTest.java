/*
 * Drives the shop category picker opened from the drawer, checking which rows each level shows and
 * what listing intent each tap starts. The single test walks one activity instance in order, so
 * each step depends on the level the previous tap left showing. The titles helper lays the
 * recycler out itself, so that every row has a view holder whose text can be read.
 */
package com.sytelor.app.soorin;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivitySelectCategories;
import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.utils.Session;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sytelor.app.soorin.ListingTest.fromDrawer;
import static com.sytelor.app.soorin.ListingTest.ids;
import static com.sytelor.app.soorin.ListingTest.tapText;
import static com.sytelor.app.soorin.ListingTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's shop categories as a tree. */
public class CategoriesTest extends AppTest {

    @Test
    public void shopCategoryTreeDrillsInOpensListingsAndClimbsBack() throws Exception {
        MainActivity home = startUp();
        String all = home.getString(R.string.all_of);
        // The drawer label is built by putting the shop's display name in place of the xxxx
        // placeholder in categories_shop, so the text lookup matches the entry the drawer shows.
        ActivitySelectCategories tree = fromDrawer(home,
                home.getString(R.string.categories_shop).replace("xxxx", Session.getInstance(home).getShopDisplayName()), ActivitySelectCategories.class);
        RecyclerView rv = tree.findViewById(R.id.recyclerView);
        // The adapter is only set once the categories have loaded, so rows are read only after it
        // appears.
        waitFor(() -> rv.getAdapter() != null);
        // The top level starts with the "all of" row, followed by the three parent categories.
        assertEquals(Arrays.asList(all, "دیجیتال", "پوشاک", "کتاب"), titles(rv));

        tapText(rv, all);
        Intent everything = nextStarted(tree);
        assertEquals(ListingActivity.class.getName(), everything.getComponent().getClassName());
        assertTrue(everything.getBooleanExtra("isWoo", false));
        // At the top level the "all" row starts the shop listing with an empty term slug rather
        // than a category's slug.
        assertEquals("", everything.getStringExtra("term_slug"));

        tapText(rv, "پوشاک");
        // Tapping a parent replaces the list with its children, headed by an "all" row titled with
        // the all string, a space and the parent's name.
        assertEquals(Arrays.asList(all + " پوشاک", "مردانه", "زنانه"), titles(rv));
        assertEquals("پوشاک", text(shown(tree, R.id.current_cat_name_tv)));
        tapText(rv, all + " پوشاک");
        assertEquals("clothing", nextStarted(tree).getStringExtra("term_slug"));

        // A child with no children of its own starts its listing directly, carrying its slug and
        // title, instead of drilling further.
        tapText(rv, "مردانه");
        Intent leaf = nextStarted(tree);
        assertTrue(leaf.getBooleanExtra("isWoo", false));
        assertEquals("men", leaf.getStringExtra("term_slug"));
        assertEquals("مردانه", leaf.getStringExtra("term_title"));
        ListingActivity men = open(leaf);
        assertEquals(Arrays.asList("206", "208"), ids(men));
        assertEquals("مردانه", text(men.findViewById(R.id.cat_filter_tv)));

        // The return card climbs back to the top level, which again has four rows, and hides the
        // current-category title bar.
        tree.findViewById(R.id.return_card).performClick();
        assertEquals(4, titles(rv).size());
        assertEquals(View.GONE, tree.findViewById(R.id.cat_title_LL).getVisibility());
        tapText(rv, "کتاب");
        // Back at a child level returns to the top level. Back at the top level finishes the
        // activity.
        tree.onBackPressed();
        assertEquals(4, titles(rv).size());
        tree.onBackPressed();
        assertTrue(tree.isFinishing());
    }

    private static List<String> titles(RecyclerView rv) {
        // Measuring and then laying out in a fixed 1080 by 5000 box makes the recycler bind view
        // holders, which findViewHolderForAdapterPosition needs.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(texts(rv.findViewHolderForAdapterPosition(i).itemView).get(0));
        return out;
    }
}
