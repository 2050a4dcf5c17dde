package com.zallanix.edenpark.data;

import java.util.ArrayList;

public class NewsInfoSingleton {
    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static NewsInfoSingleton ourInstance = new NewsInfoSingleton();
    private ArrayList<String> fragmentTags = new ArrayList<>();

    // False is the default as normally there is no active conversation.
    private static boolean conversationActive = false;

    // Tracks whether the twitter notification is currently presented
    private static boolean twitterNotificationPresented = false;

    public static NewsInfoSingleton getInstance() {
        return ourInstance;
    }

    private NewsInfoSingleton() {

    }

    /**
     * Returns the live list, so changes made by callers alter the stored tags.
     */
    public ArrayList<String> getFragmentTags() {
        // Tags of the news fragments that have been placed in the stack.
        return fragmentTags;
    }

    public void appendFragmentTag(String tag) {
        fragmentTags.add(tag);
    }

    public void resetFragmentTags() {
        // This replaces the list rather than clearing it, so a list obtained earlier from
        // getFragmentTags keeps its old tags.
        fragmentTags = new ArrayList<>();
    }

    public void setConversationActive(boolean value) {
        conversationActive = value;
    }

    public boolean getConversationActive() {
        return conversationActive;
    }

    public void setTwitterNotificationPresented(boolean state) {
        twitterNotificationPresented = state;
    }

    public boolean getTwitterNotificationPresented() {
        return twitterNotificationPresented;
    }

}
