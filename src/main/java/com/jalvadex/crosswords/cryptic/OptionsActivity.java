/*
 * Options screen for screen-on, small grid, the selected and block colours, and the cell number
 * size. onCreate loads each value from the Options preferences and keeps a saved* copy of it. The
 * click handlers change only the working fields and their views, and onPause writes the working
 * values back. goBack, used by both Done and Back, compares the working values with the saved
 * copies and sets RESULT_OK only when something changed, so the caller can tell whether to reapply
 * options. When nothing changed, the result is left at the Activity default.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvadex.admanager.AdManager;

public class OptionsActivity extends Activity
{

// ****************************************************************************
// Member vars
// ****************************************************************************

    private AdManager adManager;
    private ImageView screenOnImage;
    private ImageView smallGridImage;
    private TextView selectedColourView;
    private TextView selectedBlockColourView;
    private Spinner numSizeSpinner;
    private boolean screenOn;
    private int selectedColour;
    private int selectedBlockColour;
    private boolean smallGrid;
    private int cellNumSize;
    /**
     * These saved* fields are a snapshot taken once in onCreate. Nothing else writes them, so
     * goBack always compares against the values this screen opened with.
     */
    private boolean savedScreenOn;
    private int savedColour;
    private int savedBlockColour;
    private boolean savedSmallGrid;
    private int savedCellNumSize;

// ****************************************************************************
// Exit the activity
// ****************************************************************************

    private void goBack()
      {
        // cellNumSize is not updated when the spinner changes, so it is refreshed from the spinner
        // here before the comparison.
        cellNumSize = numSizeSpinner.getSelectedItemPosition();

        // Only the end state counts: toggling small grid twice leaves smallGrid equal to
        // savedSmallGrid, so no result is set for it.
        if ((savedScreenOn != screenOn) ||
            (savedColour != selectedColour) ||
            (savedBlockColour != selectedBlockColour) ||
            (savedSmallGrid != smallGrid) ||
            (savedCellNumSize != cellNumSize))
          {
            Intent intent = new Intent();
            // The intent carries no extras; the RESULT_OK code alone tells the caller that an
            // option changed.
            setResult(RESULT_OK, intent);
          }

        finish();
      }

// ****************************************************************************
// Done clicked
// ****************************************************************************

    public void doDone (View view)
      {
        goBack();
      }

// ****************************************************************************
// Catch the backbutton
// ****************************************************************************

    @Override
    public void onBackPressed()
      {
        goBack();
      }

// ****************************************************************************
// Main activity entry point
// ****************************************************************************

    @Override
    protected void onCreate (Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager = new AdManager(this, adLayout, CrosswordActivity.adType, true, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 0, false, "market://details?id=com.jalvadex.crosswords.cryptic.adfree");
        adManager.start();
        SharedPreferences options = getSharedPreferences("Options", MODE_PRIVATE);
        screenOn = options.getBoolean("screenOn", true);
        // The same default colours are written out again in resetDefaults, so changing a default
        // here means changing it there to match.
        selectedColour = options.getInt("selectedColour", 0xFFFFA0A0);
        selectedBlockColour = options.getInt("selectedBlockColour", 0xFFE0E0F0);
        smallGrid = options.getBoolean("smallGrid", false);
        // The size is stored as a spinner position, where 0 selects the first entry of the numsize
        // array.
        cellNumSize = options.getInt("cellNumSize", 0);
        savedScreenOn = screenOn;
        savedColour = selectedColour;
        savedBlockColour = selectedBlockColour;
        savedSmallGrid = smallGrid;
        savedCellNumSize = cellNumSize;
        screenOnImage = (ImageView) findViewById(R.id.screenOnImage);

        if (screenOn)
          screenOnImage.setImageResource(R.drawable.checkon);
        else
          screenOnImage.setImageResource(R.drawable.checkoff);

        selectedColourView = (TextView) findViewById(R.id.selectedColourImage);
        selectedColourView.setBackgroundColor(selectedColour);
        selectedBlockColourView = (TextView) findViewById(R.id.selectedBlockColourImage);
        selectedBlockColourView.setBackgroundColor(selectedBlockColour);
        smallGridImage = (ImageView) findViewById(R.id.smallGridImage);

        if (smallGrid)
          smallGridImage.setImageResource(R.drawable.checkon);
        else
          smallGridImage.setImageResource(R.drawable.checkoff);

        numSizeSpinner = (Spinner) findViewById(R.id.numSize);

        ArrayAdapter<CharSequence> nsSpinnerAdapter = ArrayAdapter.createFromResource(this,
            R.array.numsize, R.layout.spinner_item);

        nsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        numSizeSpinner.setAdapter(nsSpinnerAdapter);
        // The stored value came from getSelectedItemPosition in onPause, so it is a position in
        // this same array.
        numSizeSpinner.setSelection(cellNumSize);
      }

