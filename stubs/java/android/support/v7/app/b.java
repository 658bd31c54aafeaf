/*
 * Stand-in for the support library's alert dialog and its builder under their shrunk names; no
 * registry serves them so. The platform AlertDialog and its builder do the work.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class b extends AlertDialog {

    b(Context context) {
        super(context);
    }

    /** Sets the message. */
    public void a(CharSequence message) {
        setMessage(message);
    }

    /** Sets the icon. */
    public void a(int iconId) {
        setIcon(iconId);
    }

    /** Sets a button. */
    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public static class a {
        private final b dialog;

        public a(Context context) {
            dialog = new b(context);
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        /** Sets the message. */
        public a b(CharSequence message) {
            dialog.a(message);
            return this;
        }

        /** Sets the icon. */
        public a a(int iconId) {
            dialog.a(iconId);
            return this;
        }

        /** Sets the positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.a(BUTTON_POSITIVE, text, listener);
            return this;
        }

        /** Sets the negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.a(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** Gives the dialog. */
        public b b() {
            return dialog;
        }

        /** Shows the dialog. */
        public b c() {
            dialog.show();
            return dialog;
        }
    }
}
