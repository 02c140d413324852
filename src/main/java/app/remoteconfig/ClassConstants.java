/*
 * Holds the StoreProvider class object as a shared static constant.
 */
package app.remoteconfig;

import app.StoreProvider;

public class ClassConstants {

    public static final Class storeProviderClass = StoreProvider.class;
}
