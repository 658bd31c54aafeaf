/*
 * Stand-in for the maker's ad library's message service: ad services are not rebuilt here, so it
 * takes the calls that the crossword screen makes and sends no messages.
 */
package com.jalvadex.admanager;

import android.content.Context;

public class AdMessenger {

    public AdMessenger(Context context, String appParam, String handlerName, int interval) {
    }

    public void stop() {
    }
}
