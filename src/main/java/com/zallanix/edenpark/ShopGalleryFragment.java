/*
 * Shows the shop entries held in ShopSingleton as a grid of image-and-label cells, and reloads
 * them when the user pulls down. onCreateView copies each entry's "ThumbnailURL", "Title" and
 * "LinkURL" values into three static lists that sit side by side, and the inner adapter reads them
 * by position. Clicking a cell passes that entry's link and the gallery frame id to the host
 * activity, through the listener set in onAttach. The refresh task fetches and parses the XML on a
 * background thread and stores the result in ShopSingleton. Back on the main thread, it removes
 * the fragments whose tags ShopSingleton records and swaps in a fresh instance of this fragment,
 * which rebuilds the lists. The grid, options, lists and refresh layout are static, so each new
 * instance overwrites the values left by the previous one.
 */
package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallanix.edenpark.data.ParseXML;
import com.zallanix.edenpark.data.ShopSingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShopGalleryFragment extends Fragment {
	
	private static final String TAG = ShopGalleryFragment.class.getSimpleName();
	
	/**
	 * Holds the host activity only between onAttach and onDetach; the cell click handlers call it.
	 */
	private OnReplaceFragmentWithWebViewListener mListener;
	private static ParseXML parseXML;
	
	/**
	 * Assigned only when the shop data has a first entry; applyScrollListener checks it for null
	 * before use.
	 */
	protected static AbsListView listView;

    /**
     * Passed to PauseOnScrollListener: image loading keeps running during an ordinary scroll but
     * pauses during a fling.
     */
    protected static boolean pauseOnScroll = false;
    protected static boolean pauseOnFling = true;
	
    /**
     * Built in each onCreate and shared by every cell's image load.
     */
    private static DisplayImageOptions options;
	
	// List Adapter Data
	private static ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * These lists stay side by side: index i of each comes from data entry i, and the adapter's
	 * count is the size of imageUrls.
	 */
	private static ArrayList<String> imageText = new ArrayList<String>();
	private static ArrayList<String> imageLinks = new ArrayList<String>();
	
	// SDK version
    private static int sdk = Build.VERSION.SDK_INT;

    /**
     * Shared with the refresh task, which recolours the spinner before fetching and stops it after
     * reloading.
     */
    private static SwipeRefreshLayout swipeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		
        // Converts 4 dp to pixels, rounded: a density of 2.0 gives 8 px and 1.5 gives 6 px.
        final int cornerRadius = Math.round(4 * getResources().getDisplayMetrics().density);
        
 		options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(cornerRadius))
        .build();
	}
		
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop_gallery, container, false);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh()");
				// Each pull starts its own task, which ends by replacing this fragment.
				new refreshData().execute();
			}
		});
		
		// Probes the first entry so that empty or unreadable data ends setup early; the layout is
		// then returned with no adapter, and listView is left unassigned.
		try {
			// Reading the first entry to check for failed XML... catching errors...
			ShopSingleton.getInstance().getData().get(0);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG," XML Failed to download: " + e.toString());	
			return v;
		} catch(Exception e) {
			Log.e(TAG, e.toString());	
			return v;
		}

		// Initialize the initial startup values 
		imageUrls = new ArrayList<String>();
		imageText = new ArrayList<String>();
		imageLinks = new ArrayList<String>();

		// Build the GridView data structures
		for(int i=0; i<ShopSingleton.getInstance().getData().size(); i++) {
			// Adds one element to each list per entry, so all three share the same indices; for
			// example, entry 3's title sits at imageText index 3 and its link at imageLinks index
			// 3.
			imageUrls.add( ShopSingleton.getInstance().getData().get(i).get("ThumbnailURL") );
			imageText.add( ShopSingleton.getInstance().getData().get(i).get("Title") );
			imageLinks.add( ShopSingleton.getInstance().getData().get(i).get("LinkURL") );
		}
		
		// Grid of shop items
		listView = (GridView) v.findViewById(R.id.gridViewShopGallery);
		ImageAdapter shopListViewAdapter = new ImageAdapter();
		// The adapter reads the static lists on every call, so it sees the lists just rebuilt
		// above.
		listView.setAdapter(shopListViewAdapter);				
		
		return v;
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails fast with a message naming the activity if it does not implement the listener
			// interface.
			mListener = (OnReplaceFragmentWithWebViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnReplaceFragmentWithWebViewListener");
		}
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field on detach stops it from holding the detached activity.
        mListener = null;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Installed on every resume, so the listener is in place each time the grid comes back to
    	// the screen.
    	applyScrollListener();
    }
    
    private void applyScrollListener() {
    	// The grid is not set up when the shop data failed to load
    	if (listView != null) {
    		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
    	}
    }
    
    /**
	 * Triggered by the SwipeRefreshLayout pull-down gesture: fetches the shop XML again,
	 * stores it in the ShopSingleton and reloads this fragment.
	 */
    private class refreshData extends AsyncTask<String,Void,Boolean> {
    	
    	@Override
    	protected void onPreExecute() {
    		// Sets the four colours that the refresh spinner cycles through while the fetch runs.
    		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
	    			android.R.color.holo_green_light, 
	    	        android.R.color.holo_orange_light, 
	    	        android.R.color.holo_red_light);
    	}
    	
    	@Override
        protected Boolean doInBackground(final String... args) {        	
    		// The request URL is the url_data string resource followed by the query held in
    		// ShopSingleton.
    		String URL;

    		// ParseXML parses XML based on the URL passed to it...
    		URL = getResources().getString(R.string.url_data) + ShopSingleton.getInstance().getQuery();

    		parseXML = new ParseXML(URL, null);
			Log.d(TAG, "parseXML.fetchXML();");
    		parseXML.fetchXML();

    		// Busy-wait on the parsingComplete flag of ParseXML
			Log.d(TAG, "while(parseXML.parsingComplete);");
    		while(parseXML.parsingComplete);
    		
    		// Set the parsed data inside the Singleton...
    		Log.d(TAG, "ShopSingleton.getInstance().setData");
    		// Replaces the shared shop data; the new fragment created in onPostExecute builds its
    		// grid from this.
    		ShopSingleton.getInstance().setData(parseXML.getElements());
    		
    		// Returns true in every case, and onPostExecute does not read the value.
    		return true;
        }

    	@Override
        protected void onPostExecute(final Boolean success) {
	    	// A fragment that has left its activity has no fragment manager to reload with
	    	if (getActivity() == null) return;
	    	// Stops the spinner before the fragments are swapped.
	    	swipeLayout.setRefreshing(false);

			Log.d(TAG, "Reloading Shop Fragment");
    		Log.d(TAG, ShopSingleton.getInstance().getFragmentTags().toString());
			
	    	// Remove Fragments from Layout
	    	for (String val : ShopSingleton.getInstance().getFragmentTags()) {
	    		// Looks up each tag recorded in ShopSingleton and skips tags with no fragment;
	    		// each removal is committed as its own transaction.
	    		Fragment fragment = getFragmentManager().findFragmentByTag(val);
	    		Log.d(TAG, "Removing: " + val);
	    	    if (fragment != null) {
	    	        getFragmentManager().beginTransaction().remove(fragment).commit();	    	        
		    		Log.d(TAG, "Removed: " + val);
	    	    }    	    	
			}
	    	
	    	// Clears the recorded tags after removal so the next refresh does not look them up
	    	// again.
	    	ShopSingleton.getInstance().resetFragmentTags();
    		
    		FragmentManager frgManager = getFragmentManager();    		
    		// The new instance runs onCreateView again and refills the lists from the updated
    		// data; the transaction is added to the back stack under "shop".
    		frgManager.beginTransaction().replace(R.id.frameLayoutShopGallery, new ShopGalleryFragment()).addToBackStack("shop").commit();
        }
    }	
	
    /**
     * Caches one cell's views as the cell's tag. position is rewritten on every bind, so click
     * listeners created once per cell read the entry the cell currently shows.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        LinearLayout ll;
        LinearLayout dynamicLayout;
        ProgressBar progressBar;
        // Adapter position currently bound to this row
        int position;
    }
    
	/**
	 * Grid adapter for the shop items, one cell per entry in imageUrls (Shop XML).
	 * 
	 * Each cell shows an image above a text label; both open the item's link. The adapter
	 * uses the ViewHolder pattern to reuse cell views, and the Universal Image Loader library
	 * to load the images.
	 */
	public class ImageAdapter extends BaseAdapter {

    	/**
    	 * Taken from the activity at the moment the adapter is constructed.
    	 */
    	private LayoutInflater inflater = LayoutInflater.from(getActivity());

    	ImageAdapter() {
    	}

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflation, listeners and styling happen only for new cells; recycled cells skip
            // straight to the binding below.
            if (view == null) {
                view = inflater.inflate(R.layout.gallery_shop_grid_image, parent, false);
                holder = new ViewHolder();
                assert view != null;    	
                holder.imageView = (ImageView) view.findViewById(R.id.image);                
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setClickable(true);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				Log.d(TAG, "imageView onClick()");  
        				// Reads holder.position at click time rather than the captured position,
        				// because a recycled cell may now show a different entry.
        				mListener.setURL(imageLinks.get(holder.position),R.id.frameLayoutShopGallery);
        			}
                });
                
                // setBackground exists only from API 16; older devices use setBackgroundDrawable,
                // which is deprecated.
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_top));    	    	
    	    	} else {
                    holder.imageView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_top));    	    		
    	    	}

                // Convert DP to Pixel...  Calculate controls sizing...
                float scale = getResources().getDisplayMetrics().density;
                // Converts 1 dp to pixels with rounding: density 1.5 gives (int) 2.0 = 2, and
                // density 0.75 gives (int) 1.25 = 1.
                int dpAsPixels = (int) (1*scale + 0.5f);
                
                // No bottom padding, so the image sits directly on the label below it.
                holder.imageView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, 0);
                
                holder.textView = (TextView) view.findViewById(R.id.shopGridTextView);
		    	// Runs only when a cell is created, so recycled cells are not logged.
		    	Log.d(TAG, "imageText.get(" + position + "): " + imageText.get(position));
                int size = 14;
                holder.textView.setBackgroundColor( getResources().getColor(R.color.white)  );    
                holder.textView.setTextColor( getResources().getColor(R.color.stadium_red) );
                // The typeface is loaded from the app assets once for each new cell.
                Typeface font = Typeface.createFromAsset( getResources().getAssets(), "fonts/Helvetica_Condensed.ttf" );        			
                holder.textView.setTypeface(font,Typeface.BOLD);
                holder.textView.setTextSize(size);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL);

                holder.textView.setIncludeFontPadding(false);
                // Together with horizontal scrolling, this keeps the label on one line, cut off
                // with an ellipsis at the end.
                holder.textView.setEllipsize(TextUtils.TruncateAt.END);
                holder.textView.setHorizontallyScrolling(true);
                holder.textView.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				Log.d(TAG, "textView onClick()");  
        				mListener.setURL(imageLinks.get(holder.position),R.id.frameLayoutShopGallery);
        			}
                });

    	    	if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_bottom));    	    	
    	    	} else {
                    holder.textView.setBackground(getResources().getDrawable(R.drawable.shape_rounded_bottom));    	    		
    	    	}
                
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                // Stores the holder so that a recycled view can give it back in the else branch.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Binds the cell to this position before any click can read it.
            holder.position = position;
            holder.textView.setText(" " + imageText.get(position));

            // Loads with the shared options; the two listeners drive this cell's progress bar.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), holder.imageView, options, 
               new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Resets the progress bar and makes it visible each time a load starts.
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                	holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage: 512 of 2048 gives round(25.0) = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            return view;
        }
    }
	
	
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction( Uri uri );
	}

	/**
	 * Implemented by the host activity; it receives the clicked entry's link and the frame layout
	 * id R.id.frameLayoutShopGallery.
	 */
	public interface OnReplaceFragmentWithWebViewListener {
		public void setURL( String URL, Integer frameLayout );
	}

}
