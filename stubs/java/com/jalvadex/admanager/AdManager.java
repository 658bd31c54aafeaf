/*
 * Stand-in for the maker's ad library's banner manager: ad services are not rebuilt here, so it
 * takes the calls that the activities make and shows no ads.
 */
package com.jalvadex.admanager;

import android.content.Context;
import android.widget.LinearLayout;

public class AdManager {

    public AdManager(Context context, LinearLayout adsView, String adType, boolean a, boolean b,
                     boolean c, String store, String adId, String mopubId, int d, boolean e,
                     String adFreeUrl) {
    }

    public void load() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
