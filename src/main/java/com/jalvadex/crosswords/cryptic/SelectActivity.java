/*
 * Shows a paged list of stored crosswords of the type named in the launching intent and returns
 * the chosen crossword number to its caller. On each resume it counts local entries in the
 * background. Depending on that count, it either shows a 30-row page or starts the DataGetterIS
 * service to fetch the list, whose LIST_LOADED broadcast returns through ListLoadedReceiver.
 * Choosing an entry that is not yet loaded downloads its data, saves the fields through
 * DatabaseHelper and finishes with a loadCW result. The busy flag survives recreation in shared
 * preferences, and the page index is kept in CrosswordActivity.crypticPage.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvadex.admanager.AdManager;
import com.jalvadex.admanager.AdUtils;

import java.util.ArrayList;

public class SelectActivity extends Activity {
    private TextView pageLabel;
    private String crosswordType;
    private DatabaseHelper repository;
    public SelectActivity activity;
    private ListLoadedReceiver listReceiver;
    /**
     * Crossword number of the entry being downloaded; it goes into the download request, the save
     * task, the result intent and the error messages.
     */
    private int selectedIndex = 0;
    /**
     * Zero-based page shown; the label adds one, and the database offset is this value times 30.
     */
    private int pageIndex = 0;
    private int maxPageIndex = 0;
    /**
     * True while a service list fetch is outstanding. It is saved as isBusy so a recreated screen
     * waits for the broadcast instead of starting a second fetch.
     */
    private boolean loading = false;
    private LinearLayout listLayout;
    private LinearLayout overlayLayout;
    private LinearLayout errorLayout;
    private AdManager adManager;

    private DownloadTask dataTask = null;

    private final String prefsName = "ActivitySettings";


// Activity Events

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if(dataTask != null) {
            loading = false;
            dataTask.cancel(true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        repository = DatabaseHelper.getInstance(this);
        activity = this;
        //Get inbound type
        Intent inbound = getIntent();
        crosswordType = inbound.getStringExtra("type");
        //Setup UI
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Select a Cryptic Crossword");
        //Setup page label
        pageIndex = CrosswordActivity.crypticPage;
        pageLabel = (TextView) findViewById(R.id.page);
        updatePageLabel();
        //Setup buttons
        ImageButton pageB = (ImageButton) findViewById(R.id.back);
        ImageButton pageF = (ImageButton) findViewById(R.id.forward);
        pageB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pageIndex > 0) {
                    pageIndex--;
                    loadListPage();
                    updatePageLabel();
                }
            }
        });
        pageF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // maxPageIndex is known only after a count or list load, so before that the
                // forward button has no effect.
                if(pageIndex < maxPageIndex) {
                    pageIndex++;
                    loadListPage();
                    updatePageLabel();
                }
            }
        });
        //SETUP LAYOUT
        listLayout = (LinearLayout) findViewById(R.id.listview);
        overlayLayout = (LinearLayout) findViewById(R.id.overlay);
        errorLayout = (LinearLayout) findViewById(R.id.errorview);
        //Setup ad view
        LinearLayout adsView = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adsView, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.load();
    }

    @Override
    public void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adManager.pause();
        // Balances the registration made in onResume, so list broadcasts sent while the screen is
        // paused are not delivered to it.
        unregisterReceiver(listReceiver);
        if(dataTask != null) {
            loading = false;
            dataTask.cancel(true);
        }
        //Save activity state
        SharedPreferences preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A finishing screen records isBusy as false. Otherwise the current flag is kept, so a new
        // instance knows a fetch may still be running.
        if(isFinishing()) {
            editor.putBoolean("isBusy", false);
        }else {
            editor.putBoolean("isBusy", loading);
        }
        editor.commit();
        //Save the static page index
        CrosswordActivity.crypticPage = pageIndex;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adManager.resume();
        IntentFilter filter = new IntentFilter("com.jalvadex.crosswords.cryptic.LIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        listReceiver = new ListLoadedReceiver();
        registerReceiver(listReceiver, filter);
        //Get activity state
        SharedPreferences preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        // Restores the flag before counting, because onCountResult uses it to choose between
        // waiting behind the overlay and starting a new fetch.
        loading = preferences.getBoolean("isBusy", false);
        //Load list
        startCountTask();
    }

    private void onListLoadResult(boolean success, int count) {
        // Called from the broadcast once the service finishes. The overlay is removed whatever the
        // outcome, and on success the reported count sets the page range before the page loads.
        overlayLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        loading = false;
        if(success) {
            updateMaxPage(count);
            loadListPage();
        }else {
            Toast.makeText(this, "Oops! Something went wrong while trying to load the crossword list.", Toast.LENGTH_LONG).show();
        }
    }


