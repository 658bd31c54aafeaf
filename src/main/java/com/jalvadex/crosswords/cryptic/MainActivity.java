/*
 * Launch splash screen that either moves straight on to CrosswordActivity or waits for the
 * Continue button. The "showSplash" flag in the ShowSplash preferences decides which, and the
 * on-screen checkbox writes that flag back whenever it changes. Every launch also resets
 * "waitingForResult" in the Settings preferences and shows the app name and installed version.
 * Back asks for confirmation before finishing.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class MainActivity extends Activity
{

// ****************************************************************************
// Constants
// ****************************************************************************

    private final String splashPrefName = "ShowSplash";

// ****************************************************************************
// Members
// ****************************************************************************

    private CheckBox splashCheckBox;

// ****************************************************************************
// Start the main crossword activity
// ****************************************************************************

    private void openCrossword()
      {
        Intent i = new Intent(this, CrosswordActivity.class);
        this.startActivity(i);
        // Finishing takes the splash off the back stack, so Back from the crossword screen does
        // not return here.
        finish();
      }

// ****************************************************************************
// Continue button has been clicked
// ****************************************************************************

    public void continueButton (View v)
      {
        openCrossword();
      }

// ****************************************************************************
// Backbutton has been pressed
// ****************************************************************************

    @Override
    public void onBackPressed()
      {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Cryptic Crosswords");
        builder.setMessage("Are you sure that you want to exit Cryptic Crosswords?");
        builder.setIcon(R.drawable.quest);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            { public void onClick(DialogInterface dialog, int id)
              {
                dialog.dismiss();
                finish();
              }
            });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            { public void onClick(DialogInterface dialog, int id)
              { dialog.dismiss(); }
            });

        builder.show();
      }

// ****************************************************************************
// Main activity entry point
// ****************************************************************************

    @Override
    protected void onCreate (Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // This flag is reset on every launch so that a true value stored by an earlier run does
        // not carry over. commit writes it synchronously, before the rest of onCreate runs.
        editor.putBoolean("waitingForResult", false);
        editor.commit();
        SharedPreferences preferences = getSharedPreferences(splashPrefName, MODE_PRIVATE);
        boolean showSplash = preferences.getBoolean("showSplash", true);
        TextView tv = (TextView) findViewById(R.id.apptitle);
        tv.setText(getResources().getString(R.string.app_name));
        TextView versionView = (TextView) findViewById(R.id.version);

        try
          {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // splash_ver is a format string that takes the version name. Any failure leaves the
            // version view showing what the layout gave it.
            String version = String.format(getString(R.string.splash_ver), pi.versionName);

            if (versionView != null)
              versionView.setText(version);
          }
        catch (Exception ignore)
          {
          }

        splashCheckBox = (CheckBox) findViewById(R.id.checkBox1);

        if (splashCheckBox != null)
          splashCheckBox.setChecked(showSplash);

        // When the splash is turned off, the layout is still inflated and the checkbox set up
        // before openCrossword finishes this activity.
        if (! showSplash)
          openCrossword();
      }

// ****************************************************************************
// Show Splash Checkbox has been changed on the page
// ****************************************************************************

    public void showSplashChanged (View view)
      {
        SharedPreferences preferences = getSharedPreferences(splashPrefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The checkbox state is stored at once, so unchecking it makes the next launch go straight
        // to the crossword.
        editor.putBoolean("showSplash", splashCheckBox.isChecked());
        editor.commit();
      }
  }
