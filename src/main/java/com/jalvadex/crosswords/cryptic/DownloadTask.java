/*
 * Fetches the body of a URL on an AsyncTask background thread, then hands the text to a callback
 * on one of the app's activities, chosen by mode. The first execute() argument must be the URL
 * string. The activity is held weakly. If it is gone or of another type than the mode expects, the
 * result is dropped silently. A failed fetch arrives as an empty string, just like a normal
 * result.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask {

  /**
   * 2 goes to SelectActivity, 3 to CredActivity, and 4, 5 and 6 to CrosswordActivity for cloud
   * save, cloud load and word lookup; any other value delivers nothing.
   */
  private int mode = 0;
  /**
   * A weak reference so a pending download does not keep a finished activity in memory.
   */
  private WeakReference<Activity> activityRef;

  DownloadTask(Activity activity, int mode) {
    activityRef = new WeakReference<>(activity);
    this.mode = mode;
  }

  // Download data in background
  protected String fetchUrl(String... url) {
    StringBuilder sb; // A StringBuilder to hold response data
    HttpURLConnection connection = null;
    BufferedReader reader;
    String str;
    try {
      URL link = new URL(url[0]);
      connection = (HttpURLConnection) link.openConnection();
      connection.setRequestMethod("GET");
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      sb = new StringBuilder();
      // readLine drops line breaks, so a multi-line response arrives joined into one line.
      while((str = reader.readLine()) != null) { sb.append(str); }
      reader.close();
      connection.disconnect();
      return sb.toString();
    } catch (Exception e) {
      // Malformed URLs, I/O errors and HTTP error statuses, for which getInputStream throws, all
      // become "".
      return "";
    } finally {
      // Disconnects on the failure path too, where the try block never reached its own disconnect.
      if (connection != null) { connection.disconnect(); }
    }
  }

  // Handles the result of the download
  protected void deliverResult(String crosswordDownload) {
    // A collected activity gives null from get(), and a wrong activity type fails the cast; both
    // exceptions are swallowed.
    try{
      if (mode==2) {
        SelectActivity selectActivity = (SelectActivity) activityRef.get();
        selectActivity.onCrosswordDataReceived(crosswordDownload);
      } else if (mode==3) {
        CredActivity credActivity = (CredActivity) activityRef.get();
        credActivity.showResult(crosswordDownload);
      } else if (mode==4) {
        CrosswordActivity crosswordActivity = (CrosswordActivity) activityRef.get();
        crosswordActivity.onCloudSaveResult(crosswordDownload);
      } else if (mode==5) {
        CrosswordActivity crosswordActivity = (CrosswordActivity) activityRef.get();
        crosswordActivity.onCloudLoadResult(crosswordDownload);
      } else if (mode==6) {
        CrosswordActivity crosswordActivity = (CrosswordActivity) activityRef.get();
        crosswordActivity.onFindWordResult(crosswordDownload);
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected Object doInBackground(Object[] url) {
    // Only the first argument is used; more than one URL is ignored.
    return fetchUrl((String) url[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    // AsyncTask runs this on the main thread, so the activity callbacks can update views.
    deliverResult((String) result);
  }
}
