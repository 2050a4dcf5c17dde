/*
 * The single SectionSingleton for the news gallery feed, created eagerly; the private constructor
 * prevents any other instance.
 */
package com.zallanix.edenpark.data;

public class NewsGallerySingleton extends SectionSingleton {

    private static NewsGallerySingleton ourInstance = new NewsGallerySingleton();

    public static NewsGallerySingleton getInstance() {
        return ourInstance;
    }

    private NewsGallerySingleton() {
        super("?q=news-gallery-xml");
    }
}
