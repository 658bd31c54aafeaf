/*
 * Stand-in for the support library's AlertDialog, with the calls that the code makes; the
 * platform AlertDialog does the work.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    /** Sets the dialog's content view. */
    public void a(View view) {
        setView(view);
    }
}
