/*
 * Downloads crossword data from a URL in the background, imports it and broadcasts the outcome.
 * The response body is read and checked for an "OK" prefix. If it has one, the rest is decrypted
 * with AesDecryptor and handed to DatabaseHelper.importCrosswords. Whatever the outcome, it then
 * counts the stored crosswords of the requested type and sends a LIST_LOADED broadcast carrying
 * SUCCESS and COUNT. Listeners therefore always get a reply, even when the download fails.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataGetterIS extends IntentService
{

    public DataGetterIS()
      {
        super("DataGetterIS");
      }

    @Override
    protected void onHandleIntent (Intent intent)
      {
        // IntentService runs this method on a worker thread, one intent at a time, so the blocking
        // network read below is allowed here.
        String urlStr = intent.getStringExtra("URL");
        String type = intent.getStringExtra("CWType");
        String resp = "";
        HttpURLConnection conn = null;

        try
          {
            URL urlObj = new URL(urlStr);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("GET");
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine strips line endings, so a body spread over several lines is joined without
            // separators before the "OK" check.
            while ((line = br.readLine()) != null)
              sb.append(line);

            br.close();
            conn.disconnect();
            resp = sb.toString();
          }
        catch (Exception ignore)
          {
          }
        finally
          {
            if (conn != null)
              conn.disconnect();
          }

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        boolean success = false;

        // If the download throws, resp stays as initialised and fails this test, so success stays
        // false and the import is skipped.
        if (resp.startsWith("OK"))
          {
            String dt = AesDecryptor.decrypt(resp.substring(2), 1);

            if (dt != null)
              success = db.importCrosswords(dt);
          }

        // The count is taken even after a failure, so the receiver can still show the crosswords
        // of the requested type that are already stored.
        int count = db.countCrosswords(type);
        Intent brdIntent = new Intent();
        brdIntent.setAction("com.jalvadex.crosswords.cryptic.LIST_LOADED");
        brdIntent.addCategory(Intent.CATEGORY_DEFAULT);
        brdIntent.putExtra("SUCCESS", success);
        brdIntent.putExtra("COUNT", count);
        sendBroadcast(brdIntent);
      }
    }
