/*
 * The single SectionSingleton for the what's-on feed, created eagerly with a private constructor.
 */
package com.zallanix.edenpark.data;

public class WhatsOnSingleton extends SectionSingleton {

    private static WhatsOnSingleton ourInstance = new WhatsOnSingleton();

    public static WhatsOnSingleton getInstance() {
        return ourInstance;
    }

    private WhatsOnSingleton() {
        super("?q=whats-on-xml");
    }
}
