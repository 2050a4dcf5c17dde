/*
 * Builds a scrolling list of event cards from the rows held in WhatsOnSingleton, starting with the
 * highest row index, and places an advertisement card before every fifth entry. If no advert was
 * placed in the loop, one more is attempted after the last entry. Each card is an empty
 * FrameLayout with its own id, filled by a child fragment added under a tag that is recorded in
 * the singleton. A pull-to-refresh runs refreshData, which downloads and parses the feed off the
 * main thread and stores the new rows in the singleton. It then removes every recorded child
 * fragment and swaps in a new WhatsOnFragment, which rebuilds the list. The view references and
 * the listener are static, so they refer to whichever instance ran last.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallanix.edenpark.data.ParseJSONAdvertising;
import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.ReportingAPI;
import com.zallanix.edenpark.data.WhatsOnSingleton;

public class WhatsOnFragment extends Fragment {
	private final static String TAG = WhatsOnFragment.class.getSimpleName();
	/**
	 * Read once at class load and used to choose between older and newer platform APIs for view
	 * ids and backgrounds.
	 */
	private static int sdk = android.os.Build.VERSION.SDK_INT;

	/**
	 * Static, so each onCreateView overwrites it, and refreshData stops the spinner of the most
	 * recently built view.
	 */
	private static SwipeRefreshLayout swipeLayout;
	private static ParseXML parseXML;
	private static OnFragmentInteractionListener mListener;
	
	private static LinearLayout ll;
	
	public WhatsOnFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_whatson, container, false);
        
        //Initialise SwipeRefreshLayout for refreshing data feed
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		// Each pull starts a new refreshData task, and the spinner stays visible until its
		// onPostExecute clears it.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new refreshData().execute();
			}
		});
 
		try {
			// Checks for a first row. An empty list throws IndexOutOfBoundsException and any other
			// failure, such as a null list, is caught too; either way the layout is returned with
			// no cards, only the refresh gesture.
			WhatsOnSingleton.getInstance().getData().get(0);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, " XML Failed to download: " + e.toString());
			return v;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return v;
		}
		
		// entryCounter counts entries placed so far and adCounter counts adverts actually placed;
		// adIndex is the number given to the next advert.
		Integer entryCounter = 0;
		Integer adCounter = 0;
		int adIndex = 0;
		
		ll = (LinearLayout) v.findViewById(R.id.containerLayoutWhatsOn);
		   
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
		   
		// Ten density-independent pixels in real pixels, e.g. 20 px at density 2.0 or 15 px at
		// 1.5, used as left, top and right margin with no bottom margin.
		int px = Math.round(10 * getResources().getDisplayMetrics().density);
		params.setMargins(px, px, px, 0);

		// Iterate through data feed and generate list items
        for (int i = WhatsOnSingleton.getInstance().getData().size() - 1; i >= 0; i--) {
			// Rows are walked from the last index down to 0, and an advert goes before the fifth,
			// tenth, fifteenth entry and so on, since at entryCounter 4, (4+1)%5 is 0. With seven
			// rows that gives entries i=6..3, an advert, then i=2..0.
			if((entryCounter + 1) % 5 == 0) {
				// Advert numbers start above the row count: with 12 rows the first is 13 and the
				// second 14. On older platforms their ids (number + 10000) therefore never meet
				// entry ids (i + 10000, at most 10011). adCounter only rises when an advert came
				// back, so a missing advert's number is reused by the next one.
				adIndex = (WhatsOnSingleton.getInstance().getData().size() + adCounter + 1);
				FrameLayout fl = generateAdvertisement(v, savedInstanceState, adIndex);
				if(fl != null) {
					ll.addView(fl);
					WhatsOnSingleton.getInstance().appendFragmentTag("advert" + adIndex);
					adCounter++;					
				}
			}
			
			   // Container whose id is the target of the child fragment transaction;
			   // View.generateViewId exists only from API 17, so older devices derive the id from
			   // the row index.
			   FrameLayout fl = new FrameLayout(WhatsOnFragment.this.getActivity().getBaseContext());
			   if(sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				   fl.setId(i+10000);
			   } else {
				   fl.setId(View.generateViewId());
			   }

			   // Child fragments are added only on a fresh creation; when state is being restored
			   // the empty container is still added to the list.
			   if (savedInstanceState == null) {		   
				   WhatsOnListItemFragment eventItem = WhatsOnListItemFragment.newInstance(
						   R.id.frameLayoutWhatsOn, 
						   WhatsOnSingleton.getInstance().getData().get(i).get("Title"),
						   WhatsOnSingleton.getInstance().getData().get(i).get("TicketURL"),
						   WhatsOnSingleton.getInstance().getData().get(i).get("ImageURL"),
						   WhatsOnSingleton.getInstance().getData().get(i).get("ThumbnailURL"),
						   WhatsOnSingleton.getInstance().getData().get(i).get("Body"),
						   WhatsOnSingleton.getInstance().getData().get(i).get("Date"));
					
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// The same tag is recorded in the singleton so refreshData can find and remove
					// this fragment later.
					ft.add(fl.getId(), eventItem, "event"+i).commit();
					
					WhatsOnSingleton.getInstance().appendFragmentTag("event"+i);
		        }
		   
		   	fl.setLayoutParams(params);
		   	
			ll.addView(fl);

			entryCounter++;
        }

		// With fewer than five rows the in-loop advert is never reached, so one is attempted after
		// the last entry; this also retries when every in-loop attempt got no advert.
		if (adCounter < 1) {
			adIndex = (WhatsOnSingleton.getInstance().getData().size() + adCounter + 1);
			FrameLayout fl = generateAdvertisement(v, savedInstanceState, adIndex);
			if (fl != null) {
				ll.addView(fl);
				WhatsOnSingleton.getInstance().appendFragmentTag("advert" + adIndex);
				adCounter++;
			}
		}

		// Light-grey strip with 10 dp bottom padding closing the list under the last card;
		// setBackground needs API 16, so older devices use setBackgroundDrawable.
		LinearLayout space = new LinearLayout(getActivity());
		space.setOrientation(LinearLayout.VERTICAL);
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			space.setBackgroundDrawable(getResources().getDrawable(R.color.stadium_light_grey));									
		} else {
			space.setBackground(getResources().getDrawable(R.color.stadium_light_grey));									
		}
		px = Math.round(10 * getResources().getDisplayMetrics().density);
		space.setPadding(0, 0, 0, px);
		
		ll.addView(space);
		
		return v;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public FrameLayout generateAdvertisement(View v, Bundle savedInstanceState, Integer indexId) {
		// Stays null when no advertisement is available, and callers then add no view and do not
		// count an advert.
		FrameLayout fl = null;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
			   
		int px = Math.round(10 * getResources().getDisplayMetrics().density);
		params.setMargins(px, px, px, 0);

		ParseJSONAdvertising.objectAdvertisement advertisement = ParseJSONAdvertising.getNextAdvertisement();
		
		if(advertisement != null) {
			ReportingAPI reportingAPI = new ReportingAPI();
			// The impression is posted only when the advert's fragment is added below.
			if (savedInstanceState == null) {
				reportingAPI.postAdvertisingImpression(ParseJSONAdvertising.getInstance().getDeviceID(), advertisement.source_id.toString());
			}

			fl = new FrameLayout(WhatsOnFragment.this.getActivity().getBaseContext());
			
		   if(sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			   // Same id scheme as entries; indexId is above the row count, so this id stays clear
			   // of entry ids.
			   fl.setId(indexId + 10000);
		   } else {
			   fl.setId(View.generateViewId());
		   }

			   if (savedInstanceState == null) {
				   AdvertisementFragment advertisementFragment = AdvertisementFragment.newInstance(
						   R.id.frameLayoutWhatsOn, 
						   advertisement.source_id.toString(),
						   advertisement.url,
						   advertisement.order.toString(),
						   advertisement.name,
						   advertisement.embargo,
						   advertisement.expiry,
						   advertisement.link_url,
						   advertisement.resolution_x,
						   advertisement.resolution_y,
						   advertisement.tags);
					
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// This tag matches the one the caller appends to the singleton's tag list
					// after a non-null return.
					ft.add(fl.getId(), advertisementFragment, "advert"+indexId).commit();
					fl.setLayoutParams(params);
			}
		} else {
			Log.e(TAG,"Advertisement was null");
		}
		return fl;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement the listener, otherwise attaching fails at once
			// with a ClassCastException naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the static field no longer refers to the detached activity.
		mListener = null;
	}
	
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	
	/**
	 * Class used to pull XML data from web server in background thread
	 */
	private class refreshData extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
	                android.R.color.holo_green_light, 
	                android.R.color.holo_orange_light, 
	                android.R.color.holo_red_light);
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			
			// Build URL string for accessing data feed
			String URL = getResources().getString(R.string.url_data) + WhatsOnSingleton.getInstance().getQuery();
			
			// The feed URL is the base URL string resource followed by the query held in the
			// singleton.
			parseXML = new ParseXML(URL, null);
			Log.d(TAG, "parseXML.fetchXML();");
			parseXML.fetchXML();
			Log.d(TAG, "while(parseXML.parsingComplete);");
			// Spins on this background thread while parseXML.parsingComplete stays true; the
			// elements are read only after it turns false.
			while (parseXML.parsingComplete) {/* Do nothing */}
					
			Log.d(TAG, "WhatsOnSingleton.getInstance().setData");
			// The new rows replace the singleton's data before onPostExecute rebuilds the list,
			// and true is returned regardless of what the download gave.
			WhatsOnSingleton.getInstance().setData(parseXML.getElements());		
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// A fragment that has left its activity has no fragment manager to reload with
			if (getActivity() == null) return;
			swipeLayout.setRefreshing(false);
			Log.d(TAG, "Reloading What's On Fragment");
			
			// Each child fragment recorded while building the list is removed by tag; tags with no
			// live fragment are skipped.
			for(String key : WhatsOnSingleton.getInstance().getFragmentTags()) {
				Fragment fragment = getFragmentManager().findFragmentByTag(key);
				Log.d(TAG, "Removing: " + key);

				if(fragment != null) {
  					getFragmentManager().beginTransaction().remove(fragment).commit();	
  					Log.d(TAG, "Removed: " + key);
  				}					
			}
			
			// Emptied so the rebuilt fragment records only its own children.
			WhatsOnSingleton.getInstance().resetFragmentTags();
			
			// Reload this fragment with the refreshed data
			FragmentManager frgManager = getFragmentManager();
			// The new fragment starts with no saved state, so its onCreateView adds fresh child
			// fragments for the refreshed rows; the replace is pushed onto the back stack under
			// "events".
			frgManager.beginTransaction().replace(R.id.frameLayoutWhatsOn, new WhatsOnFragment()).addToBackStack("events").commit();
		}
	}
	
}
