/*
 * Robolectric tests that start the app against the stub server and drive its tabbed sections the
 * way a person would. Each test begins from a fresh launch, moves through pages with the pager or
 * the action bar tabs, and reads the fragment currently in a section's frame. It compares what is
 * on screen through Phone.texts, which returns visible text in screen order and shows a web view
 * as its URL. Feed data lives in the WhatsOnSingleton and ShopSingleton objects, and the media hub
 * reports are read back from the stub's reports.log. Every interaction is followed by running the
 * main looper so that fragment transactions and posted results land before anything is asserted.
 */
package com.zallanix.edenpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ReportingAPI;
import com.zallanix.edenpark.data.ShopSingleton;
import com.zallanix.edenpark.data.WhatsOnSingleton;
import com.zallanix.edenpark.ui.ItemImageView;
import com.zallanix.edenpark.ui.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Events, Shop, Map, Parking, Terms and adverts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Reassigned by tests that call Phone.recreate, because the earlier instance is destroyed
     * there.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Returns only once the splash screen has opened MainActivity and its resume-time feed
        // reloads have finished, so every test starts with both feeds loaded.
        main = Phone.launch();
    }

    /**
     * Selects a pager page, then runs the looper for 500 ms so its fragment exists. The page is
     * then found by the pager's id and the tab index; for example, tab 1 is found under
     * "android:switcher:" + R.id.pager + ":1".
     */
    private Fragment page(int tab) {
        main.mViewPager.setCurrentItem(tab);
        Phone.settle(500);
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    /**
     * Gives the fragment now shown in the frame, after first letting pending transactions run.
     * After a tap that opens a detail, this is the detail that replaced the list.
     */
    private Fragment top(int frame) {
        Phone.settle(300);
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /** The title of a list card (image above title): the view that opens it. */
    private static View cardTitle(Fragment card) {
        // Inside dynamicLayout, child 0 is the card, and within the card child 0 is the image and
        // child 1 is the title.
        return ((ViewGroup) ((ViewGroup) card.getView().findViewById(R.id.dynamicLayout)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void eventCardOpensItsEntryWhoseTicketsOpenInAWebView() {
        page(1);
        // The cards carry tags by feed position, so event1 is the second feed item even though it
        // is asserted first.
        assertEquals("Super Rugby Final", Phone.texts(Phone.fragment(main, "event1").getView()).get(0));
        assertEquals("Summer Concert", Phone.texts(Phone.fragment(main, "event0").getView()).get(0));
        assertTrue(Phone.fragment(main, "advert3") instanceof AdvertisementFragment);

        Phone.tap(cardTitle(Phone.fragment(main, "event1")));
        Fragment entry = top(R.id.frameLayoutWhatsOn);
        assertEquals(Arrays.asList("Super Rugby Final",
                "Blues v Chiefs, kick off 7.35pm. Details at https://venue.example/final", "Get Tickets"),
                Phone.texts(entry.getView()));

        Phone.tap(entry.getView().findViewById(R.id.buttonGetTickets));
        assertEquals(Arrays.asList("[web page] https://venue.example/tickets/final"),
                Phone.texts(top(R.id.frameLayoutWhatsOn).getView()));
    }

    /**
     * The entry for event1 is opened, then the tab is reselected, event0 is opened, and back is
     * pressed twice. Back must return to event1's entry, and its title and tickets link must still
     * belong to event1, not to event0, which was opened last.
     */
    @Test
    public void anEventEntryBroughtBackShowsAndSendsItsOwnEvent() {
        page(1);
        Phone.tap(cardTitle(Phone.fragment(main, "event1")));
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        Phone.tap(cardTitle(Phone.fragment(main, "event0")));
        main.onBackPressed();
        main.onBackPressed();
        Fragment first = top(R.id.frameLayoutWhatsOn);
        assertEquals("Super Rugby Final", Phone.texts(first.getView()).get(0));

        Phone.tap(first.getView().findViewById(R.id.buttonGetTickets));
        assertEquals(Arrays.asList("[web page] https://venue.example/tickets/final"),
                Phone.texts(top(R.id.frameLayoutWhatsOn).getView()));
    }

    @Test
    public void eventsAndShopPullToRefreshReloadTheirFeeds() throws Exception {
        Fragment events = page(1);
        // Emptying the singleton first means the wait below is met only once the refresh has
        // fetched the feed's two items again.
        WhatsOnSingleton.getInstance().setData(new ArrayList<>());
        Phone.pullToRefresh(events.getView());
        Phone.waitFor("the events feed", 20000, () -> WhatsOnSingleton.getInstance().getData().size() == 2);
        // The refresh must leave the events list in its frame rather than open anything over it.
        assertTrue(top(R.id.frameLayoutWhatsOn) instanceof WhatsOnFragment);

        Fragment shop = page(2);
        ShopSingleton.getInstance().setData(new ArrayList<>());
        Phone.pullToRefresh(shop.getView());
        Phone.waitFor("the shop feed", 20000, () -> ShopSingleton.getInstance().getData().size() == 2);
        assertEquals(2, ((GridView) top(R.id.frameLayoutShopGallery).getView()
                .findViewById(R.id.gridViewShopGallery)).getAdapter().getCount());

        // Back to the grid from before the refresh: its items still open their links
        main.onBackPressed();
        // The grid is looked up again from the page because the view found before the back press
        // may no longer be the one shown.
        GridView grid = (GridView) page(2).getView().findViewById(R.id.gridViewShopGallery);
        Phone.tap(grid.getChildAt(1).findViewById(R.id.shopGridTextView));
        assertEquals(Arrays.asList("[web page] https://venue.example/shop/scarf"),
                Phone.texts(top(R.id.frameLayoutShopGallery).getView()));
    }

    @Test
    public void refreshesThatEndAfterTheirSectionHasLeftOnlyKeepTheNewFeeds() throws Exception {
        Fragment events = page(1);
        Fragment shop = page(2);
        WhatsOnSingleton.getInstance().setData(new ArrayList<>());
        ShopSingleton.getInstance().setData(new ArrayList<>());
        Phone.pullToRefresh(events.getView());
        Phone.pullToRefresh(shop.getView());
        Phone.waitOffTheMainLooper("the feeds", 20000, () -> WhatsOnSingleton.getInstance().getData().size() == 2
                && ShopSingleton.getInstance().getData().size() == 2);
        // commitNow removes both fragments at once, before any queued result can run.
        main.getSupportFragmentManager().beginTransaction().remove(events).remove(shop).commitNow();
        Phone.waitForBackgroundTasks();
        Phone.settle(300);

        assertFalse(events.isAdded() || shop.isAdded());
        assertNull(top(R.id.frameLayoutShopGallery));
    }

    @Test
    public void shopGridItemOpensItsLinkInAWebView() {
        GridView grid = (GridView) page(2).getView().findViewById(R.id.gridViewShopGallery);
        // The grid's children follow the feed order, so child 1 is the scarf.
        assertEquals(Arrays.asList("Home Jersey", "Supporters Scarf"), Phone.texts(grid));

        Phone.tap(grid.getChildAt(1).findViewById(R.id.shopGridTextView));
        assertEquals(Arrays.asList("[web page] https://venue.example/shop/scarf"),
                Phone.texts(top(R.id.frameLayoutShopGallery).getView()));
    }

    @Test
    public void mapParkingAndTermsTabsShowTheirPages() {
        // Tabs 3, 4 and 5 each hold a single web view, which Phone.texts reports as its URL.
        assertEquals(Arrays.asList("[web page] https://venue.example/stadium-map"), Phone.texts(page(3).getView()));
        assertEquals(Arrays.asList("[web page] https://venue.example/parking"), Phone.texts(page(4).getView()));
        assertEquals(Arrays.asList("[web page] https://venue.example/terms-and-conditions"), Phone.texts(page(5).getView()));
    }

    @Test
    public void webClientServesTheParkingImageFromAssetsAndHandsOtherSitesToTheBrowser() throws Exception {
        WebView web = (WebView) page(4).getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        WebResourceResponse image = client.shouldInterceptRequest(web, "http://venue.example/uploads/images/parking.jpg");
        // 4307 is the byte length the test expects for the parking.jpg asset. The assertion on the
        // read count checks that the asset has at least that many bytes.
        byte[] asset = new byte[4307];
        try (InputStream in = main.getAssets().open("parking.jpg")) {
            assertEquals(asset.length, in.read(asset));
        }
        byte[] served = new byte[asset.length];
        assertEquals(served.length, image.getData().read(served));
        assertTrue(Arrays.equals(asset, served));
        // Any other image URL gets null, which leaves the web view to load it itself.
        assertNull(client.shouldInterceptRequest(web, "http://venue.example/uploads/images/other.jpg"));

        // A link on the venue's own site stays in the web view (false) and starts no activity. A
        // link on another host is handled by the client (true) and sent out as an ACTION_VIEW
        // intent with that URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://venue.example/parking/north"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://maps.example.org/route"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://maps.example.org/route", browser.getDataString());

        // A link that no app on the phone can open is dropped
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nosuchscheme://tickets"));
    }

    @Test
    public void advertTapReportsTheAccessAndOpensItsLink() {
        String device = ParseJSONAdvertising.getInstance().getDeviceID();
        // The launch report is sent in the background, so the test waits for its query line in
        // reports.log before going on.
        Phone.waitFor("the launch report", 20000, () -> Phone.reports().contains("action=usage&usage_desc=AppLaunch&source_type=drupal&app_uuid=" + device));
        // The events column's advert leaving the app leaves this one working
        main.getSupportFragmentManager().beginTransaction().remove(Phone.fragment(main, "advert3")).commitNow();

        // The source id and link come from the advert's own arguments, so the assertions follow
        // whichever advert the rotation placed there.
        AdvertisementFragment advert = (AdvertisementFragment) Phone.fragment(main, "advert4");
        String sourceId = advert.getArguments().getString("paramSourceId");
        String link = advert.getArguments().getString("paramLinkURL");
        Phone.tap(advert.getView().findViewById(R.id.imageViewAdvertisement));

        // The advert's link opens in a web view in the news frame, and an accessed report with the
        // same device id and source id must reach the stub.
        assertEquals(Arrays.asList("[web page] " + link), Phone.texts(top(R.id.frameLayoutNews).getView()));
        Phone.waitFor("the access report", 20000, () -> Phone.reports().contains(
                "action=accessed&app_uuid=" + device + "&source_id=" + sourceId));
    }

    @Test
    public void eventsRebuiltFromSavedStateReportNoAdvertTheyDoNotShow() {
        // With limit -1, split keeps trailing empty strings, so the array length is always the
        // number of matches plus one. For example, "a action=viewed" gives 2. Equal counts before
        // and after recreate mean no new viewed reports were sent.
        int viewed = Phone.reports().split("action=viewed", -1).length;
        main = Phone.recreate();

        assertEquals(viewed, Phone.reports().split("action=viewed", -1).length);
    }

    @Test
    public void advertsRotateThroughAllAndReportWithTheirSourceId() {
        // Three calls must yield source ids 1, 2 and 3 in some order, and the fourth must return
        // the first advert again, so the rotation cycles with period three.
        Set<Integer> seen = new HashSet<>();
        ParseJSONAdvertising.objectAdvertisement first = ParseJSONAdvertising.getNextAdvertisement();
        seen.add(first.source_id);
        seen.add(ParseJSONAdvertising.getNextAdvertisement().source_id);
        seen.add(ParseJSONAdvertising.getNextAdvertisement().source_id);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);
        assertEquals(first, ParseJSONAdvertising.getNextAdvertisement());

        ReportingAPI reporting = new ReportingAPI();
        // The impression and access URLs differ only in the action value; the device id and source
        // id are appended as given.
        assertEquals("https://api.mediahub.example/app/reporting/?app_id=YOUR_APP_ID&action=viewed&app_uuid=d1&source_id=2",
                reporting.getAdvertisingImpressionURL("d1", "2"));
        assertEquals("https://api.mediahub.example/app/reporting/?app_id=YOUR_APP_ID&action=accessed&app_uuid=d1&source_id=2",
                reporting.getAdvertisingAccessURL("d1", "2"));
    }

    @Test
    public void tappingTheSelectedTabResetsEachOtherSection() {
        page(1);
        Phone.tap(cardTitle(Phone.fragment(main, "event1")));
        assertTrue(top(R.id.frameLayoutWhatsOn) instanceof WhatsOnEntryFragment);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        assertTrue(top(R.id.frameLayoutWhatsOn) instanceof WhatsOnFragment);

        GridView grid = (GridView) page(2).getView().findViewById(R.id.gridViewShopGallery);
        Phone.tap(grid.getChildAt(0).findViewById(R.id.shopGridTextView));
        assertTrue(top(R.id.frameLayoutShopGallery) instanceof WebViewFragment);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        assertTrue(top(R.id.frameLayoutShopGallery) instanceof ShopGalleryFragment);

        Class<?>[] roots = {MapFragment.class, ParkingFragment.class, TermsAndConditionsFragment.class};
        int[] frames = {R.id.frameLayoutWebView, R.id.frameLayoutParking, R.id.frameLayoutTermsAndConditions};
        // For tabs 3 to 5, the root fragment class in roots[i] is expected in frames[i] after the
        // tab is reselected.
        for (int i = 0; i < roots.length; i++) {
            page(3 + i);
            main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(3 + i));
            assertEquals(roots[i], top(frames[i]).getClass());
        }
    }

    @Test
    public void shopListHostedInMainShowsEachItemAndOpensItsOwnLink() {
        // commit is asynchronous, and top runs the looper before reading the frame.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutNews, new ShopFragment()).commit();
        Fragment list = top(R.id.frameLayoutNews);
        LinearLayout items = (LinearLayout) list.getView().findViewById(R.id.containerLayoutShop);
        Phone.settle(500);
        assertEquals(Arrays.asList("Home Jersey", "Supporters Scarf"), Phone.texts(items));

        // Shop cards are tagged shop0 and shop1 in feed order. Each card opens its own link in
        // frameLayoutShop, and popBackStack returns to the list before the next card is tapped.
        Phone.tap(cardTitle(Phone.fragment(main, "shop0")));
        assertEquals(Arrays.asList("[web page] https://venue.example/shop/jersey"),
                Phone.texts(top(R.id.frameLayoutShop).getView()));
        main.getSupportFragmentManager().popBackStack();
        Phone.tap(cardTitle(Phone.fragment(main, "shop1")));
        assertEquals(Arrays.asList("[web page] https://venue.example/shop/scarf"),
                Phone.texts(top(R.id.frameLayoutShop).getView()));

        // The phone rebuilds the activity from its saved state: the list comes back whole
        main.getSupportFragmentManager().popBackStack();
        // The list is in the news frame again after the rebuild, and it shows both items.
        main = Phone.recreate();
        assertEquals(Arrays.asList("Home Jersey", "Supporters Scarf"), Phone.texts(top(R.id.frameLayoutNews).getView()));
    }

    @Test
    public void galleryDetailHostedInMainShowsItsImageWithTheShareMenu() throws Exception {
        // A text/plain ACTION_SEND receiver is installed so that the share action has an app to
        // offer.
        Phone.installTextSharer(main, new ComponentName("com.example.share", "com.example.share.ShareActivity"));
        String thumbnail = "https://venue.example/images/eventgallery1.png";
        String image = "https://venue.example/images/eventgallery2.png";
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutNews,
                NewsInfoGalleryDetailFragment.newInstance("101", thumbnail, image)).commit();
        Fragment detail = top(R.id.frameLayoutNews);
        // The detail's image arrives from the stub in the background, so the test polls until the
        // first image view in dynamicLayout has a drawable.
        Phone.waitFor("the image", 20000, () -> ((android.widget.ImageView) ((ViewGroup) ((ViewGroup) detail.getView()
                .findViewById(R.id.dynamicLayout)).getChildAt(0)).getChildAt(0)).getDrawable() != null);

        // The share action offers the full image's URL, and no app starts before the user taps it
        Intent shared = Phone.sharedIntent(main);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        // The shared text must be the full image URL passed as the third argument, not the
        // thumbnail.
        assertEquals(image, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anItemImageWithoutItsImageMeasuresAsAnImageView() {
        ItemImageView view = new ItemImageView(main);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));

        // Zero for the value with state means zero size and also no MEASURED_STATE_TOO_SMALL bit,
        // even though up to 300 by 200 was offered.
        assertEquals(0, view.getMeasuredWidthAndState());
        assertEquals(0, view.getMeasuredHeightAndState());
    }
}
