/*
 * Hosts six tabbed sections in a ViewPager and swaps detail fragments into containers when child
 * fragments call the public set methods. onCreate builds the pager adapter and one custom action
 * bar tab per page, and a page-change listener plus onTabSelected keep the tab and the page in
 * step. Reselecting a tab removes the fragments whose tags were recorded in that section's
 * singleton, then replaces the section container with a fresh root fragment. Each set method
 * builds a fragment and an argument Bundle and replaces the given container, adding a back-stack
 * entry. onResume reports the device ID, starts the advertising task and refills the section
 * singletons from XML on a background thread.
 */
package com.zallanix.edenpark;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallanix.edenpark.data.NewsArticleSingleton;
import com.zallanix.edenpark.data.NewsGallerySingleton;
import com.zallanix.edenpark.data.NewsInfoSingleton;
import com.zallanix.edenpark.data.NewsSingleton;
import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.ReportingAPI;
import com.zallanix.edenpark.data.ShopSingleton;
import com.zallanix.edenpark.data.WhatsOnSingleton;
import com.zallanix.edenpark.ui.WebViewFragment;
import com.zallanix.edenpark.ui.WebViewShareFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * Child fragments reach this activity through these listener interfaces. The public set methods
 * below each take the container view ID to replace, so a fragment can ask the activity to swap its
 * own container for a detail view.
 */
