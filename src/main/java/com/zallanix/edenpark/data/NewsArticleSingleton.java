/*
 * The single SectionSingleton for the news article feed, created when the class loads; the
 * constructor is private.
 */
package com.zallanix.edenpark.data;

public class NewsArticleSingleton extends SectionSingleton {

    private static NewsArticleSingleton ourInstance = new NewsArticleSingleton();

    public static NewsArticleSingleton getInstance() {
        return ourInstance;
    }

    private NewsArticleSingleton() {
        super("?q=news-article-xml");
    }
}
