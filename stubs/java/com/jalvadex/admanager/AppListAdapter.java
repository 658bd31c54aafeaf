/*
 * Stand-in for the maker's ad library's list of the maker's other apps: it lists those that this
 * code knows of, the ad-free edition, one row each.
 */
package com.jalvadex.admanager;

import android.content.Context;
import android.widget.ArrayAdapter;

public class AppListAdapter extends ArrayAdapter<AppInfo> {

    public AppListAdapter(Context context, String store) {
        super(context, android.R.layout.simple_list_item_1);
        add(new AppInfo("Cryptic Crosswords Ad Free", "com.jalvadex.crosswords.cryptic.adfree"));
    }
}
