/*
 * Static helpers that drive activities the way a user would under Robolectric. start keeps each
 * activity's ActivityController so that next and returnResult can later pause and resume it the
 * way a device would. Taps find views by their visible text and then idle the main looper, so
 * posted work and AsyncTask results have landed before the caller checks anything. setUp must run
 * at the start of every test, because the controller map and DatabaseHelper's instance are static
 * and carry over from one test to the next.
 */
package com.jalvadex.crosswords.cryptic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Drives the app as a user does: from its start, screen to screen. */
final class Screens {

    /**
     * Keyed by the activity each controller built. Entries are removed only by setUp, so finished
     * activities stay in the map until then.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Screens() {
    }

    /**
     * Each test is a new start of the app's process, so the database helper that the last one
     * kept is let go. AsyncTasks run their background work on the calling thread; their results
     * come on idle().
     */
    static void setUp() {
        try {
            // This reaches the private static field by reflection; null is both the owner, since
            // the field is static, and the new value. A renamed field makes every test fail with
            // an AssertionError.
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric's InlineExecutorService runs each task on the thread that submits it, so an
        // AsyncTask's background work is already done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        controllers.clear();
    }

    static void idle() {
        // This runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets 40 display frames pass, in which the screen is drawn and animations move on. */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Each frame draws onto this one canvas, sized to the laid-out decor view.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            // 40 frames of 16 ms move the looper clock on by 640 ms, enough for delayed posts and
            // animations within that time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Taps the shown button or view whose text is {@code text}, as a user does. */
    static void click(Activity activity, String text) {
        // The first match in depth-first order wins, so duplicate texts resolve to the earlier
        // view in the tree.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle();
    }

    /** Opens the crossword's menu and taps one of its items. */
    static void menu(CrosswordActivity crossword, String item) {
        // The item is looked up only after the first tap's idle, once the menu is shown.
        click(crossword, "Menu");
        click(crossword, item);
    }

    private static View find(View view, String text) {
        // contentEquals compares characters only, so styled text still matches. Views that are not
        // shown are skipped, and so are the children of hidden groups.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts an activity and brings it to the front. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate and resume and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts the app from its launcher activity and continues from the splash to the crossword. */
    static CrosswordActivity openCrossword() {
        // A null intent lets Robolectric build a default intent for the activity.
        MainActivity main = start(MainActivity.class, null);
        click(main, "Continue");
        return next(main, CrosswordActivity.class);
    }

    /**
     * Sets up the activity that {@code from} started last, which must be of the given class;
     * {@code from} pauses, as it does on a device.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent from the queue; if from started nothing, it is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing the caller before the new activity starts matches a device's order, and the
        // pause triggers whatever the caller saves on pause.
        controllers.get(from).pause();
        return start(type, intent);
    }

    /** Hands the finished activity's result back to the one that started it, which resumes. */
    static void returnResult(Activity parent, Activity finished) {
        // The finished activity must have called finish(), because its result code and intent are
        // read from its shadow.
        assertEquals(true, finished.isFinishing());
        controllers.get(finished).pause();
        // Robolectric matches the finished activity's own intent to the request code the parent
        // started it with and calls the parent's onActivityResult.
        shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controllers.get(parent).resume();
        idle();
    }

    /** Runs the services that the app started, as the device would, and delivers what they send. */
    static void runStartedServices() {
        Intent intent;
        // The loop runs until no started service is left, so services started while one was
        // handled also run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every intent is handed to a DataGetterIS, whatever component it names, and
            // onHandleIntent runs on this thread.
            Robolectric.buildService(DataGetterIS.class, intent).create().get().onHandleIntent(intent);
            idle();
        }
    }

    /** Taps a row of a list. */
    static void tapItem(ListView list, int position) {
        // The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Presses keys on the crossword's keyboard, letters or key codes. */
    static void type(CrosswordActivity activity, String letters) {
        for (char letter : letters.toCharArray()) {
            // Each char widens to its int code, the same values the key codes share with letters.
            activity.onRelease(letter);
        }
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog shown last. */
    static void answerDialog(int which) {
        // If no dialog has been shown, getLatestAlertDialog returns null and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static CrosswordCellView cell(CrosswordActivity activity, int row, int col) {
        LinearLayout grid = activity.findViewById(R.id.grid);
        // The grid's children are row layouts that hold the cell views, both counted from index 0.
        return (CrosswordCellView) ((LinearLayout) grid.getChildAt(row)).getChildAt(col);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only in the runtime class, not its superclasses, so the field
            // must be declared there.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
