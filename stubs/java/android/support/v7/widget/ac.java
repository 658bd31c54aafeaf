/*
 * Stand-in for the support library's view base class under its shrunk name; no registry serves
 * it so. The platform View does the work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class ac extends View {

    public ac(Context context) {
        super(context);
    }
}