// Core

    private void updateMaxPage(int entryCount)
    {
        // Pages hold 30 entries: 65 entries give pages 0 to 2, while 60 give 2 and the
        // exact-multiple check drops it to 1. With 0 entries both maxPageIndex and pageIndex end
        // at -1. A page index past the range is pulled back to the last page.
        maxPageIndex = entryCount / 30;
        if((30 * maxPageIndex) == entryCount) {
            maxPageIndex--;
        }
        if(pageIndex > maxPageIndex) {
            pageIndex = maxPageIndex;
        }
    }

    private void updatePageLabel()
    {
        pageLabel.setText("Page " + (pageIndex + 1));
    }

    private void startCountTask()
    {
        CountLoadTask countTask = new CountLoadTask();
        if(countTask.getStatus() != AsyncTask.Status.RUNNING && countTask.getStatus() != AsyncTask.Status.FINISHED) {
            countTask.execute(crosswordType);
        }
    }

    public void onCountResult(Integer count)
    {
        if(count != -1) {
            // A count of 1 starts a server fetch, or only shows the overlay if a fetch is already
            // marked as running. Any other count except -1 is taken as the number of local
            // entries, and a count of -1 leaves the screen unchanged.
            if(count == 1) {
                if(loading) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }else {
                    requestCrosswordList();
                }
            }else {
                loading = false;
                updateMaxPage(count);
                listLayout.setVisibility(View.VISIBLE);
                loadListPage();
            }
        }
    }

    private void requestCrosswordList()
    {
        // Offline, nothing is sent and the error view appears. Online, the overlay is shown even
        // when a fetch is already running, but a second service start is skipped.
        if (AdUtils.isOnline(this)) {
            overlayLayout.setVisibility(View.VISIBLE);
            if (!loading) {
                loading = true;
                //Start DataGetterIS to fetch the list
                Intent getList = new Intent(this, DataGetterIS.class);
                String listUrl = "http://xwordserver.example/xword/getNewList.php";
                getList.putExtra("URL", listUrl);
                getList.putExtra("CWType", crosswordType);
                startService(getList);
            }
        }else {
            errorLayout.setVisibility(View.VISIBLE);
            showOfflineMessage();
        }
    }

    private void showOfflineMessage()
    {
        Toast.makeText(this, "An active Internet connection is required to get crosswords from the crossword server.", Toast.LENGTH_LONG).show();
    }

    private void loadListPage()
    {
        // Page 2, for example, starts at offset 60; the offset travels as a string to
        // listCrosswords.
        String offset = Integer.toString(pageIndex * 30);
        CrosswordListTask listTask = new CrosswordListTask();
        if(listTask.getStatus() != AsyncTask.Status.RUNNING && listTask.getStatus() != AsyncTask.Status.FINISHED) {
            listTask.execute(crosswordType, offset);
        }
    }

    public void showCrosswordList(ArrayList<Clue> crosswordList)
    {
        if(crosswordList != null) {
            final CrosswordListAdapter adapter = new CrosswordListAdapter(this, crosswordList);
            //Add item click handler
            final ListView listView = (ListView) findViewById(R.id.cwlist);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final Clue entry = (Clue) listView.getItemAtPosition(position);
                    // Loaded entries are returned straight to the caller by number; the rest must
                    // be downloaded first, which needs a connection.
                    if (!entry.isLoaded()) {
                        if(AdUtils.isOnline(activity)) {
                            selectedIndex = entry.getNumber();
                            downloadCrossword();
                        }else {
                            showOfflineMessage();
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("loadCW", Integer.toString(entry.getNumber()));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
        }else {
            Toast.makeText(this, "Oops! Something went wrong while trying to load the crossword list.", Toast.LENGTH_LONG).show();
        }
    }

    private void downloadCrossword()
    {
        listLayout.setVisibility(View.GONE);
        // The list stays hidden behind the overlay until onCrosswordDataReceived removes the
        // overlay; the list is not made visible again there.
        overlayLayout.setVisibility(View.VISIBLE);
        dataTask = new DownloadTask(this, 2);
        if(dataTask.getStatus() != AsyncTask.Status.RUNNING && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
            String url = "http://xwordserver.example/xword/getCWData.php?index=" + selectedIndex;
            dataTask.execute(url);
        }
    }

    public void onCrosswordDataReceived(String result)
    {
        overlayLayout.setVisibility(View.GONE);
        // Only responses starting with OK are accepted. The text after those two characters goes
        // to AesDecryptor.decrypt, and the result is split on --;--; fields 1 to 4 are saved with
        // the crossword number.
        if(result.startsWith("OK")) {
            String decoded = AesDecryptor.decrypt(result.substring(2), 1);
            try {
                // A decoded text with fewer than five fields throws on the array access, so
                // control reaches the catch, which shows the error toast and does not finish the
                // screen.
                String[] fields = decoded.split("--;--");
                SaveCrosswordTask saveTask = new SaveCrosswordTask();
                if(saveTask.getStatus() != AsyncTask.Status.RUNNING && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                    saveTask.execute(Integer.toString(selectedIndex), fields[1], fields[2], fields[3], fields[4]);
                }

                Intent intent = new Intent();
                // The caller gets the number under loadCW, the same key used when an already
                // loaded entry is picked.
                intent.putExtra("loadCW", Integer.toString(selectedIndex));
                activity.setResult(Activity.RESULT_OK, intent);
                dataTask.cancel(true);
                activity.finish();
            } catch (Exception e) {
                //Received invalid data.
                Toast.makeText(this, "Oops! Something went wrong while trying to load crossword " + Integer.toString(selectedIndex) + ".", Toast.LENGTH_LONG).show();
            }
        }else {
            //Server did not answer OK
            Toast.makeText(this, "Oops! Something went wrong while trying to load crossword " + Integer.toString(selectedIndex) + ".", Toast.LENGTH_LONG).show();
        }
        // Cleared on every path, so a later onPause or back press finds no task to cancel.
        dataTask = null;
    }


// Background Database tasks

    private class CountLoadTask extends AsyncTask<String, Object, Integer> {
        protected Integer doInBackground(String...args) {
            return queryCount(args);
        }

        protected void onPostExecute(Integer count) {
            onCountReady(count);
        }

        protected Integer queryCount(String[] args) {
            return repository.countCrosswords(args[0]);
        }

        protected void onCountReady(Integer count) {
            onCountResult(count);
        }
    }

    /**
     * Takes the type and a string offset, loads that page through listCrosswords in the
     * background, and hands the result, null included, to showCrosswordList.
     */
    private class CrosswordListTask extends AsyncTask<String, Object, ArrayList<Clue>> {
        protected ArrayList<Clue> doInBackground(String...args) {
            return queryList(args);
        }

        protected void onPostExecute(ArrayList<Clue> crosswordList) {
            onListReady(crosswordList);
        }

        protected ArrayList<Clue> queryList(String[] args) {
            return repository.listCrosswords(args[0], args[1]);
        }

        protected void onListReady(ArrayList<Clue> crosswordList) {
            showCrosswordList(crosswordList);
        }
    }

    /**
     * Saves the crossword number and four fields in the background and reports nothing back.
     */
    private class SaveCrosswordTask extends AsyncTask<String, Object, Void> {
        protected Void doInBackground(String...args) {
            return saveCrossword(args);
        }

        protected Void saveCrossword(String[] args) {
            repository.saveClues(args[0], args[1], args[2], args[3], args[4]);
            return null;
        }
    }


// Broadcasters

    public class ListLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras count as a failure with a count of 0.
            boolean successful = intent.getBooleanExtra("SUCCESS", false);
            int count = intent.getIntExtra("COUNT", 0);
            onListLoadResult(successful, count);
        }
    }
}