public class MainActivity extends ActionBarActivity
    implements ActionBar.TabListener,
    NewsFragment.OnFragmentInteractionListener,
    NewsListItemFragment.OnNewsItemListener,
    NewsGalleryListItemFragment.OnNewsGalleryListItemListener,
    NewsGalleryEntryFragment.OnFragmentInteractionListener,
    NewsGalleryEntryFragment.OnReplaceFragmentWithWebViewShareListener,
    NewsArticleListItemFragment.OnNewsArticleItemListener,
    NewsArticleEntryFragment.OnReplaceFragmentWithWebViewListener,
    NewsInfoFragment.OnNewsInfoListener,
    NewsInfoFragment.OnNewsGalleryListener,
    NewsInfoFragment.OnNewsConversationListener,
    NewsInfoGalleryFragment.OnNewsInfoListener,
    NewsInfoGalleryFragment.OnNewsConversationListener,
    NewsInfoGalleryFragment.OnReplaceFragmentWithWebViewShareListener,
    NewsInfoGalleryDetailFragment.OnFragmentInteractionListener,
    NewsConversationFragment.OnNewsInfoListener,
    NewsConversationFragment.OnNewsGalleryListener,
    NewsConversationFragment.OnNewsConversationListener,
    NewsConversationListItemFragment.OnNewsConversationItemListener,
    WhatsOnFragment.OnFragmentInteractionListener,
    WhatsOnListItemFragment.OnEventItemListener,
    WhatsOnEntryFragment.OnReplaceFragmentWithWebViewListener,
    ShopFragment.OnFragmentInteractionListener,
    ShopGalleryFragment.OnReplaceFragmentWithWebViewListener,
    ShopListItemFragment.OnReplaceFragmentWithWebViewListener,
    MapFragment.OnFragmentInteractionListener,
    ParkingFragment.OnFragmentInteractionListener,
    TermsAndConditionsFragment.OnFragmentInteractionListener,
    WebViewFragment.OnFragmentInteractionListener,
    WebViewShareFragment.OnFragmentInteractionListener,
    AdvertisementFragment.OnAdvertisementListener {
        
    private static final String TAG = MainActivity.class.getSimpleName();
    
    // Read only by the log line in progressDialogAdvertisingJSON.onPostExecute. Which
    // image-loading call runs is fixed in each task's doInBackground, not by this flag.
    private static final boolean lazyLoadImages = true;
    
    // Static and reassigned before every section fetch in both background tasks, so it holds the
    // parser of the most recent fetch started by either task.
    private static ParseXML parseXML;

    // Supplies the fragment for each page, and its getCount, getPageTitle and getPageIcon also
    // drive tab creation in onCreate, so pages and tabs share one index order.
    SectionsPagerAdapter mSectionsPagerAdapter;
    // Bound to R.id.pager in onCreate; onTabSelected and the page-change listener move it and the
    // tabs together.
    ViewPager mViewPager;
    
    // Builds the UI in a fixed order: the layout, then the action bar in tab mode with a custom
    // view, then the pager and adapter, then one tab per adapter page.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate layout
        Log.d(TAG, "setContentView(R.layout.activity_main);");
        // Must run before findViewById(R.id.pager) below, which returns null without the inflated
        // layout.
        setContentView(R.layout.activity_main);
        
        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = getSupportActionBar();
        // Tabs added at the end of onCreate are shown only while the action bar is in tab
        // navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        // Set custom ActionBar view
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the XML root's layout params are not applied; the next
        // two lines set match-parent params by hand instead.
        View v = inflater.inflate(R.layout.actionbar_custom_view_home, null);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
        v.setLayoutParams(layout);
        // Home, title and logo are switched off so that the custom view set next is the only
        // action bar content besides the tabs.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(R.drawable.toolbar_logo_thin);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Attaching the adapter makes the pager ask getItem for the first page's fragment and its
        // neighbour.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the tab bar in step when the user swipes. Selecting the tab calls onTabSelected,
        // which asks the pager for the page it already shows, so the exchange stops there.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills displaymetrics with the default display's size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        
        // Create tabs
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Each tab gets its own inflated view; sharing one view between tabs would not work
            // because a View can have only one parent.
            View tabView = getLayoutInflater().inflate(R.layout.actionbar_tab, null);
            TextView tabText = (TextView) tabView.findViewById(R.id.tabText);
            // Shows the upper-cased title from getPageTitle, for example the news title string at
            // index 0.
            tabText.setText(mSectionsPagerAdapter.getPageTitle(i));
            tabText.setTextColor(getResources().getColor(R.color.stadium_light_grey));
            ImageView tabImage = (ImageView) tabView.findViewById(R.id.tabIcon);
            // getPageIcon casts the drawable to BitmapDrawable, so each icon resource must be a
            // bitmap.
            tabImage.setImageDrawable(mSectionsPagerAdapter.getPageIcon(i));
            
            // Registers this activity as listener, routing taps to onTabSelected and
            // onTabReselected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setCustomView(tabView)
                            .setTabListener(this));
        }
        
    }

    // Tab positions match page indexes, so tab 2 opens page 2, the Shop section.
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    // Tapping the current tab again resets that section. For the News, What's On and Shop
    // positions, the fragments recorded in the matching singleton are removed first, then a new
    // root fragment replaces the section container. Map, Parking and Terms only replace their
    // container. Positions above 5 do nothing.
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d(TAG, "onTabReselected()");
        
        // News. Each tag in NewsSingleton's list is looked up; a tag whose fragment is no longer
        // in the manager gives null and is skipped.
        if (tab.getPosition() == 0) {
            // News
            Log.d(TAG, "Reloading News Fragment");
            
            // Destroy previous fragments
            for (String key : NewsSingleton.getInstance().getFragmentTags()) {
                Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                Log.d(TAG, "Removing: " + key);
                
                if (oldFragment != null) {
                    // Each removal is its own transaction. commit() only schedules it, so the
                    // removal runs after this method returns, along with the replace below.
                    getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                    Log.d(TAG, "Removed: " + key);
                    oldFragment.onDestroy();
                }
            }
            // Clears the tag list so the next reset does not look up fragments that were already
            // removed.
            NewsSingleton.getInstance().resetFragmentTags();
            
            Fragment fragment = new NewsFragment();
            FragmentManager frgManager = getSupportFragmentManager();
            // Replaces whatever the news container shows with a new NewsFragment under back-stack
            // name "news"; pressing Back pops this entry and restores the previous contents.
            frgManager.beginTransaction().replace(R.id.frameLayoutNews,
                    fragment).addToBackStack("news").commit();
            
        } else if (tab.getPosition() == 1) {
            // What's On
            Log.d(TAG, "Reloading What's On Fragment");
            
            // Destroy previous fragments
            for (String key : WhatsOnSingleton.getInstance().getFragmentTags()) {
                // Same clean-up as for News, using WhatsOnSingleton's tag list.
                Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                Log.d(TAG, "Removing: " + key);
                
                if (oldFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                    Log.d(TAG, "Removed: " + key);
                    oldFragment.onDestroy();
                }
            }
            // Empties the What's On tag list once every tagged fragment has had its removal
            // scheduled.
            WhatsOnSingleton.getInstance().resetFragmentTags();
            
            Fragment fragment = new WhatsOnFragment();
            FragmentManager frgManager = getSupportFragmentManager();
            // The new WhatsOnFragment goes into frameLayoutWhatsOn under back-stack name "events".
            frgManager.beginTransaction().replace(R.id.frameLayoutWhatsOn,
                    fragment).addToBackStack("events").commit();
            
        } else if (tab.getPosition() == 2) {
            // Shop
            Log.d(TAG, "Reloading Shop Fragment");
            
            // Destroy previous fragments
            Log.d(TAG, ShopSingleton.getInstance().getFragmentTags().toString());
            // Same clean-up as for News, using ShopSingleton's tag list, which the line above logs
            // first.
            for (String key : ShopSingleton.getInstance().getFragmentTags()) {
                Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                Log.d(TAG, "Removing: " + key);
                
                if (oldFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                    Log.d(TAG, "Removed: " + key);
                    oldFragment.onDestroy();
                }
            }
            ShopSingleton.getInstance().resetFragmentTags();
            
            // The Shop reset root is ShopGalleryFragment, which is also what page 2 of the adapter
            // returns.
            Fragment fragment = new ShopGalleryFragment();
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.frameLayoutShopGallery,
                    fragment).addToBackStack("shop").commit();
            
        } else if (tab.getPosition() == 3) {
            // Map
            Log.d(TAG, "Reloading Stadium Map Fragment");
            
            // Any exception while building or committing the transaction is logged and dropped, so
            // a failed reset leaves the current screen in place.
            try {
                Fragment fragment = new MapFragment();
                FragmentManager frgManager = getSupportFragmentManager();
                // MapFragment replaces the content of frameLayoutWebView. Page 3 itself starts as
                // a WebViewFragment built in getItem.
                frgManager.beginTransaction().replace(R.id.frameLayoutWebView,
                        fragment).addToBackStack("map").commit();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            
        } else if (tab.getPosition() == 4) {
            // Parking
            Log.d(TAG, "Reloading Parking Fragment");
            // Parking reset. Any exception is logged and the current screen stays.
            try {
                Fragment fragment = new ParkingFragment();
                FragmentManager frgManager = getSupportFragmentManager();
                // A new ParkingFragment goes into frameLayoutParking with back-stack name
                // "parking".
                frgManager.beginTransaction().replace(R.id.frameLayoutParking,
                        fragment).addToBackStack("parking").commit();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            
        } else if (tab.getPosition() == 5) {
            // Terms & Conditions
            Log.d(TAG, "Reloading Terms & Conditions Fragment");
            // Terms & Conditions reset. Any exception is logged and the current screen stays.
            try {
                Fragment fragment = new TermsAndConditionsFragment();
                FragmentManager frgManager = getSupportFragmentManager();
                // A new TermsAndConditionsFragment goes into frameLayoutTermsAndConditions with
                // back-stack name "terms_and_conditions".
                frgManager.beginTransaction().replace(R.id.frameLayoutTermsAndConditions,
                        fragment).addToBackStack("terms_and_conditions").commit();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet. For
         * the first three sections, the fragments recorded in that section's singleton are removed
         * and the list is reset before the new root is built, the same clean-up as in
         * onTabReselected.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle arguments = new Bundle();
            switch (position) {
                case 0:
                    // Same tag-driven removal as for News in onTabReselected. Tags that no longer
                    // match a fragment are skipped.
                    for (String key : NewsSingleton.getInstance().getFragmentTags()) {
                        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                        Log.d(TAG, "Removing: " + key);

                        if (oldFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                            Log.d(TAG, "Removed: " + key);
                            oldFragment.onDestroy();
                        }
                    }
                    // The list is emptied even if some tags matched nothing.
                    NewsSingleton.getInstance().resetFragmentTags();
                    
                    fragment = new NewsFragment();
                    break;
                case 1:
                    // What's On clean-up before a new WhatsOnFragment is built.
                    for (String key : WhatsOnSingleton.getInstance().getFragmentTags()) {
                        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                        Log.d(TAG, "Removing: " + key);

                        if (oldFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                            Log.d(TAG, "Removed: " + key);
                            oldFragment.onDestroy();
                        }
                    }
                    WhatsOnSingleton.getInstance().resetFragmentTags();
                    
                    fragment = new WhatsOnFragment();
                    break;
                case 2:
                    // Shop clean-up before a new ShopGalleryFragment is built.
                    for (String key : ShopSingleton.getInstance().getFragmentTags()) {
                        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
                        Log.d(TAG, "Removing: " + key);

                        if (oldFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                            Log.d(TAG, "Removed: " + key);
                            oldFragment.onDestroy();
                        }
                    }
                    ShopSingleton.getInstance().resetFragmentTags();
                    
                    fragment = new ShopGalleryFragment();
                    break;
                case 3:
                    // The map page is a WebViewFragment on the url_map string. The Bundle gets the
                    // same URL under "paramURL" because setArguments replaces whatever arguments
                    // newInstance attached.
                    fragment = WebViewFragment.newInstance(getResources().getString(R.string.url_map));
                    arguments.putString("paramURL", getResources().getString(R.string.url_map));
                    fragment.setArguments(arguments);
                    break;
                case 4:
                    fragment = new ParkingFragment();
                    fragment.setArguments(arguments);
                    break;
                case 5:
                    fragment = new TermsAndConditionsFragment();
                    break;
                default:
                    break;
            }
            // Every built fragment ends up with this Bundle as its arguments. It is empty for
            // positions 0, 1, 2, 4 and 5, and holds paramURL for position 3.
            fragment.setArguments(arguments);

            return fragment;
        }

        /**
         * Six must match the cases in getItem, getPageTitle, getPageIcon and onTabReselected.
         * Raising it without new cases gives null titles and icons and no fragment.
         */
        @Override
        public int getCount() {
            // Number of tabs //
            return 6;
        }

        /**
         * Titles are upper-cased with the device's default locale, so casing rules follow the
         * user's language. Positions outside 0 to 5 return null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_news).toUpperCase(l);
                case 1:
                    return getString(R.string.title_events).toUpperCase(l);
                case 2:
                    return getString(R.string.title_shop).toUpperCase(l);
                case 3:
                    return getString(R.string.title_map).toUpperCase(l);
                case 4:
                    return getString(R.string.title_parking).toUpperCase(l);
                case 5:
                    return getString(R.string.title_terms_and_conditions).toUpperCase(l);
            }
            return null;
        }
        
        /**
         * Returns the tab icon for each page in the same order as getPageTitle. Positions outside
         * 0 to 5 return null, and a non-bitmap drawable resource would fail the cast with
         * ClassCastException.
         */
        public BitmapDrawable getPageIcon(int position) {
            switch (position) {
            case 0:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_news);
            case 1:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_schedule);
            case 2:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_shop);
            case 3:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_location);
            case 4:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_parking);
            case 5:
                return (BitmapDrawable) getResources().getDrawable(R.drawable.ic_info);
            }
            return null;
        }
    }

    // Only logs. The Uri passed in is not read.
    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d(TAG, "onFragmentInteraction()");
        
    }
    
    // Runs on every resume, not only the first launch, so each return to the activity reposts the
    // launch call and refetches all section feeds.
    @Override
    public void onResume() {
        super.onResume();
        
        Log.d(TAG, "onResume()");  
         
        // Set Device ID
        ParseJSONAdvertising.getInstance().setDeviceID(this);
        
        Log.d(TAG, "deviceID: " + ParseJSONAdvertising.getInstance().getDeviceID());
        
        // Post to Reporting API
        ReportingAPI reportingAPI = new ReportingAPI();
        // Passes the device ID stored above to ReportingAPI.postAppLaunch, using a new
        // ReportingAPI each time.
        reportingAPI.postAppLaunch(ParseJSONAdvertising.getInstance().getDeviceID());
        
        // Query Advertising JSON
        Log.d(TAG, "new ParseJSONAdvertising.getAdvertising().execute();");
        // Starts the nested getAdvertising task of ParseJSONAdvertising. Nothing here waits for
        // its result.
        new ParseJSONAdvertising.getAdvertising().execute();
        
        Log.d(TAG, "ParseJSONAdvertising.getInstance().getAdvertising();");
        // The value returned by this call is not used here.
        ParseJSONAdvertising.getInstance().getAdvertising();
        
        Log.d(TAG, "new progressDialogAdvertisingJSON().execute()");
        // Starts the background refresh of the News, News Article, News Gallery, What's On and
        // Shop singletons.
        new progressDialogAdvertisingJSON().execute();          
    }

    public void setURL(String url, Integer containerViewId) {
        Bundle arguments = new Bundle();
        String backStackName = url;
        Fragment fragment = WebViewFragment.newInstance(url);
        arguments.putString("paramURL", url);
        fragment.setArguments(arguments);
        
        FragmentManager frgManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after onSaveInstanceState, but
        // the change is not kept if the activity is later recreated from saved state.
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    // Same as setURL, but uses WebViewShareFragment for the page.
    public void setShareURL(String url, Integer containerViewId) {
        Bundle arguments = new Bundle();
        String backStackName = url;
        Fragment fragment = WebViewShareFragment.newInstance(url);
        arguments.putString("paramURL", url);
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    // Opens a gallery entry in the given container. The back-stack name is the container ID as
    // text, for example 2131230720 becomes "2131230720", and no fragment tag is set, so this
    // fragment is not tracked for later removal.
    public void setNewsGalleryEntryFragment(Integer containerViewId, String paramNid, String paramTitle, String paramDisplayDate, String paramImageURL) {
        Log.d(TAG, "setNewsGalleryEntryFragment");
        Bundle arguments = new Bundle();
        String backStackName = String.valueOf(containerViewId);
        Fragment fragment = NewsGalleryEntryFragment.newInstance(containerViewId, paramNid, paramTitle, paramDisplayDate, paramImageURL);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramNid", paramNid);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramDisplayDate", paramDisplayDate);
        arguments.putString("paramImageURL", paramImageURL);

        // Replaces any arguments newInstance attached, so the fragment sees exactly the keys put
        // above, including paramParentId, the container it was placed in.
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }
    
    // Opens a news article entry with the same back-stack naming as setNewsGalleryEntryFragment:
    // the container ID as text, and no tag.
    public void setNewsArticleEntryFragment(Integer containerViewId, String paramTitle, String paramBody, String paramImageURL, String paramThumbnailURL, String paramDisplayDate) {
        Log.d(TAG, "setNewsArticleEntryFragment");
        Bundle arguments = new Bundle();
        String backStackName = String.valueOf(containerViewId);
        Fragment fragment = NewsArticleEntryFragment.newInstance(containerViewId, paramTitle, paramBody, paramImageURL, paramThumbnailURL, paramDisplayDate);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramBody", paramBody);
        arguments.putString("paramImageURL", paramImageURL);
        arguments.putString("paramThumbnailURL", paramThumbnailURL);
        arguments.putString("paramDisplayDate", paramDisplayDate);

        // The keys above become the fragment's arguments in place of any that newInstance set.
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }
    
    // Opens a What's On event entry in the given container. The back-stack name is the container
    // ID as text, and no tag is recorded.
    public void setEventEntryFragment(Integer containerViewId, String paramTitle, String paramTicketURL, String paramImageURL, String paramThumbnailURL, String paramBody, String paramDate) {
        Log.d(TAG, "setEventEntryFragment");
        Bundle arguments = new Bundle();
        String backStackName = String.valueOf(containerViewId);
        Fragment fragment = WhatsOnEntryFragment.newInstance(containerViewId, paramTitle, paramTicketURL, paramImageURL, paramThumbnailURL, paramBody, paramDate);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramTicketURL", paramTicketURL);
        arguments.putString("paramImageURL", paramImageURL);
        arguments.putString("paramThumbnailURL", paramThumbnailURL);
        arguments.putString("paramBody", paramBody);
        arguments.putString("paramDate", paramDate);

        // This Bundle, with the ticket URL and date keys, replaces the arguments newInstance
        // attached.
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }
    
    // First removes every News info, gallery or conversation fragment recorded in
    // NewsInfoSingleton, then adds the new info fragment. The fragment is tagged with paramNid and
    // the tag is recorded, so the next info, conversation or conversation-item call removes it.
    public void setNewsInfoFragment(Integer containerViewId, String paramNid, String paramTitle, String paramBody,
            String paramImageURL, String paramThumbnailURL, String paramSearchTags, String paramDisplayDate,
            String paramGalleryThumbnailURLs, String paramGalleryImageURLs) {
        Log.d(TAG, "setNewsInfoFragment");
        
        destroyNewsInfoFragments();
        
        Bundle arguments = new Bundle();
        // String.valueOf turns a null paramNid into the text "null", which then serves as both tag
        // and back-stack name.
        String backStackName = String.valueOf(paramNid);
        Fragment fragment = NewsInfoFragment.newInstance(containerViewId, paramNid, paramTitle, paramBody,
                paramImageURL, paramThumbnailURL, paramSearchTags, paramDisplayDate,
                paramGalleryThumbnailURLs, paramGalleryImageURLs);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramNid", paramNid);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramBody", paramBody);
        arguments.putString("paramImageURL", paramImageURL);
        arguments.putString("paramThumbnailURL", paramThumbnailURL);
        arguments.putString("paramSearchTags", paramSearchTags);
        arguments.putString("paramDisplayDate", paramDisplayDate);
        arguments.putString("paramGalleryThumbnailURLs", paramGalleryThumbnailURLs);
        arguments.putString("paramGalleryImageURLs", paramGalleryImageURLs);

        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        // The same string serves as fragment tag and back-stack name. findFragmentByTag in
        // destroyNewsInfoFragments relies on the tag.
        frgManager.beginTransaction().replace(containerViewId,
                fragment, backStackName).addToBackStack(backStackName).commitAllowingStateLoss();
        
        // Records the tag only after the commit is scheduled. Two calls with the same nid add the
        // same tag twice, and the removal loop handles both.
        NewsInfoSingleton.getInstance().appendFragmentTag(backStackName);
    }
    
    // Unlike the info and conversation variants, this does not call destroyNewsInfoFragments
    // first. Earlier recorded fragments stay in place, and this fragment's tag is added to the
    // same list.
    public void setNewsGalleryFragment(Integer containerViewId, String paramNid, String paramTitle, String paramBody,
            String paramImageURL, String paramThumbnailURL, String paramSearchTags, String paramDisplayDate,
            String paramGalleryThumbnailURLs, String paramGalleryImageURLs) {
        Log.d(TAG, "setNewsGalleryFragment");
        
        Bundle arguments = new Bundle();
        String backStackName = String.valueOf(paramNid);
        Fragment fragment = NewsInfoGalleryFragment.newInstance(containerViewId, paramNid, paramTitle, paramBody,
                paramImageURL, paramThumbnailURL, paramSearchTags, paramDisplayDate,
                paramGalleryThumbnailURLs, paramGalleryImageURLs);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramNid", paramNid);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramBody", paramBody);
        arguments.putString("paramImageURL", paramImageURL);
        arguments.putString("paramThumbnailURL", paramThumbnailURL);
        arguments.putString("paramSearchTags", paramSearchTags);
        arguments.putString("paramDisplayDate", paramDisplayDate);
        arguments.putString("paramGalleryThumbnailURLs", paramGalleryThumbnailURLs);
        arguments.putString("paramGalleryImageURLs", paramGalleryImageURLs);

        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        // Tagged with paramNid, like the info fragment, so a later destroyNewsInfoFragments call
        // finds and removes it.
        frgManager.beginTransaction().replace(containerViewId,
                fragment, backStackName).addToBackStack(backStackName).commitAllowingStateLoss();
        
        NewsInfoSingleton.getInstance().appendFragmentTag(backStackName);
    }
    
    // Removes the recorded News info fragments first, then shows the conversation fragment tagged
    // with paramNid and records that tag.
    public void setNewsConversationFragment(Integer containerViewId, String paramNid, String paramTitle, String paramBody,
            String paramImageURL, String paramThumbnailURL, String paramSearchTags, String paramDisplayDate,
            String paramGalleryThumbnailURLs, String paramGalleryImageURLs) {
        Log.d(TAG, "setNewsConversationFragment");
        
        destroyNewsInfoFragments();
        
        Bundle arguments = new Bundle();
        String backStackName = String.valueOf(paramNid);
        Fragment fragment = NewsConversationFragment.newInstance(containerViewId, paramNid, paramTitle, paramBody,
                paramImageURL, paramThumbnailURL, paramSearchTags, paramDisplayDate,
                paramGalleryThumbnailURLs, paramGalleryImageURLs);

        arguments.putInt("paramParentId", containerViewId);
        arguments.putString("paramNid", paramNid);
        arguments.putString("paramTitle", paramTitle);
        arguments.putString("paramBody", paramBody);
        arguments.putString("paramImageURL", paramImageURL);
        arguments.putString("paramThumbnailURL", paramThumbnailURL);
        arguments.putString("paramSearchTags", paramSearchTags);
        arguments.putString("paramDisplayDate", paramDisplayDate);
        arguments.putString("paramGalleryThumbnailURLs", paramGalleryThumbnailURLs);
        arguments.putString("paramGalleryImageURLs", paramGalleryImageURLs);

        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment, backStackName).addToBackStack(backStackName).commitAllowingStateLoss();
        
        // Recording the tag lets the next info, conversation or conversation-item call remove this
        // fragment.
        NewsInfoSingleton.getInstance().appendFragmentTag(backStackName);
    }
    
    // Same steps as setURL. The advertisement URL is shown in a WebViewFragment and also serves as
    // the back-stack name.
    public void setAdvertisement(String url, Integer containerViewId) {
        Bundle arguments = new Bundle();
        String backStackName = url;
        Fragment fragment = WebViewFragment.newInstance(url);
        arguments.putString("paramURL", url);
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }
    
    // Only paramLinkURL is used. It becomes the WebViewFragment's URL and the back-stack name, and
    // every other advertisement parameter is accepted but not passed on.
    public void setAdvertisementFragment(Integer containerViewId, String paramSourceId, String paramURL,
            String paramOrder, String paramName, String paramEmbargo, String paramExpiry, String paramLinkURL,
            String paramResolutionX, String paramResolutionY, String paramTags) {
        Log.d(TAG, "setAdvertisementFragment");
        Bundle arguments = new Bundle();
        String backStackName = paramLinkURL;
        Fragment fragment = WebViewFragment.newInstance(paramLinkURL);
        arguments.putString("paramURL", paramLinkURL);
        fragment.setArguments(arguments);

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(containerViewId,
                fragment).addToBackStack(backStackName).commitAllowingStateLoss();
    }
    
