/*
 * Stand-in for the maker's ad library's helpers: the network checks ask the device's
 * ConnectivityManager, and the store pages open with an ACTION_VIEW intent.
 */
package com.jalvadex.admanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class AdUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    /** The store page of an app; the Google store is the only one that the app names. */
    static String storeUrl(String appId) {
        return "market://details?id=" + appId;
    }

    public static void showRate(Activity activity, String appId, String store) {
        open(activity, storeUrl(appId));
    }

    public static void showAdFree(Activity activity, String url) {
        open(activity, url);
    }

    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
