/*
 * Exercises the frame the activities share: the toolbar's cart and search icons, the side drawer
 * for a guest and for a logged-in user, logout, the about and rules pages, and the retry panel
 * after a failed page load. Tests change the Session obtained for the application mid-test, for
 * example guest checkout, login or cart contents, and then click again, resume or build a new
 * MainActivity so the change is picked up. Drawer entries are found by their visible text through
 * drawer and tap, so the asserted menu order and the lookups come from the same row_tv texts.
 */
package com.sytelor.app.soorin;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.activity.ActivityLastOrders;
import com.sytelor.app.soorin.activity.ActivitySelectCategories;
import com.sytelor.app.soorin.activity.ActivitySimplePage;
import com.sytelor.app.soorin.activity.BaseActivity;
import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.ProfileActivity;
import com.sytelor.app.soorin.activity.SplashActivity;
import com.sytelor.app.soorin.activity.WalletActivity;
import com.sytelor.app.soorin.utils.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static com.sytelor.app.soorin.HomeTest.installApp;
import static com.sytelor.app.soorin.HomeTest.loadedTitles;
import static com.sytelor.app.soorin.HomeTest.resolveInApp;
import static com.sytelor.app.soorin.HomeTest.row;
import static com.sytelor.app.soorin.HomeTest.texts;
import static com.sytelor.app.soorin.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar, the search dialog, the drawer, logout, the about and rules pages, the retry panel. */
public class ChromeTest extends AppTest {

    /**
     * Returns the row_tv text of each laid-out drawer row, in list order. The tests use it both to
     * assert the whole menu and to find an entry's position.
     */
    static List<String> drawer(BaseActivity a) {
        return texts(a.drawerRecycler, R.id.row_tv);
    }

    /** Taps the drawer entry with this title and returns what it started. */
    static Intent tap(BaseActivity a, String entry) throws Exception {
        // The entry's position in the text list is used as its adapter position, which holds
        // because drawer reads the laid-out rows in order.
        row(a.drawerRecycler, drawer(a).indexOf(entry)).performClick();
        return nextStarted(a);
    }

