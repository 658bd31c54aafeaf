/*
 * Lists other apps supplied by AppListAdapter and opens the tapped one through an ACTION_VIEW
 * intent built from its URL. If starting that intent throws, for example because no installed app
 * can handle the link, a toast reports that the store is unavailable. The ad banner is started in
 * onCreate and follows the activity's pause, resume and destroy.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvadex.admanager.AdManager;
import com.jalvadex.admanager.AppInfo;
import com.jalvadex.admanager.AppListAdapter;

public class MoreAppsActivity extends Activity
{

// ****************************************************************************
// Member vars
// ****************************************************************************

    private AdManager adManager;

// ****************************************************************************
// Main activity entry point
// ****************************************************************************

    protected void onCreate (Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();
        final ListView apps = (ListView) findViewById(R.id.appslist);

        if (apps != null)
          {
            apps.setAdapter(new AppListAdapter(this, "Google"));

            apps.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                  {
                    try
                      {
                        // Items are cast to AppInfo, which relies on the adapter handing out
                        // AppInfo objects; a failed cast also ends in the toast below.
                        AppInfo ai = (AppInfo) apps.getItemAtPosition(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ai.getUrl()));
                        MoreAppsActivity.this.startActivity(intent);
                      }
                    catch (Exception ignore)
                      {
                        Toast.makeText(MoreAppsActivity.this, "The Google appstore is not available on your device.", Toast.LENGTH_LONG).show();
                      }
                  }
              });
          }
      }

    @Override
    public void onDestroy()
      {
        adManager.destroy();
        super.onDestroy();
      }

    @Override
    public void onPause()
      {
        super.onPause();
        adManager.pause();
      }

    @Override
    public void onResume()
      {
        super.onResume();
        adManager.resume();
      }
  }
