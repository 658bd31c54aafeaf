package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvadex.admanager.AdManager;

import java.util.ArrayList;

public class ListActivity extends Activity
{

// ****************************************************************************
// Member vars
// ****************************************************************************

    private AdManager adManager;
    private boolean itemClicksDisabled = false;

// ****************************************************************************
// Create a word list
// ****************************************************************************

    private ArrayList<WordEntry> buildWordList (String ww)
      {
        ArrayList<WordEntry> wl = new ArrayList<>();
        String xx[] = ww.split(" ");
        int numb;
        int ix = 0;

        while (ix < xx.length)
          {
            WordEntry we = new WordEntry();
            numb = ix + 1;
            we.setNumber(Integer.toString(numb) + ".");
            we.setWord(xx[ix]);
            wl.add(we);
            ix += 1;
          }

        return wl;
      }

// ****************************************************************************
// User has returned from the definition screen - re-enable clicks
// ****************************************************************************

    protected void onActivityResult (int requestCode, int resultCode, Intent data)
      {
        itemClicksDisabled = false;
      }

// ****************************************************************************
// Main activity entry point
// ****************************************************************************

    protected void onCreate (Bundle savedInstanceState)
      {
        final ListView wlist;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent x = getIntent();
        String xx = x.getStringExtra("words");
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();
        ArrayList<WordEntry> wl = buildWordList(xx);
        wlist = (ListView) findViewById(R.id.wordlist);

        if (wlist != null)
          {
            wlist.setAdapter(new WordListAdapter(this, wl));

            wlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                  {
                    if (itemClicksDisabled)
                      return;

                    WordEntry we = (WordEntry) wlist.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("word", we.getWord());
                    setResult(RESULT_OK, intent);
                    finish();
                  }
              });

            wlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
              {
                @Override
                public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
                  {
                    itemClicksDisabled = true;
                    WordEntry we = (WordEntry) wlist.getItemAtPosition(position);
                    Intent intent = new Intent(parent.getContext(), DefinitionActivity.class);
                    intent.putExtra("word", we.getWord());
                    startActivityForResult(intent, 200);
                    return false;
                  }
              });
          }
      }

    public void onDestroy()
      {
        adManager.destroy();
        super.onDestroy();
      }

    public void onPause()
      {
        super.onPause();
        adManager.pause();
      }

    public void onResume()
      {
        super.onResume();
        adManager.resume();
      }
  }
