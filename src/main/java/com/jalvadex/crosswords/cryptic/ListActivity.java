/*
 * Shows a numbered list of the words passed as one space-separated string in the "words" extra. A
 * tap returns the chosen word to the caller with RESULT_OK and finishes. A long press opens
 * DefinitionActivity for that word instead. itemClicksDisabled ties the two together: the long
 * press sets it so that a tap following from the same gesture is ignored, and onActivityResult
 * clears it when the definition screen returns.
 */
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
    /**
     * Set by a long press and cleared only in onActivityResult, so taps stay ignored while the
     * definition screen is open.
     */
    private boolean itemClicksDisabled = false;

// ****************************************************************************
// Create a word list
// ****************************************************************************

    private ArrayList<WordEntry> buildWordList (String words)
      {
        ArrayList<WordEntry> wordList = new ArrayList<>();
        // "CAT DOG" gives the entries "1." CAT and "2." DOG. Two spaces in a row produce an empty
        // word between them, and numbering always follows the array index.
        String wordArray[] = words.split(" ");
        int ix = 0;

        while (ix < wordArray.length)
          {
            WordEntry entry = new WordEntry();
            entry.setNumber(Integer.toString(ix + 1) + ".");
            entry.setWord(wordArray[ix]);
            wordList.add(entry);
            ix += 1;
          }

        return wordList;
      }

// ****************************************************************************
// User has returned from the definition screen - re-enable clicks
// ****************************************************************************

    protected void onActivityResult (int requestCode, int resultCode, Intent data)
      {
        // Every result clears the flag, including a cancelled one, and the only activity started
        // from here is the definition screen with request code 200.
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
        String words = getIntent().getStringExtra("words");
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();
        ArrayList<WordEntry> wordList = buildWordList(words);
        wlist = (ListView) findViewById(R.id.wordlist);

        if (wlist != null)
          {
            wlist.setAdapter(new WordListAdapter(this, wordList));

            wlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                  {
                    if (itemClicksDisabled)
                      return;

                    // The adapter was built from wordList, so every item is a WordEntry.
                    WordEntry entry = (WordEntry) wlist.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("word", entry.getWord());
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
                    WordEntry entry = (WordEntry) wlist.getItemAtPosition(position);
                    Intent intent = new Intent(parent.getContext(), DefinitionActivity.class);
                    intent.putExtra("word", entry.getWord());
                    startActivityForResult(intent, 200);
                    // Returning false leaves the event unconsumed, so the click listener may also
                    // fire; the flag set above turns that tap into a no-op rather than a
                    // selection.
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
