/*
 * Robolectric tests that launch MainActivity through the Phone helper against the stub server and
 * drive the News tab as a user would. They cover the merged column with its advert,
 * pull-to-refresh, a story with its Info, Gallery and Conversation tabs, the article and gallery
 * entries, and the XML parser. Every test starts from a fresh launch in start. Fragments are found
 * by tag: "news" or "advert" plus a slot for column cards, and the story's number, such as "101",
 * for the story page. Checks that depend on background loads first wait through Phone.waitFor with
 * a timeout.
 */
package com.zallanix.edenpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallanix.edenpark.data.NewsInfoSingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.TwitterSingleton;
import com.zallanix.edenpark.ui.WebViewShareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The News section, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Both flags are cleared before the launch, so no test begins with a conversation active
        // or the Twitter notice already shown.
        NewsInfoSingleton.getInstance().setConversationActive(false);
        NewsInfoSingleton.getInstance().setTwitterNotificationPresented(false);
        main = Phone.launch();
    }

    /** The card under a "news" + slot tag: the text view that opens it. */
    private View card(int slot) {
        // The card fragment's dynamicLayout holds the card as its first child, and the card's
        // second child is the view that gets tapped. Only slots tagged "news" can be reached this
        // way, not the advert's.
        LinearLayout card = (LinearLayout) ((LinearLayout) Phone.fragment(main, "news" + slot).getView()
                .findViewById(R.id.dynamicLayout)).getChildAt(0);
        return card.getChildAt(1);
    }

    private NewsInfoFragment openNewsInfo() {
        // card(0) is the newest item, the news-feed story, whose page then sits under tag "101".
        Phone.tap(card(0));
        return (NewsInfoFragment) Phone.fragment(main, "101");
    }

    /** Opens the first story once its tweets are in, then one of its tabs. */
    private Fragment openStoryTab(int tab) {
        NewsInfoFragment info = openNewsInfo();
        // Tabs are tapped only after the #rugby tweets are in, since the gallery count includes
        // tweet media; the wait gives up after 20000 ms.
        Phone.waitFor("the tweets", 20000, () -> TwitterSingleton.getInstance().getTweetsByHashtag("rugby") != null);
        Phone.tap(info.getView().findViewById(tab));
        // The tab takes the story's place under the same "101" tag, so this lookup returns the
        // tab's fragment.
        return Phone.fragment(main, "101");
    }

    @Test
    public void newsColumnMergesTheThreeFeedsNewestFirstWithAnAdvertInTheFifthSlot() throws Exception {
        List<String> titles = new ArrayList<>();
        // Slot 4 is looked up as "advert4" and each other slot as "news" plus its index; a card is
        // recorded by its first text, the advert just as "advert".
        for (int slot = 0; slot < 7; slot++) {
            Fragment item = Phone.fragment(main, (slot == 4 ? "advert" : "news") + slot);
            titles.add(item instanceof AdvertisementFragment ? "advert" : Phone.texts(item.getView()).get(0));
        }
        // The three feeds are interleaved by date, newest first, and the advert sits at index 4.
        assertEquals(Arrays.asList("Final preview: Blues v Chiefs", "Semi final in pictures",
                "New turf laid on the main field", "Summer cricket season opens", "advert",
                "Food and drink at the park", "Open day gallery"), titles);
        assertTrue(Phone.fragment(main, "news0") instanceof NewsListItemFragment);
        assertTrue(Phone.fragment(main, "news1") instanceof NewsGalleryListItemFragment);
        assertTrue(Phone.fragment(main, "news2") instanceof NewsArticleListItemFragment);

        // The test also needs the column's impression report, a request with action=viewed, to
        // reach Phone.reports() within 20 s.
        Phone.waitFor("the impression report", 20000, () -> Phone.reports().contains("action=viewed"));
    }

    @Test
    public void aShortColumnStillShowsOneAdvertAtItsEnd() {
        // Cuts the news feed to its first item and empties the other two feeds, then reselects tab
        // 0 so the column is rebuilt from that one entry.
        ArrayList<java.util.HashMap<String, String>> one = new ArrayList<>(NewsSingleton.getInstance().getData().subList(0, 1));
        NewsSingleton.getInstance().setData(one);
        com.zallanix.edenpark.data.NewsArticleSingleton.getInstance().setData(new ArrayList<>());
        com.zallanix.edenpark.data.NewsGallerySingleton.getInstance().setData(new ArrayList<>());
        main.onTabReselected(main.getSupportActionBar().getTabAt(0), null);

        assertTrue(Phone.fragment(main, "news0") instanceof NewsListItemFragment);
        // With a single story the advert takes slot 1, at the column's end, instead of waiting for
        // a fifth slot.
        assertTrue(Phone.fragment(main, "advert1") instanceof AdvertisementFragment);
    }

    @Test
    public void pullToRefreshReloadsTheNewsFeedsWithoutAWarning() throws Exception {
        // The pager's first page is found under the tag FragmentPagerAdapter gives it:
        // "android:switcher:" plus the pager id and the position.
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Emptying the feed first means the wait can succeed only after the refresh has fetched it
        // again; the stub feed holds 2 items.
        NewsSingleton.getInstance().setData(new ArrayList<>());
        Phone.pullToRefresh(news.getView());
        Phone.waitFor("the news feed", 20000, () -> NewsSingleton.getInstance().getData().size() == 2);
        Phone.settle(500);

        // A refresh that succeeds shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.fragment(main, "news0") instanceof NewsListItemFragment);
    }

    @Test
    public void aRefreshThatEndsAfterTheColumnHasLeftOnlyKeepsTheNewFeeds() throws Exception {
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Both feeds are emptied so that the waits can tell fresh data from old.
        NewsSingleton.getInstance().setData(new ArrayList<>());
        com.zallanix.edenpark.data.NewsGallerySingleton.getInstance().setData(new ArrayList<>());
        Phone.pullToRefresh(news.getView());
        Phone.waitOffTheMainLooper("the last news feed", 20000,
                () -> com.zallanix.edenpark.data.NewsGallerySingleton.getInstance().getData().size() == 2);
        // The column is removed once the gallery feed is in but, as the test's name says, before
        // the refresh ends.
        main.getSupportFragmentManager().beginTransaction().remove(news).commitNow();
        Phone.waitForBackgroundTasks();
        Phone.settle(300);

        // The stub news feed has 2 items, so the refreshed data was still stored after the column
        // had left, and the column was not added back.
        assertEquals(2, NewsSingleton.getInstance().getData().size());
        assertFalse(news.isAdded());
    }

    @Test
    public void newsCardOpensItsStoryWithTheMatchScheduleOfItsNid() {
        NewsInfoFragment info = openNewsInfo();
        List<String> texts = Phone.texts(info.getView());

        assertEquals(Arrays.asList("Info", "Gallery", "Conversation", "Final preview: Blues v Chiefs",
                "Gates open at 5pm for the final. Tickets at https://venue.example/tickets/final",
                "Schedule",
                "Super Rugby Final", "Blues", "VS", "Chiefs", "27", "Score", "20",
                "Under 20 Final", "Chiefs", "VS", "Blues"), texts);
        // Exactly one URL span: the ticket link in the body is turned into a link.
        assertEquals(1, ((TextView) info.getView().findViewById(R.id.textViewBody)).getUrls().length);
        Phone.waitFor("the tweets", 20000, () -> TwitterSingleton.getInstance().getTweetsByHashtag("rugby") != null);
        // The story fetches tweets for both tags: 2 for #edenpark and 1 for #rugby from the stub
        // server.
        assertEquals(2, TwitterSingleton.getInstance().getTweetsByHashtag("edenpark").size());
        assertEquals(1, TwitterSingleton.getInstance().getTweetsByHashtag("rugby").size());
    }

    @Test
    public void refreshServiceMakesTheStoryRefreshItself() {
        NewsInfoFragment info = openNewsInfo();
        Application app = RuntimeEnvironment.getApplication();
        // Opening the story starts NewsInfoRefreshService; the test takes that intent so it can
        // run the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewsInfoRefreshService.class.getName(), started.getComponent().getClassName());

        NewsSingleton.getInstance().setData(new ArrayList<>());
        // Running the service sends the story's local refresh broadcast; the emptied feed must be
        // fetched back to 2 items and the story rebuilt as a new fragment within 40 s.
        Robolectric.buildService(NewsInfoRefreshService.class, started).create().startCommand(0, 1);
        Phone.waitFor("the refreshed story", 40000, () -> Phone.fragment(main, "101") != info);

        assertEquals(2, NewsSingleton.getInstance().getData().size());
        assertEquals("Final preview: Blues v Chiefs",
                ((TextView) Phone.fragment(main, "101").getView().findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void aStoryLeftWhileItsRefreshWaitsIsNotRebuilt() throws Exception {
        NewsInfoFragment info = openNewsInfo();
        NewsInfoSingleton.getInstance().setConversationActive(true);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, so a rebuild that fails after the
        // story has gone shows up as a failed assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Phone.pullToRefresh(info.getView());
            main.onBackPressed();
            Phone.waitForBackgroundTasks();
            Phone.settle(500);
        } finally {
            // The previous handler is put back even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }

        assertEquals(new ArrayList<Throwable>(), crashes);
        // After back nothing is left under "101": the story was not rebuilt.
        assertNull(Phone.fragment(main, "101"));
    }

    @Test
    public void galleryTabShowsTweetMediaAndEventGalleryAndSharesATappedImage() throws Exception {
        NewsInfoGalleryFragment gallery = (NewsInfoGalleryFragment) openStoryTab(R.id.textViewGallery);
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gridViewGallery);

        // #edenpark has two tweets with media, #rugby one, and news item 101 two event-gallery images
        assertEquals(5, grid.getAdapter().getCount());
        // Position 4 is the last of the 5 items, the second event-gallery image.
        grid.performItemClick(null, 4, 4);
        Phone.settle(500);

        WebViewShareFragment image = (WebViewShareFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutNews);
        // Phone.texts renders a web view as "[web page]" followed by its URL.
        assertEquals("[web page] https://venue.example/images/eventgallery2.png", Phone.texts(image.getView()).get(0));
        assertEquals("https://venue.example/images/eventgallery2.png",
                Phone.sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGalleryBroughtBackShowsItsOwnStory() {
        // Opens story 101's gallery, goes back to the news tab, opens card 3's story "102" and its
        // gallery, then backs out three times.
        openStoryTab(R.id.textViewGallery);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
        Phone.settle(500);
        Phone.tap(card(3));
        Phone.tap(Phone.fragment(main, "102").getView().findViewById(R.id.textViewGallery));
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();

        // The first story's gallery must come back with 101's five items, not with 102's.
        NewsInfoGalleryFragment first = (NewsInfoGalleryFragment) Phone.fragment(main, "101");
        assertEquals(5, ((GridView) first.getView().findViewById(R.id.gridViewGallery)).getAdapter().getCount());
    }

    @Test
    public void conversationTabShowsTheTweetsOfEachTagAndRefreshesThem() throws Exception {
        NewsConversationFragment conversation = (NewsConversationFragment) openStoryTab(R.id.textViewConversation);

        // The tweet carrying both tags is shown once under each tag, so two tweets give three
        // cards.
        assertEquals(Arrays.asList("Gates are open! #edenpark", "What a try in the final #rugby #edenpark",
                "What a try in the final #rugby #edenpark"), tweets(conversation));
        // The share text puts each tag after a # and ends each with a space.
        assertEquals("#edenpark #rugby ", Phone.sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));
        // With no Twitter app installed, sharing falls back to a toast telling the user to install
        // it.
        assertEquals("Twitter app not found, please install to add to the conversation", ShadowToast.getTextOfLatestToast());

        // Emptying #edenpark before the pull shows the refresh fetched again, since the rebuilt
        // fragment has 3 cards.
        TwitterSingleton.getInstance().setTweets("edenpark", new ArrayList<>());
        Phone.pullToRefresh(conversation.getView());
        Phone.waitFor("the refreshed conversation", 20000, () -> Phone.fragment(main, "101") != conversation);
        NewsConversationFragment refreshed = (NewsConversationFragment) Phone.fragment(main, "101");
        assertEquals(3, tweets(refreshed).size());
        // Still one toast in total, so the rebuild does not warn a second time.
        assertEquals(1, ShadowToast.shownToastCount());

        Phone.tap(refreshed.getView().findViewById(R.id.textViewInfo));
        // Going back to Info clears the conversation flag and puts the Info page under "101"
        // again.
        assertFalse(NewsInfoSingleton.getInstance().getConversationActive());
        assertTrue(Phone.fragment(main, "101") instanceof NewsInfoFragment);
    }

    @Test
    public void aConversationLeftWhileItRefreshesIsNotRebuilt() throws Exception {
        NewsConversationFragment conversation = (NewsConversationFragment) openStoryTab(R.id.textViewConversation);
        TwitterSingleton.getInstance().setTweets("rugby", new ArrayList<>());
        Phone.pullToRefresh(conversation.getView());
        Phone.waitOffTheMainLooper("the refreshed tweets", 20000,
                () -> TwitterSingleton.getInstance().getTweetsByHashtag("rugby").size() == 1);
        // Back is pressed once the #rugby tweets are in again but, as the test's name says, while
        // the conversation is still refreshing; Info must take its place and the old fragment stay
        // out.
        main.onBackPressed();
        Phone.waitForBackgroundTasks();
        Phone.settle(300);

        assertFalse(conversation.isAdded());
        assertTrue(Phone.fragment(main, "101") instanceof NewsInfoFragment);
    }

    @Test
    public void conversationShareGoesStraightToTheTwitterAppWhenInstalled() throws Exception {
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        // With this composer activity installed, the share intent must name it as its component,
        // and no fallback toast may appear.
        Phone.installTextSharer(main, composer);

        Phone.tap(openNewsInfo().getView().findViewById(R.id.textViewConversation));
        Phone.fragment(main, "101");

        assertEquals(composer, Phone.sharedIntent(main).getComponent());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private List<String> tweets(NewsConversationFragment conversation) {
        List<String> tweets = new ArrayList<>();
        LinearLayout cards = (LinearLayout) conversation.getView().findViewById(R.id.containerLayoutConversation);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Children without a textViewTweet are skipped, so only tweet cards are counted.
            View tweet = cards.getChildAt(i).findViewById(R.id.textViewTweet);
            if (tweet != null) tweets.add(((TextView) tweet).getText().toString());
        }
        return tweets;
    }

    @Test
    public void articleCardOpensTheArticleEntry() {
        // card(2) is the article feed's item and opens a NewsArticleEntryFragment in the news
        // frame.
        Phone.tap(card(2));
        NewsArticleEntryFragment article = (NewsArticleEntryFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutNews);

        assertEquals(Arrays.asList("New turf laid on the main field",
                "The ground staff finished the new turf this week. See https://venue.example/turf"),
                Phone.texts(article.getView()));
        assertEquals(1, ((TextView) article.getView().findViewById(R.id.textViewBody)).getUrls().length);
    }

    @Test
    public void eachGalleryCardOpensItsOwnGalleryWhoseImageOpensToShare() {
        // card(6) is the last slot, the older of the two galleries.
        Phone.tap(card(6));
        NewsGalleryEntryFragment second = (NewsGalleryEntryFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutNews);
        assertEquals(Arrays.asList("Open day gallery", "2026-11-28 15:00"), Phone.texts(second.getView()));

        // Another card leaving the column leaves this one working
        main.getSupportFragmentManager().beginTransaction().remove(Phone.fragment(main, "news6")).commitNow();
        // card(1) still opens its own gallery after slot 6 has gone, so each card keeps its own
        // values.
        Phone.tap(card(1));
        NewsGalleryEntryFragment first = (NewsGalleryEntryFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutNews);
        assertEquals(Arrays.asList("Semi final in pictures", "2026-12-11 08:00"), Phone.texts(first.getView()));

        // The image tap goes through the activity's setShareURL, which puts a WebViewShareFragment
        // for the image URL in the news frame.
        Phone.tap(first.getView().findViewById(R.id.imageView));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutNews) instanceof WebViewShareFragment);
        assertEquals(Arrays.asList("[web page] https://venue.example/images/gallery1.png"),
                Phone.texts(main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutNews).getView()));
    }

    @Test
    public void tappingTheSelectedNewsTabBringsBackTheRootNewsScreen() {
        openNewsInfo();
        // Selecting the tab that is already selected brings NewsFragment back to the top; the
        // story fragment can still be found but is no longer added.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
        Phone.settle(500);

        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutNews);
        assertTrue(top instanceof NewsFragment);
        assertFalse(Phone.fragment(main, "101").isAdded());
        assertEquals("Final preview: Blues v Chiefs", Phone.texts(Phone.fragment(main, "news0").getView()).get(0));
    }

    @Test
    public void parseXmlInstancesKeepTheirOwnUrl() {
        String data = main.getString(R.string.url_data);
        // Each ParseXML fetches only the URL it was built with, so team and shop each give their
        // own first title.
        ParseXML team = new ParseXML(data + "?q=team-xml", null);
        ParseXML shop = new ParseXML(data + "?q=shop-xml", null);

        assertTrue(team.fetchXML());
        assertEquals("Blues", team.getElements().get(0).get("Title"));
        assertTrue(shop.fetchXML());
        assertEquals("Home Jersey", shop.getElements().get(0).get("Title"));

        // A page that is not well-formed XML is a failed fetch, with nothing left to wait for
        ParseXML page = new ParseXML("https://venue.example/parking", null);
        assertFalse(page.fetchXML());
        assertFalse(page.parsingComplete);
        assertTrue(page.getElements().isEmpty());
    }
}
