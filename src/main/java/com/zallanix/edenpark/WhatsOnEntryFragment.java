package com.zallanix.edenpark;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallanix.edenpark.ui.ListItemCenterCropRoundedDisplayListener;
import com.zallanix.edenpark.ui.AspectRatioImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WhatsOnEntryFragment.OnReplaceFragmentWithWebViewListener} interface
 * to handle interaction events.
 * Use the {@link WhatsOnEntryFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class WhatsOnEntryFragment extends Fragment {

    /** Log cat flag **/
    private static final String TAG = WhatsOnEntryFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARENT_ID = "paramParentId";
    private static final String ARG_TITLE = "paramTitle";
    private static final String ARG_TICKET_URL = "paramTicketURL";
    private static final String ARG_IMAGE_URL = "paramImageURL";
    private static final String ARG_THUMBNAIL_URL = "paramThumbnailURL";
    private static final String ARG_BODY = "paramBody";
    private static final String ARG_DATE = "paramDate";

    private Integer mParamParentId;
    private String mParamTitle;
    private String mParamBody;
    private String mParamTicketURL;
    private String mParamImageURL;
    private String mParamThumbnailURL;
    private String mParamDate;

    /**
     * Set by this instance's onAttach and cleared by its onDetach.
     */
    private OnReplaceFragmentWithWebViewListener mListener;

    private static ImageLoadingListener imageLoadingListener;
    private static DisplayImageOptions options;
    private AspectRatioImageView imageView;
    private TextView textViewTitle;
    private TextView textViewBody;
    private Button buttonGetTickets;

    static {
        imageLoadingListener = new ListItemCenterCropRoundedDisplayListener();
    }

    /**
     * putInt unboxes paramParentId, so a null id throws NullPointerException. The string arguments
     * may be null.
     */
    public static WhatsOnEntryFragment newInstance(Integer paramParentId, String paramTitle,
                                               String paramTicketURL, String paramImageURL,
                                               String paramThumbnailURL, String paramBody, String paramDate) {
        WhatsOnEntryFragment fragment = new WhatsOnEntryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARENT_ID, paramParentId);
        args.putString(ARG_TITLE, paramTitle);
        args.putString(ARG_TICKET_URL, paramTicketURL);
        args.putString(ARG_IMAGE_URL, paramImageURL);
        args.putString(ARG_THUMBNAIL_URL, paramThumbnailURL);
        args.putString(ARG_BODY, paramBody);
        args.putString(ARG_DATE, paramDate);
        fragment.setArguments(args);
        return fragment;
    }

    public WhatsOnEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the fields stay null.
        if (getArguments() != null) {
            mParamParentId = getArguments().getInt(ARG_PARENT_ID);
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamTicketURL = getArguments().getString(ARG_TICKET_URL);
            mParamImageURL = getArguments().getString(ARG_IMAGE_URL);
            mParamThumbnailURL = getArguments().getString(ARG_THUMBNAIL_URL);
            mParamBody = getArguments().getString(ARG_BODY);
            mParamDate = getArguments().getString(ARG_DATE);
        }

        // Rebuilt on every onCreate. cacheOnDisk(true) keeps images shown here on disk for later
        // displays.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_whatson_entry, container, false);

        // Prevent the touch feedback from falling through to other fragments
        //  When the user touches the Fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        imageView = (AspectRatioImageView)v.findViewById(R.id.imageView);
        // Uses the options built in onCreate, which always runs before onCreateView in the
        // fragment lifecycle.
        ImageLoader.getInstance().displayImage(mParamImageURL, imageView, options, imageLoadingListener);

        imageView.setClickable(true);
        // Tapping the image does the same as the ticket button: it passes the ticket URL and
        // parent id to the host. Clicks depend on mListener, which is set only between onAttach
        // and onDetach.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "imageView onClick()");
                // Use the Parent Id argument to dictate which article to display
                mListener.setURL(mParamTicketURL, mParamParentId);
            }
        });

        // Set a font on the textViewBody
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica_Light_Normal.ttf");

        // Load up the Title Text
        textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
        textViewTitle.setText(mParamTitle);
        // The font asset must exist, since createFromAsset throws a RuntimeException when it
        // cannot load it. It is loaded again on every onCreateView.
        textViewTitle.setTypeface(font);


        // Load up the Bodytext
        textViewBody = (TextView)v.findViewById(R.id.textViewBody);

        // Parse out links to HTTP web addresses and make them clickable in the body text
        //  '15' is the flag for linkify all; see Linkify mask definitions
        textViewBody.setAutoLinkMask(Linkify.ALL);

        // Add text to the body
        textViewBody.setText(mParamBody);
        // The auto-link mask above is set before setText because TextView applies it when the text
        // is set. Linkify.ALL is 1|2|4|8 = 15, so email addresses, phone numbers and map addresses
        // become links as well as web addresses.
        textViewBody.setTypeface(font);

        // Sends the same URL and id as the image tap.
        buttonGetTickets = (Button)v.findViewById(R.id.buttonGetTickets);
        buttonGetTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "buttonGetTickets onClick()");
                // Use the Parent Id argument to dictate which article to display
                mListener.setURL(mParamTicketURL, mParamParentId);
            }
        });

        return v;

    }

    /** Set the listener variables once context is attached to this fragment **/
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            // The host activity must implement OnReplaceFragmentWithWebViewListener. If it does
            // not, the cast failure is rethrown with a message naming the activity.
            mListener = (OnReplaceFragmentWithWebViewListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnReplaceFragmentWithWebViewListener");
        }
    }

    /** Detach the listener
     */
    @Override
    public void onDetach(){
        super.onDetach();
        // From here mListener stays null until the next onAttach.
        mListener = null;
    }

    /**
     * Callback for fragment interaction events.
     */
    public interface OnFragmentInteractionListener {
        /**
         * onAttach does not check for this interface, so the host activity does not need to
         * implement it.
         */
        public void onFragmentInteraction(Uri uri);
    }

    /** Replace this fragment with a new instance of the WebView
     */
    public interface OnReplaceFragmentWithWebViewListener {
        /**
         * Both click handlers call this with the ticket URL and the parent id.
         */
        public void setURL(String url, Integer id);
    }

}