// Clears the recorded News info fragments, then shows a single conversation item. The item's
// paramIdStr becomes the back-stack name but no tag is set, so this fragment is not recorded for
// later removal.
public void setNewsConversationItemFragment(Integer containerViewId, String paramCreatedAt, String paramIdStr, String paramText, String paramUserProfileImageURL,
        String paramUserName, String paramUserScreenName, String paramMediaURL) {
    Log.d(TAG, "setNewsConversationItemFragment");
    
    destroyNewsInfoFragments();
    
    Bundle arguments = new Bundle();
    String backStackName = paramIdStr;
    Fragment fragment = NewsConversationListItemFragment.newInstance(containerViewId, paramCreatedAt, paramIdStr, paramText, paramUserProfileImageURL,
            paramUserName, paramUserScreenName, paramMediaURL);

    arguments.putInt("paramParentId", containerViewId);
    arguments.putString("paramCreatedAt", paramCreatedAt);
    arguments.putString("paramIdStr", paramIdStr);
    arguments.putString("paramText", paramText);
    arguments.putString("paramUserProfileImageURL", paramUserProfileImageURL);
    arguments.putString("paramUserName", paramUserName);
    arguments.putString("paramUserScreenName", paramUserScreenName);
    arguments.putString("paramMediaURL", paramMediaURL);

    // The Bundle built above, including the parent container ID, replaces the arguments
    // newInstance attached.
    fragment.setArguments(arguments);

    FragmentManager frgManager = getSupportFragmentManager();
    frgManager.beginTransaction().replace(containerViewId,
            fragment).addToBackStack(backStackName).commitAllowingStateLoss();
}
    
    // Removes every fragment whose tag NewsInfoSingleton recorded, skips tags no longer in the
    // manager, and always empties the list afterwards. Removals are scheduled commits, so they run
    // after the caller's own replace transaction is queued.
    private void destroyNewsInfoFragments() {
        // Destroy previous fragments
        for (String key : NewsInfoSingleton.getInstance().getFragmentTags()) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(key);
            Log.d(TAG, "Removing: " + key);
            
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
                Log.d(TAG, "Removed: " + key);
                oldFragment.onDestroy();
            }
        }
        NewsInfoSingleton.getInstance().resetFragmentTags();
    }
    
    // Fetches the five section feeds one after another on the background thread. Each parsed
    // element list is stored in its singleton, then each entry's ImageURL is loaded with
    // loadImageSync, so doInBackground returns only after every image load has finished or failed.
    private class progressDialogSync extends AsyncTask<String, Void, Boolean> {
        
        /**
         * Created with the activity as context. onPostExecute dismisses it only if it is showing.
         */
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        
        @Override
        protected void onPreExecute() { 
        }
        
        @Override
        protected Boolean doInBackground(final String... args) {
            
            // News
            String URL = getResources().getString(R.string.url_data) + NewsSingleton.getInstance().getQuery();
            // A new parser is made for each section and stored in the shared static field.
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsSingleton.getInstance().setData");
            // Stores the parsed elements in NewsSingleton. Readers of NewsSingleton see the new
            // list from this point, before any image is cached.
            NewsSingleton.getInstance().setData(parseXML.getElements());
            // An exception while caching images is logged and ends caching for this section only;
            // the later sections still load.
            try {
                // Cache images
                if (NewsSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsSingleton.getInstance().getData().size(); i++) {
                        
                        // Each element is a map read by the key "ImageURL". A missing key gives
                        // null, which is passed to the loader as it is.
                        String cacheURL = NewsSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug

                        // Blocks this background thread until the image is loaded, so the sections
                        // are cached strictly one after another.
                        ImageLoader.getInstance().loadImageSync(cacheURL);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsSingleton: " + e.toString());
            }
        
            // News Article
            URL = getResources().getString(R.string.url_data) + NewsArticleSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsArticleSingleton.getInstance().setData");
            // The parsed elements replace NewsArticleSingleton's data.
            NewsArticleSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (NewsArticleSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsArticleSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = NewsArticleSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImageSync(cacheURL);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsArticleSingleton: " + e.toString());
            }
            
            // News Gallery
            URL = getResources().getString(R.string.url_data) + NewsGallerySingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsGallerySingleton.getInstance().setData");
            // The parsed elements replace NewsGallerySingleton's data.
            NewsGallerySingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (NewsGallerySingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsGallerySingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = NewsGallerySingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImageSync(cacheURL);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsGallerySingleton: " + e.toString());
            }
            
            // What's On
            URL = getResources().getString(R.string.url_data) + WhatsOnSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "WhatsOnSingleton.getInstance().setData");
            // The parsed elements replace WhatsOnSingleton's data.
            WhatsOnSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (WhatsOnSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < WhatsOnSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = WhatsOnSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImageSync(cacheURL);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "WhatsOnSingleton: " + e.toString());
            }
            
            // Shop
            URL = getResources().getString(R.string.url_data) + ShopSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "ShopSingleton.getInstance().setData");
            // The parsed elements replace ShopSingleton's data.
            ShopSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (ShopSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < ShopSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = ShopSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImageSync(cacheURL);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ShopSingleton: " + e.toString());
            }
            
            ParseJSONAdvertising.getInstance();
            // The result is true when ParseJSONAdvertising.getAdvertising() returns null and false
            // otherwise. onPostExecute does not read it.
            if (ParseJSONAdvertising.getAdvertising() == null) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Runs on the main thread after doInBackground. It only dismisses the dialog when it is
         * showing.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d(TAG, "progressDialogSync.onPostExecute");
            
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        
    }
    
    // Same five-feed refresh as progressDialogSync, and the task onResume starts. Images are
    // requested with the asynchronous loadImage, which queues each download and returns at once,
    // so doInBackground finishes without waiting for images to arrive.
    private class progressDialogAdvertisingJSON extends AsyncTask<String, Void, Boolean> {
        
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        
        @Override
        protected void onPreExecute() { 
        }
        
        @Override
        protected Boolean doInBackground(final String... args) {
            
            // News
            String URL = getResources().getString(R.string.url_data) + NewsSingleton.getInstance().getQuery();
            // The News parser replaces whatever parser the shared static field held before.
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            // Logs the parser's fetchSuccess flag for the News feed only. The other sections do
            // not log it.
            Log.d(TAG, "parseXML.fetchSuccess: " + parseXML.fetchSuccess);
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsSingleton.getInstance().setData");
            // Stores the parsed elements in NewsSingleton, replacing its data.
            NewsSingleton.getInstance().setData(parseXML.getElements());
            // An exception here is logged and skips the rest of the News images; the later feeds
            // still run.
            try {
                // Cache images
                if (NewsSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = NewsSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug

                        // Queues the load with no per-image listener and returns without waiting
                        // for the image.
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsSingleton: " + e.toString());
            }
        
            // News Article
            URL = getResources().getString(R.string.url_data) + NewsArticleSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsArticleSingleton.getInstance().setData");
            // The parsed elements replace NewsArticleSingleton's data.
            NewsArticleSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (NewsArticleSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsArticleSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = NewsArticleSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsArticleSingleton: " + e.toString());
            }
            
            // News Gallery
            URL = getResources().getString(R.string.url_data) + NewsGallerySingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "NewsGallerySingleton.getInstance().setData");
            // The parsed elements replace NewsGallerySingleton's data.
            NewsGallerySingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (NewsGallerySingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < NewsGallerySingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = NewsGallerySingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "NewsGallerySingleton: " + e.toString());
            }
            
            // What's On
            URL = getResources().getString(R.string.url_data) + WhatsOnSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML(); 
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "WhatsOnSingleton.getInstance().setData");
            // The parsed elements replace WhatsOnSingleton's data.
            WhatsOnSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (WhatsOnSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < WhatsOnSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = WhatsOnSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "WhatsOnSingleton: " + e.toString());
            }
            
            // Shop
            URL = getResources().getString(R.string.url_data) + ShopSingleton.getInstance().getQuery();
            parseXML = new ParseXML(URL, null);
            Log.d(TAG, "parseXML.fetchXML();");
            parseXML.fetchXML();
            Log.d(TAG, "while(parseXML.parsingComplete);");
            while(parseXML.parsingComplete);
            
            // Set the contents of the XML document
            Log.d(TAG, "ShopSingleton.getInstance().setData");
            // The parsed elements replace ShopSingleton's data.
            ShopSingleton.getInstance().setData(parseXML.getElements());
            try {
                // Cache images
                if (ShopSingleton.getInstance().getData().size() > 0) {
                    for (int i = 0; i < ShopSingleton.getInstance().getData().size(); i++) {
                        
                        String cacheURL = ShopSingleton.getInstance().getData().get(i).get("ImageURL");
                        Log.d(TAG, "cacheURL: " + cacheURL); // Debug
                        
                        ImageLoader.getInstance().loadImage(cacheURL, null);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ShopSingleton: " + e.toString());
            }
            
            ParseJSONAdvertising.getInstance();
            // Returns true when ParseJSONAdvertising.getAdvertising() is null. The flag reaches
            // onPostExecute, which does not read it.
            if (ParseJSONAdvertising.getAdvertising() == null) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Logs the lazyLoadImages flag, then dismisses the dialog only if it is showing.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d(TAG, "progressDialogAdvertisingJSON.onPostExecute");
            Log.d(TAG, "Lazy loading of images: " + String.valueOf(lazyLoadImages));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        
    }

}
