/*
 * Builds its whole view through WebViewFragment.showPage, the same helper the parking and terms
 * pages use, so the web view's settings and client come from there.
 */
package com.zallanix.edenpark;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallanix.edenpark.ui.WebViewFragment;

/**
 * The stadium map (R.string.url_map) in a web view.
 */
public class MapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getString and getActivity need an attached fragment, which holds while onCreateView
        // runs.
        return WebViewFragment.showPage(inflater, container, R.layout.fragment_web_view,
                getString(R.string.url_map), getActivity());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
