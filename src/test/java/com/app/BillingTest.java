/*
 * Checks how the purchase state drives ads, and that app indexing follows the activity lifecycle.
 * titleAfter backdates the controller's start time, delivers a page title to the chrome client and
 * reads how many interstitials have been shown, so each call tests whether one is due at that
 * elapsed time.
 */
package com.app;

import com.android.vending.billing.BillingService;
import com.google.android.gms.appindexing.AppIndex;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppRunner {
    /**
     * The purchased flag is static, so it is reset after every test to keep boughtShowsNone from
     * carrying over into the others.
     */
    @After
    public void notBought() {
        BillingService.setPurchased(false);
    }

    /** A page title arrives this long after the start or the last interstitial; how many were shown. */
    private static int titleAfter(MainActivity a, int seconds) {
        a.appController.setStartTime(System.currentTimeMillis() - seconds * 1000L);
        shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "Front page");
        return a.interstitialAd.getShownCount();
    }

    @Test
    public void unpaidShowsInterstitialsWhenDueWithGrowingWaits() {
        MainActivity a = start();
        assertFalse(a.adsEnabled);
        // Ads are off at launch and on once five seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(a.adsEnabled);
        assertFalse(AppController.getInstance().isForeground());
        // The wait grows by 120 seconds for each interstitial shown: 60 seconds shows the first,
        // 180 the second and 300 the third, and one second short shows nothing.
        assertEquals(0, titleAfter(a, 59));
        assertEquals(1, titleAfter(a, 60));
        assertEquals(1, titleAfter(a, 179));
        assertEquals(2, titleAfter(a, 180));
        assertEquals(2, titleAfter(a, 299));
        assertEquals(3, titleAfter(a, 300));
    }

    @Test
    public void boughtShowsNone() {
        BillingService.setPurchased(true);
        MainActivity a = start();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Even with the start time at zero, which is long overdue, no ad appears, because no
        // interstitial is created at all.
        a.appController.setStartTime(0);
        shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "Front page");
        assertTrue(AppController.getInstance().isForeground());
        assertFalse(a.adsEnabled);
        assertNull(a.interstitialAd);
    }

    @Test
    public void appIndexingViewStartsAndEndsWithTheActivity() {
        // Counted relative to the size before, so actions left by other tests do not affect the
        // check.
        int before = AppIndex.AppIndexApi.activeActions.size();
        start();
        assertEquals(before + 1, AppIndex.AppIndexApi.activeActions.size());
        controller.pause().stop();
        assertEquals(before, AppIndex.AppIndexApi.activeActions.size());
    }
}