// ****************************************************************************
// On destroy handler
// ****************************************************************************

    @Override
    public void onDestroy()
      {
        adManager.destroy();
        super.onDestroy();
      }

// ****************************************************************************
// On pause handler
// ****************************************************************************

    @Override
    public void onPause()
      {
        adManager.pause();
        // Saving runs on every pause, not only on Done or Back, so changes are stored even when no
        // result is set. They are written before the calling activity resumes.
        SharedPreferences options = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = options.edit();
        editor.putBoolean("screenOn", screenOn);
        editor.putInt("selectedColour", selectedColour);
        editor.putInt("selectedBlockColour", selectedBlockColour);
        editor.putBoolean("smallGrid", smallGrid);
        // The value is read from the spinner rather than from cellNumSize, which may still hold
        // the value loaded in onCreate.
        editor.putInt("cellNumSize", numSizeSpinner.getSelectedItemPosition());
        editor.commit();
        super.onPause();
      }

// ****************************************************************************
// On resume handler
// ****************************************************************************

    @Override
    public void onResume()
      {
        super.onResume();
        adManager.resume();
      }

// ****************************************************************************
// Reset defaults clicked
// ****************************************************************************

    public void resetDefaults (View view)
      {
        // Only the working values are reset and nothing is stored until onPause. The saved copies
        // stay as loaded, so goBack still reports a change when the defaults differ from them.
        screenOn = true;
        smallGrid = false;
        selectedColour = 0xFFFFA0A0;
        selectedBlockColour = 0xFFE0E0F0;
        screenOnImage.setImageResource(R.drawable.checkon);
        smallGridImage.setImageResource(R.drawable.checkoff);
        selectedColourView.setBackgroundColor(selectedColour);
        selectedBlockColourView.setBackgroundColor(selectedBlockColour);
        // cellNumSize is left alone, because goBack and onPause both read the size from the
        // spinner.
        numSizeSpinner.setSelection(0);
      }

// ****************************************************************************
// Set the selected block colour
// ****************************************************************************

    public void setSelectedBlockColour (View view)
      {
        // The dialog starts on the current block colour, and its callback updates the field and
        // the swatch together so they stay in step.
        ColorPickerDialog dlg = new ColorPickerDialog(this, selectedBlockColour, new ColorPickerDialog.OnColorSelectedListener()
          {
            @Override
            public void onColorSelected(int color)
              {
                selectedBlockColour = color;
                selectedBlockColourView.setBackgroundColor(selectedBlockColour);
              }
          });

        dlg.show();
      }

// ****************************************************************************
// Set the selected colour
// ****************************************************************************

    public void setSelectedColour(View view)
      {
        // This handler works the same way as the block colour picker, but for selectedColour and
        // its swatch.
        ColorPickerDialog dlg = new ColorPickerDialog(this, selectedColour, new ColorPickerDialog.OnColorSelectedListener()
            {
              @Override
              public void onColorSelected(int color)
                {
                  selectedColour = color;
                  selectedColourView.setBackgroundColor(selectedColour);
                }
            });

        dlg.show();
      }

// ****************************************************************************
// Toggle the screen on variable
// ****************************************************************************

    public void toggleScreenOn (View view)
      {
        // The flag and its check image change together, so the image always matches the value that
        // onPause will store.
        if (screenOn)
          {
            screenOn = false;
            screenOnImage.setImageResource(R.drawable.checkoff);
          }
        else
          {
            screenOn = true;
            screenOnImage.setImageResource(R.drawable.checkon);
          }
      }

// ****************************************************************************
// Toggle the small grid on variable
// ****************************************************************************

    public void toggleSmallGrid (View view)
      {
        // Small grid is toggled the same way as screen-on, keeping smallGrid and its check image
        // in step.
        if (smallGrid)
          {
            smallGrid = false;
            smallGridImage.setImageResource(R.drawable.checkoff);
          }
        else
          {
            smallGrid = true;
            smallGridImage.setImageResource(R.drawable.checkon);
          }
      }
  }
