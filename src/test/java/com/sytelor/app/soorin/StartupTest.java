/*
 * Starts a loopback HTTP server that answers every request with status 500 and counts the
 * requests, then points the app's proxy port at it. The test checks that the splash screen tries
 * twice, shows a toast and the retry button, and starts nothing. It then points the proxy back at
 * the test site, and retry reaches the home page without asking the broken server again.
 */
package com.sytelor.app.soorin;

import com.sun.net.httpserver.HttpServer;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's retry after failed answers from the site. */
public class StartupTest extends AppTest {

    /** A failed first answer is retried at once; the second failure shows the retry button, which starts over. */
    @Test
    public void splashRetriesOnceThenOffersRetryButton() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shown(splash, R.id.tryAgain);
            assertEquals(2, asked.get());
            assertEquals(splash.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());

            site.pointProxyHere();
            splash.findViewById(R.id.tryAgain).performClick();
            openNext(splash, MainActivity.class);
            assertEquals(2, asked.get());
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            broken.stop(0);
        }
    }
}
