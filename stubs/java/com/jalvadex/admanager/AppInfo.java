/*
 * Stand-in for the maker's ad library's entry in its list of the maker's other apps.
 */
package com.jalvadex.admanager;

public class AppInfo {
    private final String name;
    private final String appId;
    private final String store;

    AppInfo(String name, String appId, String store) {
        this.name = name;
        this.appId = appId;
        this.store = store;
    }

    public String getUrl() {
        return AdUtils.storeUrl(appId, store);
    }

    @Override
    public String toString() {
        return name;
    }
}
