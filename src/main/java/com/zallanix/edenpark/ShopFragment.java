package com.zallanix.edenpark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallanix.edenpark.data.ShopSingleton;


/**
 * A simple {@link android.support.v4.app.Fragment} subclass that lists
 * the shop items, one child fragment per item.
 */
public class ShopFragment extends Fragment {
    private static final String TAG = ShopFragment.class.getSimpleName();

    private static OnFragmentInteractionListener mListener;
    private LinearLayout ll;
    private static int sdk = Build.VERSION.SDK_INT;

    // Constructor. Required empty public constructor
    public ShopFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShopFragment has no options menu
        setHasOptionsMenu(false);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_shop, container, false);

        try {
            // The first item is read only to test the data: an empty list is logged as a failed
            // download, and any other error is also logged, and both return the bare layout with
            // no items.
            ShopSingleton.getInstance().getData().get(0);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, " XML Failed to download: " + e.toString());
            return v;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return v;
        }

        ll = (LinearLayout) v.findViewById(R.id.containerLayoutShop);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 10 dp in pixels, for example 30 px at density 3.0. There is no bottom margin, so the gap
        // between items comes from the next item's top margin.
        int margin = Math.round(10 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, 0);

        for (int i = 0; i < ShopSingleton.getInstance().getData().size(); i++) {

            // Create a container frame for each shop item fragment
            FrameLayout fl = new FrameLayout(getActivity());
            // Container ids are 20000 plus the index, for example 20003 for the fourth item, so
            // the item fragments that the manager restores find their frames again.
            fl.setId(i + 20000);

            // With saved state, the fragment manager restores the item fragments, so new ones are
            // added only on first creation. The frame is built in both cases.
            if (savedInstanceState == null) {
                // Each item is a map whose ThumbnailURL, Title and LinkURL values are passed on. A
                // missing key gives null.
                final ShopListItemFragment shopItem = ShopListItemFragment.newInstance(
                        R.id.frameLayoutShop,
                        ShopSingleton.getInstance().getData().get(i).get("ThumbnailURL"),
                        ShopSingleton.getInstance().getData().get(i).get("Title"),
                        ShopSingleton.getInstance().getData().get(i).get("LinkURL")
                );
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.add(fl.getId(), shopItem, "shop" + i).commit();
                // The tag uses the list index, so "shop" plus i in the singleton names the
                // fragment for item i.
                ShopSingleton.getInstance().appendFragmentTag("shop" + i);
            }

            // Every frame shares this one LayoutParams object, so changing it changes them all.
            fl.setLayoutParams(params);
            ll.addView(fl);
        }

        // Spacer view giving extra vertical space at the bottom
        LinearLayout space = new LinearLayout(getActivity());
        space.setOrientation(LinearLayout.VERTICAL);

        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            space.setBackgroundDrawable(getResources().getDrawable(R.color.stadium_light_grey));
        } else {
            space.setBackground(getResources().getDrawable(R.color.stadium_light_grey));
        }

        space.setPadding(0, 0, 0, Math.round(10 * getResources().getDisplayMetrics().density));
        ll.addView(space);

        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so it does not hold the detached activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