    static Session session() {
        // Uses the application context, so the test and the activities work on the Session
        // returned for the same context.
        return Session.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Cart icon: guest checkout "yes" or a logged-in user opens the cart, else a toast and login; the dot shows a full cart. */
    @Test
    public void cartIconFollowsCheckoutRuleAndDot() throws Exception {
        startUp();
        // A separate MainActivity is built after startUp, and its controller is kept so the test
        // can pause and resume it later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = c.get();
        View cart = home.findViewById(R.id.cart_iv);
        // With an empty cart the dot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.dot_shopping_cart).getVisibility());

        // Before any setting changes, a guest tap reaches the cart, so the seeded guest checkout
        // setting allows it.
        cart.performClick();
        assertEquals(ActivityCart.class.getName(), nextStarted(home).getComponent().getClassName());
        // With guest checkout set to "no", the same guest tap shows a toast and starts login
        // instead of the cart.
        session().setGuestCheckout("no");
        cart.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(home.getString(R.string.you_should_login_first), ShadowToast.getTextOfLatestToast());
        // A logged-in user (id "2") reaches the cart even while guest checkout is "no".
        session().setLogin("2");
        cart.performClick();
        assertEquals(ActivityCart.class.getName(), nextStarted(home).getComponent().getClassName());

        // Prices are passed as strings, and the quantity is 1.
        session().addToCart("201", title(201), "", "12500000", "11900000", 1, null, null);
        // The dot is only checked after a pause and resume, not right after the item is added.
        c.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.dot_shopping_cart).getVisibility());
    }

    /** The search dialog: empty text keeps the dialog with a toast; text with the Shop radio searches the shop. */
    @Test
    public void searchDialogSearchesTheShop() throws Exception {
        MainActivity home = startUp();
        home.findViewById(R.id.search_header_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with empty text shows a toast, keeps the dialog open and starts nothing.
        dialog.findViewById(R.id.yes_card).performClick();
        assertEquals(home.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.term_text_et)).setText("گوشی");
        ((RadioButton) dialog.findViewById(R.id.shop_rb)).setChecked(true);
        // With text entered and the shop radio checked, confirming dismisses the dialog and starts
        // a listing with isWoo and the search text.
        dialog.findViewById(R.id.yes_card).performClick();
        assertFalse(dialog.isShowing());
        Intent search = nextStarted(home);
        assertTrue(search.getBooleanExtra("isWoo", false));
        assertEquals("گوشی", search.getStringExtra("search_text"));
        // The listing opened from that intent shows exactly products 201 and 202, in that order.
        assertEquals(Arrays.asList(title(201), title(202)), loadedTitles(open(search)));
    }

    /** The drawer for a guest: its entries, their targets, the support dialog, custom links and social icons. */
    @Test
    public void guestDrawerEntriesOpenTheirTargets() throws Exception {
        MainActivity home = startUp();
        // Registers an outside app for https VIEW intents. The component it returns is what the
        // website entry's intent is compared with below.
        ComponentName browser = installApp(home, Intent.ACTION_VIEW, "https");
        String shop = "فروشگاه", blog = "مجله", cats = home.getString(R.string.categories_shop);
        assertEquals(home.getString(R.string.guest_user), text(home.findViewById(R.id.username_drawer_tv)));
        // Guest order: search, login, the shop and its categories, the blog and its categories,
        // about, rules, support, then the two custom links that close the menu.
        assertEquals(Arrays.asList(home.getString(R.string.search), home.getString(R.string.login), shop, cats.replace("xxxx", shop),
                blog, cats.replace("xxxx", blog), home.getString(R.string.about_us), home.getString(R.string.rules_and_reg),
                home.getString(R.string.support), "همه محصولات", "وب‌سایت ما"), drawer(home));

        assertEquals(LoginActivity.class.getName(), tap(home, home.getString(R.string.login)).getComponent().getClassName());
        Intent i = tap(home, shop);
        assertEquals(ListingActivity.class.getName(), i.getComponent().getClassName());
        // The shop entry starts the listing with no extras at all. The blog entry below must carry
        // isWoo explicitly as false, which the default of true in that assertion proves.
        assertNull(i.getExtras());
        i = tap(home, cats.replace("xxxx", shop));
        assertEquals(ActivitySelectCategories.class.getName(), i.getComponent().getClassName());
        // The categories entries differ only in the isWoo flag, which selects the shop tree or the
        // blog tree.
        assertTrue(i.getBooleanExtra("isWoo", false));
        i = tap(home, blog);
        assertEquals(ListingActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("isWoo", true));
        i = tap(home, cats.replace("xxxx", blog));
        assertEquals(ActivitySelectCategories.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("isWoo", true));
        i = tap(home, home.getString(R.string.rules_and_reg));
        assertEquals(ActivitySimplePage.class.getName(), i.getComponent().getClassName());
        assertEquals(home.getString(R.string.rules_and_reg), i.getStringExtra("title"));
        // The rules page is requested by pageId "302". The about page later uses "301".
        assertEquals("302", i.getStringExtra("pageId"));
        // The "all products" link is an intent aimed at the app's own package. resolveInApp checks
        // that the manifest sends it to ListingActivity.
        assertEquals(ListingActivity.class.getName(), resolveInApp(home, tap(home, "همه محصولات")).getComponent().getClassName());
        i = tap(home, "وب‌سایت ما");
        assertEquals(browser, i.getComponent());
        assertEquals("http://demo-host.example/shop/", i.getDataString());

        // Support starts no activity. It opens a dialog whose description is the session's support
        // text.
        row(home.drawerRecycler, drawer(home).indexOf(home.getString(R.string.support))).performClick();
        assertEquals(session().getSupportText(), text(ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv)));

        RecyclerView social = home.findViewById(R.id.social_networks_recycler);
        assertEquals(2, social.getAdapter().getItemCount());
        // The second social icon starts a VIEW intent for that network's link.
        row(social, 1).findViewById(R.id.iv_social).performClick();
        i = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://demo-host.example/social/telegram", i.getDataString());
    }

    /** The drawer logged in: account entries and the avatar; Logout ends the session and starts the splash screen. */
    @Test
    public void loggedInDrawerAndLogout() throws Exception {
        startUp();
        // The login happens before a new MainActivity is built, so the drawer is created in the
        // logged-in state. The activity from startUp is not reused.
        AccountTest.logIn("2", "demo");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shop = "فروشگاه", blog = "مجله", cats = home.getString(R.string.categories_shop);
        assertEquals("demo", text(home.findViewById(R.id.username_drawer_tv)));
        // Logged in, login becomes logout, and profile, wallet and last orders are added among the
        // guest entries.
        assertEquals(Arrays.asList(home.getString(R.string.search), home.getString(R.string.logout), home.getString(R.string.profile),
                home.getString(R.string.wallet), shop, cats.replace("xxxx", shop), home.getString(R.string.last_orders),
                blog, cats.replace("xxxx", blog), home.getString(R.string.about_us), home.getString(R.string.rules_and_reg),
                home.getString(R.string.support), "همه محصولات", "وب‌سایت ما"), drawer(home));
        ImageView avatar = home.findViewById(R.id.side_image_iv);
        // The avatar arrives asynchronously, so the wait lasts until a decoded bitmap is set.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        assertEquals(ProfileActivity.class.getName(), tap(home, home.getString(R.string.profile)).getComponent().getClassName());
        assertEquals(WalletActivity.class.getName(), tap(home, home.getString(R.string.wallet)).getComponent().getClassName());
        assertEquals(ActivityLastOrders.class.getName(), tap(home, home.getString(R.string.last_orders)).getComponent().getClassName());

        // Logout starts the splash screen, ends the session and finishes the home activity.
        assertEquals(SplashActivity.class.getName(), tap(home, home.getString(R.string.logout)).getComponent().getClassName());
        assertFalse(session().isLogged());
        assertTrue(home.isFinishing());
    }

    /** About from the drawer; a failed load shows the retry panel, retry shows the page's text. */
    @Test
    public void aboutPageLoadsAfterRetry() throws Exception {
        MainActivity home = startUp();
        // The socket takes a free loopback port and is closed by try-with-resources right away, so
        // nothing listens there. Setting http.proxyPort to that port is what makes the first page
        // load fail.
        try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", "" + dead.getLocalPort());
        }
        Intent about = tap(home, home.getString(R.string.about_us));
        assertEquals("301", about.getStringExtra("pageId"));
        ActivitySimplePage page = open(about);
        assertEquals(home.getString(R.string.about_us), text(page.findViewById(R.id.title_tv)));
        // Before the retry, the error panel has to be showing.
        shown(page, R.id.error_ll);

        // The proxy is pointed back at the stub site, so the retry's request can succeed.
        site.pointProxyHere();
        page.findViewById(R.id.retry).performClick();
        // The page text arrives asynchronously and is matched by its opening words from the seed.
        waitFor(() -> text(page.findViewById(R.id.html_text)).startsWith("فروشگاه نمونه از سال ۱۴۰۰"));
        assertEquals(View.GONE, page.findViewById(R.id.error_ll).getVisibility());
        // The simple page has its own drawer, whose home entry leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), tap(page, home.getString(R.string.home)).getComponent().getClassName());
    }
}
