/*
 * The single SectionSingleton for the shop feed; getInstance always returns that one instance.
 */
package com.zallanix.edenpark.data;

public class ShopSingleton extends SectionSingleton {

    private static ShopSingleton ourInstance = new ShopSingleton();

    public static ShopSingleton getInstance() {
        return ourInstance;
    }

    private ShopSingleton() {
        super("?q=shop-xml");
    }
}
