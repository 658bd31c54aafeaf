/*
 * Shows a web definition of the word passed in the "word" extra. It loads a Google "define:"
 * search into a WebView with the built-in zoom controls enabled. A WebViewClient is installed on
 * every API level, and it returns false from shouldOverrideUrlLoading. Links the user follows
 * therefore open inside this WebView rather than in an external browser. The two branches differ
 * only in which overload they implement, and the ad banner follows the activity lifecycle.
 */
package com.jalvadex.crosswords.cryptic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalvadex.admanager.AdManager;

public class DefinitionActivity extends Activity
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
        setContentView(R.layout.activity_definition);
        String word = getIntent().getStringExtra("word");
        WebView wv = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();

        // API 24 added the WebResourceRequest overload, so older devices only ever call the String
        // version.
        if (Build.VERSION.SDK_INT < 24)
          {
            wv.setWebViewClient(new WebViewClient()
              {
                  @SuppressWarnings("deprecation")
                  @Override
                  public boolean shouldOverrideUrlLoading (WebView view, String url)
                    {
                      return false;
                    }
              });
          }
        else
          {
            wv.setWebViewClient(new WebViewClient()
              {
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request)
                  {
                    return false;
                  }
              });
          }

        // The word is added to the query exactly as passed. Entries sent from ListActivity come
        // from splitting on spaces, so they never contain a space.
        wv.loadUrl("https://www.google.com/m/search?q=define:" + word);
      }

    public void onDestroy()
      {
        adManager.destroy();
        super.onDestroy();
      }

    public void onPause()
      {
        adManager.pause();
        super.onPause();
      }

    public void onResume()
      {
        super.onResume();
        adManager.resume();
      }
  }
