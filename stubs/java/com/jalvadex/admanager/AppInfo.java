/*
 * Stand-in for the maker's ad library's entry in its list of the maker's other apps.
 */
package com.jalvadex.admanager;

public class AppInfo {
    private final String name;
    private final String appId;

    AppInfo(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    public String getUrl() {
        return AdUtils.storeUrl(appId);
    }

    @Override
    public String toString() {
        return name;
    }
}
