/*
 * Drives the account screens under Robolectric against the SiteServer that AppTest starts fresh
 * for each test, so users made by one sign-up don't reach another test. Most tests first call
 * startUp(), so SplashActivity has loaded the site's settings into Session before LoginActivity,
 * ProfileActivity or ActivityAddresses is built. Site answers arrive on the main looper, so
 * results that follow a request are checked through waitFor or toast. A toast read straight after
 * a click shows a check the app makes before it sends anything. Activities started by a click are
 * taken with nextStarted or openNext and built from their intent.
 */
package com.sytelor.app.soorin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityAddresses;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.ProfileActivity;
import com.sytelor.app.soorin.activity.VerifySms;
import com.sytelor.app.soorin.utils.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by email and by SMS code, sign-up, profile and addresses. */
public class AccountTest extends AppTest {

    /**
     * One account meets three passwords: "12345" has five characters and is refused in the app,
     * "demo12345" reaches the site and is refused there, and "demo1234" logs in user "demo", whose
     * id on the site is "2".
     */
    @Test
    public void logsInByEmailAfterRefusingAShortAndAWrongPassword() throws Exception {
        startUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.login_email_number).isShown());
        // Registered before the lost-password click, since that click looks up a default browser
        // for an https link before it starts the page.
        browser();
        login.findViewById(R.id.lost_pass_ll).performClick();
        // The page address is built from the site address, so its scheme and host follow the
        // settings the splash screen loaded.
        assertEquals("http://demo-host.example/shop/my-account?ref=lost-password", nextStarted(login).getDataString());

        type(login, R.id.email_phone_et, "demo");
        type(login, R.id.email_pass_et, "12345");
        login.findViewById(R.id.go_login_email).performClick();
        // Read right after the click with no waiting, so this toast must come from a check made
        // before any request.
        assertEquals(login.getString(R.string.short_pw), ShadowToast.getTextOfLatestToast());
        // The loading view staying hidden shows that no request was started for the short
        // password.
        assertFalse(login.findViewById(R.id.loading_ll).isShown());
        type(login, R.id.email_pass_et, "demo12345");
        login.findViewById(R.id.go_login_email).performClick();
        // Waited for, because this refusal is the site's answer and arrives later on the main
        // looper.
        toast("رمز عبور نادرست است");
        type(login, R.id.email_pass_et, "demo1234");
        login.findViewById(R.id.go_login_email).performClick();
        // The successful login starts MainActivity, which is built here so the session it left and
        // the drawer can be read.
        MainActivity home = openNext(login, MainActivity.class);
        assertEquals("2", Session.getInstance(home).getUserId());
        assertEquals("demo", text(home.findViewById(R.id.username_drawer_tv)));
    }

    @Test
    public void logsInByAnSmsCodeAfterAWrongCodeAndAResend() throws Exception {
        // "true" is the exist flag the login screen passes for a number the site already has, so
        // this path logs in rather than signs up.
        VerifySms verify = smsCodeFor("09120000000", "true");
        type(verify, R.id.code_et, "0");
        verify.findViewById(R.id.submit_card).performClick();
        toast(verify.getString(R.string.invalid_code_entered));

        TextView resend = verify.findViewById(R.id.send_again_tv);
        // The resend link stays disabled while its countdown runs; idleFor moves the main looper's
        // clock on 61 seconds, so the countdown ends without real waiting and the link then shows
        // click_to_resend.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(verify.getString(R.string.click_to_resend), text(resend));
        resend.performClick();
        toast(verify.getString(R.string.new_code_sent));
        // lastSmsCode gives the code the site issued last for the number, which is the resent one
        // and not the first.
        type(verify, R.id.code_et, site.lastSmsCode("09120000000"));
        verify.findViewById(R.id.submit_card).performClick();
        MainActivity home = openNext(verify, MainActivity.class);
        assertEquals("2", Session.getInstance(home).getUserId());
    }

    @Test
    public void signsUpANewNumberByAnSmsCode() throws Exception {
        String number = "09350000001";
        // "false" marks a number the site doesn't have, so entering the right code signs it up.
        VerifySms verify = smsCodeFor(number, "false");
        type(verify, R.id.code_et, site.lastSmsCode(number));
        verify.findViewById(R.id.submit_card).performClick();
        MainActivity home = openNext(verify, MainActivity.class);
        Session session = Session.getInstance(home);
        assertTrue(session.isLogged());
        // The new user's id must be neither empty nor the existing user's "2", and the drawer
        // shows the number as the user's name.
        assertFalse(session.getUserId().isEmpty() || session.getUserId().equals("2"));
        assertEquals(number, text(home.findViewById(R.id.username_drawer_tv)));
    }

    @Test
    public void signsUpByEmailRefusingATakenNameAndAShortPassword() throws Exception {
        startUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.go_register_ll).performClick();
        shown(login, R.id.card_register);
        String name = "reader";
        // "demo" is already taken on the site, so the first attempt gets the site's refusal, which
        // is waited for as a toast.
        type(login, R.id.username_et, "demo");
        type(login, R.id.email_et, name + "@demo-host.example");
        type(login, R.id.password_et, "secret1");
        login.findViewById(R.id.card_register).performClick();
        toast("این نام کاربری پیش‌تر گرفته شده است");
        type(login, R.id.username_et, name);
        // With a free name, a five-character password is still refused in the app, so its toast is
        // read at once.
        type(login, R.id.password_et, "12345");
        login.findViewById(R.id.card_register).performClick();
        assertEquals(login.getString(R.string.short_pw), ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_et, "secret1");
        login.findViewById(R.id.card_register).performClick();

        MainActivity home = openNext(login, MainActivity.class);
        assertTrue(Session.getInstance(home).isLogged());
        assertEquals(name, text(home.findViewById(R.id.username_drawer_tv)));
        RecyclerView drawer = home.findViewById(R.id.drawerRecycler);
        // RecyclerView makes no child views until it is laid out, so the drawer is measured and
        // laid out by hand in a tall box before its rows are read.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1080, 5000);
        boolean profile = false;
        // The profile row is looked for by its text among the bound rows, so its position in the
        // drawer doesn't matter.
        for (int i = 0; i < drawer.getChildCount(); i++)
            profile |= text(drawer.getChildAt(i).findViewById(R.id.row_tv)).equals(home.getString(R.string.profile));
        assertTrue(profile);
    }

    @Test
    public void profileRefusesABadEmailSavesDetailsAndOpensAnAddress() throws Exception {
        startUp();
        logIn("2", "demo");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The form fills from a request, so the test waits until the email that logIn stored shows
        // before editing it.
        waitFor(() -> text(profile.findViewById(R.id.email_et)).equals("demo@demo-host.example"));
        type(profile, R.id.email_et, "demo@");
        profile.findViewById(R.id.submit_card).performClick();
        // "demo@" has no domain and is refused in the app before any request, so its toast is read
        // at once.
        assertEquals(profile.getString(R.string.please_enter_email_correct), ShadowToast.getTextOfLatestToast());
        String name = "نام تازه";
        type(profile, R.id.email_et, "demo@demo-host.example");
        type(profile, R.id.name_et, name);
        type(profile, R.id.family_et, "خانواده تازه");
        profile.findViewById(R.id.submit_card).performClick();
        toast(profile.getString(R.string.your_data_saved_successfully));

        // A second ProfileActivity loads the details again, so the new name and family showing
        // there prove the save was kept, not just typed.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(again.findViewById(R.id.name_et)).equals(name));
        assertEquals("خانواده تازه", text(again.findViewById(R.id.family_et)));
        again.findViewById(R.id.card_addresses).performClick();
        // card_addresses shows a dialog; its shipping choice starts ActivityAddresses with type
        // "shipping" and dismisses the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.card_shipping_address).performClick();
        Intent addresses = nextStarted(again);
        assertEquals(ActivityAddresses.class.getName(), addresses.getComponent().getClassName());
        assertEquals("shipping", addresses.getStringExtra("type"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void billingAddressIsSavedAndShippingCopiesIt() throws Exception {
        startUp();
        logIn("2", "demo");
        ActivityAddresses billing = address("billing", "تهران");
        // The billing form comes filled with the user's phone once its city has loaded.
        assertEquals("09120000000", text(billing.findViewById(R.id.billing_phone_et)));
        type(billing, R.id.city_et, "شیراز");
        type(billing, R.id.address_et, "خیابان زند");
        billing.findViewById(R.id.submit_card).performClick();
        // The screen finishes only after the save is answered, so isFinishing marks it; a freshly
        // opened billing screen then shows the new city and street.
        waitFor(billing::isFinishing);
        assertEquals("خیابان زند", text(address("billing", "شیراز").findViewById(R.id.address_et)));

        ActivityAddresses shipping = address("shipping", "تهران");
        // request_billing copies the billing address into shipping and closes the screen, so a new
        // shipping screen shows the street saved just before.
        shipping.findViewById(R.id.request_billing).performClick();
        waitFor(shipping::isFinishing);
        assertEquals("خیابان زند", text(address("shipping", "شیراز").findViewById(R.id.address_et)));
    }

    /** The address screen of a type, once its form shows the given city. */
    private static ActivityAddresses address(String type, String city) throws Exception {
        // The type extra picks the billing or shipping form; the form fills from a request, hence
        // the wait for the expected city.
        ActivityAddresses a = open(new Intent(RuntimeEnvironment.getApplication(), ActivityAddresses.class).putExtra("type", type));
        waitFor(() -> text(a.findViewById(R.id.city_et)).equals(city));
        return a;
    }

    /** Sends a code to a number from the login screen's SMS form and opens the code screen it starts. */
    private static VerifySms smsCodeFor(String number, String exist) throws Exception {
        startUp();
        // Set before LoginActivity is built, so the login screen shows its SMS form, which the
        // next line checks.
        Session.getInstance(RuntimeEnvironment.getApplication()).setSmsPanel("sms");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.login_with_sms).isShown());
        // The number without its leading zero is refused in the app with enter_english_keyboard,
        // read at once with no waiting.
        type(login, R.id.mobile_number_et, number.substring(1));
        login.findViewById(R.id.login_sms_card).performClick();
        assertEquals(login.getString(R.string.enter_english_keyboard), ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobile_number_et, number);
        login.findViewById(R.id.login_sms_card).performClick();
        // A valid number starts VerifySms with the number and the exist flag, which is compared
        // with the string the caller expects.
        Intent verify = nextStarted(login);
        assertEquals(number, verify.getStringExtra("number"));
        assertEquals(exist, verify.getStringExtra("exist"));
        return open(verify);
    }

    /**
     * setText fires the field's text watchers as typing would, and the activity reads the field on
     * the next click.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Waits for a toast with this text. */
    static void toast(String expected) throws Exception {
        // The main looper is idled between checks, so toasts raised from site answers get shown.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A logged-in state as LoginActivity keeps it. */
    static void logIn(String userId, String name) {
        // Writes Session directly with no request; the email built from the name is what the
        // profile test waits to see.
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        session.setUserName(name);
        session.setLogin(userId);
        session.setUserEmail(name + "@demo-host.example");
    }

    /** A default browser, which the app looks up for a bare https link before it opens a page. */
    static void browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "demo.browser.Browser";
        info.activityInfo.packageName = "demo.browser";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "demo.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), info);
    }

    /** Fetches a page as the browser would (through the JVM proxy, to the stand-in site). */
    static String fetch(String url) throws Exception {
        // The body is read whole as UTF-8 and the stream closed by try-with-resources; CartTest
        // follows the checkout link with it, which is what makes the order on the site.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
