/*
 * Reuses WebViewFragment's argument handling and page loading through withURL, and adds an
 * action-bar share item whose intent sends the shown URL as plain text. setHasOptionsMenu in
 * onCreate is what makes the framework call onCreateOptionsMenu at all.
 */
package com.zallanix.edenpark.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;

import com.zallanix.edenpark.R;

/**
 * A WebViewFragment whose action bar offers to share the URL it shows.
 */
public class WebViewShareFragment extends WebViewFragment {

    public static WebViewShareFragment newInstance(String url) {
        // withURL stores the URL under the parent's key, so the parent's onCreate reads it into
        // mParamURL.
        return withURL(new WebViewShareFragment(), url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_bar_share_menu, menu);
        ShareActionProvider shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // mParamURL is filled in the parent's onCreate, which runs before the options menu is
        // built.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mParamURL);
        shareActionProvider.setShareIntent(shareIntent);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
