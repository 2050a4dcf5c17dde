package com.zallanix.edenpark.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What each section singleton holds: its feed query, the feed's latest elements and the tags of
 * the fragments the section has placed (kept as NewsInfoSingleton keeps its own).
 */
public class SectionSingleton {

    private final String query;
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    private ArrayList<String> fragmentTags = new ArrayList<>();

    protected SectionSingleton(String query) {
        this.query = query;
    }

    /**
     * The feed's query, appended to R.string.url_data.
     */
    public String getQuery() {
        return query;
    }

    public ArrayList<HashMap<String, String>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
    }

    public ArrayList<String> getFragmentTags() {
        return fragmentTags;
    }

    public void appendFragmentTag(String tag) {
        fragmentTags.add(tag);
    }

    public void resetFragmentTags() {
        fragmentTags = new ArrayList<>();
    }
}
