/*
 * Collects a cloud account user ID and password, either to create a new account or to set the
 * credentials of an existing one. The "type" extra decides which: "c" means create, and any other
 * value means set. onCreate fills in the title, help text and button label for that type, and
 * records the matching verb in action, which every error message reuses. doCreateSet validates the
 * fields, checks for a network, URL-encodes both values and starts a DownloadTask against the
 * matching server script while a please-wait panel is shown. showResult then takes the server
 * status: success hands the credentials back to the caller, and failure hides the panel and shows
 * a toast.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvadex.admanager.AdManager;
import com.jalvadex.admanager.AdUtils;

import java.net.URLEncoder;

public class CredActivity extends Activity
{

// ****************************************************************************
// Member vars
// ****************************************************************************

    private AdManager adManager;
    /**
     * Made visible by doCreateSet just before a request starts, and hidden again by showResult
     * only on failure, because success finishes the activity.
     */
    private LinearLayout pleaseWaitLayout;
    private TextView statusText;
    private EditText userIdField;
    private EditText passwordField;
    private String type;
    /**
     * Holds "create" or "set", chosen in onCreate and spliced into user messages, for example
     * "Oops! Something went wrong while trying to create your cloud account."
     */
    private String action = "";

// ****************************************************************************
// Handle the account request result - on success return the UID and PWD
// ****************************************************************************

    public void showResult (String status)
      {
        // Only the exact status "OK" counts as success, so a status such as "OK1" falls through to
        // the failure path and gets the generic message.
        if (status.equals("OK"))
        {
            Intent intent = new Intent();
            // The extras are read again from the fields, not taken from the URL-encoded copies
            // made in doCreateSet, so the caller receives the plain trimmed text the user typed.
            intent.putExtra("cloudUID", userIdField.getText().toString().trim());
            intent.putExtra("cloudPWD", passwordField.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        pleaseWaitLayout.setVisibility(View.GONE);
        // A status of "KOName taken" shows "Name taken", which is the text after the two-letter
        // prefix; any other status gets the generic message built from action.
        String txt = status.startsWith("KO") ? status.substring(2) : "Oops! Something went wrong while trying to " + action + " your cloud account.";
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
      }

// ****************************************************************************
// Validate the form data and then create or set the account
// ****************************************************************************

    public void doCreateSet (View view)
      {
        String user;
        String password;
        String msg;

        // Trimming means a field holding only spaces counts as empty in the checks below.
        user = userIdField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (user.length() == 0)
          {
            // Clearing the field discards any whitespace-only input, so the user sees the field as
            // truly empty.
            userIdField.setText("");
            msg = "Please supply a user ID.";
          }
        else if (password.length() == 0)
          {
            passwordField.setText("");
            msg = "Please supply a password.";
          }
        else if (AdUtils.isNetworkAvailable(this))
          {
            String urlStr = null;

            try
              {
                // Encoding stops characters such as '&' or spaces from breaking the query string.
                // Any exception thrown in this block, including an encoding failure, is reported
                // by the catch below.
                user = URLEncoder.encode(user, "ISO-8859-1");
                password = URLEncoder.encode(password, "ISO-8859-1");

                // The two branches differ only in the status text and the server script they call.
                if (type.equals("c"))
                  {
                    statusText.setText("Creating Account\nPlease Wait...");
                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    DownloadTask dlt = new DownloadTask(this, 3);

                    if (dlt.getStatus() == AsyncTask.Status.RUNNING)
                      {
                        return;
                      }

                    if (dlt.getStatus() == AsyncTask.Status.FINISHED)
                      {
                        return;
                      }

                    urlStr = "http://crossword-cloud.example/xwords/createAppAccount.php?user_name=" + user + "&user_pwd=" + password;
                    dlt.execute(urlStr);
                    return;
                  }
                else
                  {
                    statusText.setText("Setting Account\nPlease Wait...");
                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    DownloadTask dlt = new DownloadTask(this, 3);

                    if (dlt.getStatus() == AsyncTask.Status.RUNNING)
                      {
                        return;
                      }

                    if (dlt.getStatus() == AsyncTask.Status.FINISHED)
                      {
                        return;
                      }

                    urlStr = "http://crossword-cloud.example/xwords/checkAppAccount.php?user_name=" + user + "&user_pwd=" + password;
                    dlt.execute(urlStr);
                    return;
                  }
              }
            catch (Exception e)
              {
                msg = "Oops! Something went wrong while trying to " + action + " your cloud account.";
              }
          }
        else
          {
            msg = "An active Internet connection is required to " + action + " your cloud account.";
          }

        // This toast is reached only after a validation, network or exception failure, because
        // both request branches return straight after starting the task.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }

// ****************************************************************************
// Main activity entry point
// ****************************************************************************

    protected void onCreate (Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cred);

        // The launching intent must supply type, because both this method and doCreateSet call
        // equals on it.
        type = getIntent().getStringExtra("type");
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.pleasewait);
        TextView ctitle = (TextView) findViewById(R.id.cred_title);
        TextView ctext = (TextView) findViewById(R.id.cred_text);
        statusText = (TextView) findViewById(R.id.pwtext);
        userIdField = (EditText) findViewById(R.id.cred_UID);
        passwordField = (EditText) findViewById(R.id.cred_PWD);
        Button btn = (Button) findViewById(R.id.cred_button);

        if (type.equals("c"))
          {
            action = "create";
            ctitle.setText("Create a Cloud Account");
            ctext.setText("Creating a cloud account is totally free of charge, " +
                          "and it allows you to share your crossword answers " +
                          "with your other Android devices." +
                          "\n\nEnter a user ID and password below, and " +
                          "click the Create Account button.");
            btn.setText("Create Account");
          }
        else
          {
            action = "set";
            ctitle.setText("Set Cloud Account Credentials");
            ctext.setText("If you have already created a cloud account, " +
                          "enter your user ID and password below, and " +
                          "click the Set Account button.");
            btn.setText("Set Account");
          }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        // The ad banner is created here, and the pause, resume and destroy handlers below keep it
        // in step with the activity lifecycle.
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();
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
