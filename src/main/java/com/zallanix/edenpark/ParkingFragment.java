/*
 * Builds its view only through WebViewFragment.showPage, passing its own layout and the parking
 * URL, so the client there can serve the parking image from the assets.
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
 * The parking page (R.string.url_parking) in a web view.
 */
public class ParkingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_parking has to contain a WebView with id R.id.webView, because showPage looks
        // it up there.
        return WebViewFragment.showPage(inflater, container, R.layout.fragment_parking,
                getString(R.string.url_parking), getActivity());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
