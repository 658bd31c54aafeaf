/*
 * Stand-in for the support library's activity base class, which the code names by its shrunk
 * name; no registry serves it under that name. The platform Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}
