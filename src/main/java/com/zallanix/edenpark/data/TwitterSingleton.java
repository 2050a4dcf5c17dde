/*
 * Holds the most recently stored tweet list and a per-hashtag map of lists, in static fields
 * shared by every instance.
 */
package com.zallanix.edenpark.data;

import android.app.Application;

import java.util.HashMap;
import java.util.List;

public class TwitterSingleton extends Application {

    private static TwitterSingleton instance;

    private static List<ParseJSONTwitter.objectTweet> tweets;

    private static HashMap<String, List<ParseJSONTwitter.objectTweet>> tweetsByHashtag = new HashMap<>();

    public static TwitterSingleton getInstance() {
        if (instance == null) instance = new TwitterSingleton();
        return instance;
    }

    /**
     * Each call replaces both the latest list and the hashtag's entry. Null is stored as given, so
     * getTweetsByHashtag returns null both for a failed fetch and for a tag never fetched.
     */
    public void setTweets(String hashtag, List<ParseJSONTwitter.objectTweet> newTweets) {
        tweets = newTweets;
        tweetsByHashtag.put(hashtag, newTweets);
    }

    public List<ParseJSONTwitter.objectTweet> getTweets() {
        return tweets;
    }

    public List<ParseJSONTwitter.objectTweet> getTweetsByHashtag(String hashtag) {
        return tweetsByHashtag.get(hashtag);
    }


}
