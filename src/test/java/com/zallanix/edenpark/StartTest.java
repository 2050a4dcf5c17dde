/*
 * Tests the app's start in Robolectric. The first test launches through Phone.launch and checks
 * the data singletons and the six tabs of MainActivity's action bar. The second makes the shop
 * feed empty through a file at Phone.stubState("empty/shop-xml"). It then advances the main
 * looper's clock to show that SplashActivity warns with a toast, starts itself again at 15 seconds
 * and finishes. It also shows that a splash the user has already left starts nothing.
 */
package com.zallanix.edenpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.zallanix.edenpark.data.NewsArticleSingleton;
import com.zallanix.edenpark.data.NewsGallerySingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ShopSingleton;
import com.zallanix.edenpark.data.WhatsOnSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The start, from the launcher intent to MainActivity, and its retry on a failed feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsEveryFeedAndOpensMainWithSixTabs() throws Exception {
        MainActivity main = Phone.launch();

        assertEquals("101", NewsSingleton.getInstance().getData().get(0).get("Nid"));
        assertEquals(2, NewsArticleSingleton.getInstance().getData().size());
        assertEquals(2, NewsGallerySingleton.getInstance().getData().size());
        assertEquals("Summer Concert", WhatsOnSingleton.getInstance().getData().get(0).get("Title"));
        assertEquals("https://venue.example/shop/scarf", ShopSingleton.getInstance().getData().get(1).get("LinkURL"));
        assertEquals(3, ParseJSONAdvertising.getAdvertising().getAdvertisements().size());

        ActionBar bar = main.getSupportActionBar();
        String[] titles = {"NEWS", "EVENTS", "SHOP", "MAP", "PARKING", "TERMS & CONDITIONS"};
        // Comparing the count first makes an extra or missing tab fail here, before the loop reads
        // tabs by index.
        assertEquals(titles.length, bar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Titles are read from each tab's custom view (R.id.tabText), where the test expects
            // them, rather than from the tab's own text.
            TextView tabText = (TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabText);
            assertEquals(titles[i], tabText.getText().toString());
        }
    }

    @Test
    public void anEmptyFeedWarnsAndStartsTheSplashAgain15SecondsLater() throws Exception {
        Phone.startStubServer();
        File emptyShop = Phone.stubState("empty/shop-xml");
        emptyShop.getParentFile().mkdirs();
        // The file is created with zero length, and the shop list is expected to come out empty
        // (checked below).
        emptyShop.createNewFile();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Phone.launcherIntent()).setup().get();
            // The warning follows the feed loading, so the test waits for the toast instead of
            // checking at once.
            Phone.waitFor("the warning", 60000, () -> ShadowToast.getLatestToast() != null);

            assertEquals("Warning! Network connection error", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ShopSingleton.getInstance().getData().size());
            // Idling 14 seconds, then one more, pins the delay: nothing has started at 14 seconds,
            // and the restart exists at 15.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // A splash screen that the user has left starts nothing more
            SplashActivity left = Robolectric.buildActivity(SplashActivity.class, Phone.launcherIntent()).setup().get();
            // The count is 2 because the first test's toast is still counted.
            Phone.waitFor("the second warning", 60000, () -> ShadowToast.shownToastCount() == 2);
            // Finishing before the 15 seconds pass means the restart would have fired during the
            // idle below.
            left.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertNull(shadowOf(left).getNextStartedActivity());
        } finally {
            // Deleting in finally keeps the empty feed from reaching other tests, even when an
            // assertion fails.
            emptyShop.delete();
        }
    }
}
