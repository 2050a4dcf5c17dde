package com.zallanix.edenpark.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zallanix.edenpark.R;

/**
 * Shows the page at its "paramURL" argument in a WebView.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "paramURL";

    protected String mParamURL;

    public static WebViewFragment newInstance(String url) {
        return withURL(new WebViewFragment(), url);
    }

    protected static <T extends WebViewFragment> T withURL(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamURL = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return showPage(inflater, container, R.layout.fragment_web_view, mParamURL, getActivity());
    }

    /**
     * Inflates a layout that holds R.id.webView and loads the URL there. WebViewClientCache keeps
     * venue pages inside the WebView and serves the parking image from the assets.
     */
    public static View showPage(LayoutInflater inflater, ViewGroup container, int layout, String url,
                                Activity activity) {
        View v = inflater.inflate(layout, container, false);
        WebView webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientCache(activity));
        webView.loadUrl(url);
        return v;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
