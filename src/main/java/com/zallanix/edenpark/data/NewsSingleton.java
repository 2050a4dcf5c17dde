/*
 * The single SectionSingleton for the main news feed, created when the class loads.
 */
package com.zallanix.edenpark.data;

public class NewsSingleton extends SectionSingleton {

    private static NewsSingleton ourInstance = new NewsSingleton();

    public static NewsSingleton getInstance() {
        return ourInstance;
    }

    private NewsSingleton() {
        super("?q=news-xml");
    }
}
