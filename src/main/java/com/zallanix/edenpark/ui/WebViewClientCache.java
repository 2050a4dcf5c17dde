/*
 * Keeps links containing the venue host inside the WebView and hands every other link to an
 * outside app through ACTION_VIEW. One image URL prefix is served from a bundled asset instead of
 * the network. The Activity passed to the constructor supplies both startActivity and the asset
 * manager.
 */
package com.zallanix.edenpark.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class WebViewClientCache extends WebViewClient {
    private static final String TAG = WebViewClientCache.class.getSimpleName();

    private Activity activity = null;

    public WebViewClientCache(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOverrideUrl;
        // The match is a substring anywhere in the URL, so another host that carries this text in
        // its path or query also stays in the WebView.
        if (url.indexOf("venue.example") > -1) {
            shouldOverrideUrl =  false;
        } else {
            // With no app able to handle the URL, startActivity throws ActivityNotFoundException,
            // and the link is dropped.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app for " + url);
            }
            // Returning true stops the WebView from loading the URL itself, whether or not an
            // outside app opened it.
            shouldOverrideUrl = true;
        }
        return shouldOverrideUrl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null response lets the WebView fetch the request from the network as usual.
        WebResourceResponse response = null;
        // This is a prefix test, so the same URL with a query string appended is served from
        // assets too.
        if(url.startsWith("http://venue.example/uploads/images/parking.jpg")) {
            response = loadFromAssets
                    (url, "parking.jpg", "image/jpg", "");
        }
        return response;
    }

    private WebResourceResponse loadFromAssets(String url,
                                               String cacheName, String mimeType, String encoding) {
        AssetManager assets = activity.getAssets();
        WebResourceResponse response = null;
        Log.d(TAG, "Loading from assets: " + cacheName);
        try {
            InputStream inputStream = assets.open
                    ("parking.jpg");
            // The caller passes an empty encoding string, and the stream becomes the response
            // body.
            response = new WebResourceResponse(
                    mimeType, encoding, inputStream);
        } catch (IOException e) {
            Log.e("WEB-APP", "Error loading " + cacheName
                    + " from assets: " + e.getMessage(), e);
        }
        return response;
    }
}
