/*
 * Reaches a product archive the way a user does, through startUp() and the "show all" of the
 * home's third row, then checks paging, opening a product, sorting and the stock and price
 * filters. The list checks come from ListingTest, so ids, expectIds and expectCount read the
 * archive's RecyclerView as the listing tests do, and the two failure cases rerun ListingTest's
 * scenarios on fresh archives.
 */
package com.sytelor.app.soorin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SingleActivity;

import org.junit.Test;

import java.util.Arrays;

import static com.sytelor.app.soorin.ListingTest.expectCount;
import static com.sytelor.app.soorin.ListingTest.expectIds;
import static com.sytelor.app.soorin.ListingTest.ids;
import static com.sytelor.app.soorin.ListingTest.scroll;
import static com.sytelor.app.soorin.ListingTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A term's archive, here the home row "newest products" (digital, clothing, books) through its "show all". */
public class ArchiveTest extends AppTest {

    @Test
    public void archiveLoadsTheNextPageAndOpensAProduct() throws Exception {
        ArchiveActivity archive = archive();
        // The first page holds ten products, 201 to 210; scrolling to its end asks for the next
        // page, which brings the count to 12, so position 11 is the last product, 212.
        assertEquals(Arrays.asList("201", "202", "203", "204", "205", "206", "207", "208", "209", "210"), ids(archive));
        RecyclerView rv = archive.findViewById(R.id.recyclerArchive);
        scroll(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        tapRow(rv, 11);
        Intent single = nextStarted(archive);
        assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
        // The product screen gets the id, the "product" post type and the woo flag.
        assertEquals("212", single.getStringExtra("postId"));
        assertEquals("product", single.getStringExtra("post_type"));
        assertTrue(single.getBooleanExtra("woo", false));
    }

    @Test
    public void sortSpinnerStockBoxAndPricePanelFilterTheArchive() throws Exception {
        ArchiveActivity archive = archive();
        ids(archive);
        Spinner sort = archive.findViewById(R.id.spinner_sort);
        assertEquals(5, sort.getAdapter().getCount());
        // Entry 3 of the five sort options gives the site's order for the first page; the stock
        // box then drops 204 and 208 and pulls 201 and 202 into the page.
        sort.setSelection(3);
        expectIds(archive, "209", "210", "206", "207", "211", "204", "205", "208", "203", "212");

        archive.findViewById(R.id.checkBoxInStock).performClick();
        expectIds(archive, "209", "210", "206", "207", "211", "205", "203", "212", "201", "202");

        archive.findViewById(R.id.tv_price_filter).performClick();
        EditText from = archive.findViewById(R.id.from_price_et), to = archive.findViewById(R.id.to_price_et);
        from.setText("1000000");
        to.setText("3000000");
        // The field regroups its digits as they are set, so "3000000" shows as "3,000,000".
        assertEquals("3,000,000", text(to));
        archive.findViewById(R.id.filter_card).performClick();
        // With the stock box still checked, the 1,000,000 to 3,000,000 range leaves 205 and 203;
        // clear_card then brings back a full page of ten.
        expectIds(archive, "205", "203");

        archive.findViewById(R.id.tv_price_filter).performClick();
        archive.findViewById(R.id.clear_card).performClick();
        expectCount(archive, 10);
    }

    @Test
    public void aFailedNextPageComesOnTheNextScrollAndABrokenItemEndsNoPage() throws Exception {
        ListingTest.nextPageAfterAFailure(archive());
        ArchiveActivity archive = archive();
        // Changing the sort to entry 1 is what reloads the archive in the broken-item scenario.
        ListingTest.brokenItemThenNextPage(archive, () -> ((Spinner) archive.findViewById(R.id.spinner_sort)).setSelection(1));
    }

    /** Start-up, then the "show all" of the home's newest-products row. */
    static ArchiveActivity archive() throws Exception {
        MainActivity home = startUp();
        RecyclerView rows = home.findViewById(R.id.recycler_main);
        // Position 2 exists only once the home rows have loaded, and measure and layout make the
        // RecyclerView bind a holder for it.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.show_all_tv).performClick();
        return openNext(home, ArchiveActivity.class);
    }
}
