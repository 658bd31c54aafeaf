/*
 * Shows a ColorPickerView in an AlertDialog with OK and Cancel buttons. The view starts at
 * initialColor, and OK passes the view's current color to the listener.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

class ColorPickerDialog extends AlertDialog {

  private final ColorPickerView picker;

  ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
    super(context);

    RelativeLayout layout = new RelativeLayout(context);
    RelativeLayout.LayoutParams pickerParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    pickerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    picker = new ColorPickerView(context);
    picker.setColor(initialColor);
    layout.addView(picker, pickerParams);
    // One handler serves both buttons and switches on which. AlertDialog buttons dismiss the
    // dialog after their click anyway, so the positive branch only has to report the color.
    DialogInterface.OnClickListener okClick = new  DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            final int selectedColor = picker.getColor();
            // The listener is captured from the constructor and is called without a null check, so
            // a null listener makes OK throw.
            listener.onColorSelected(selectedColor);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
        }
      }
    };

    this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), okClick);
    this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), okClick);
    // The RelativeLayout centres the picker, and ColorPickerView.onMeasure then squares it to the
    // smaller of the offered sides.
    this.setView(layout);
  }

  public interface OnColorSelectedListener {
    void onColorSelected(int c);
  }
}
