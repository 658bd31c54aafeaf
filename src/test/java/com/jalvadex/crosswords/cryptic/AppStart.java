/*
 * Runs the app end to end under Robolectric and records the screen it ends on. It starts a local
 * CrosswordServer on a free port and points the JVM's http proxy at it. Screens then starts the
 * launcher activity the manifest names and follows each text in the tap property, moving to
 * whatever activity a tap starts and running any services it queued. The last screen is drawn into
 * a bitmap, written as a PNG, and its visible texts are printed. Screens.setUp must run before the
 * first start so that shared state from earlier runs is reset.
 */
package com.jalvadex.crosswords.cryptic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import standin.CrosswordServer;

/**
 * The app's start under Robolectric (mvn -q test -Dtest=AppStart): launches the manifest's launcher
 * activity as a device would, with the crossword servers' stand-in as its http proxy, taps the
 * texts given in -Dtap (comma-separated, following each screen that a tap opens), then saves the
 * screen as target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from the
        // server's address for the proxy setting.
        HttpServer server = CrosswordServer.start(0, Paths.get("stubs/server/crosswords.txt"), Paths.get("stubs/server/words.txt"));
        // These are JVM-wide system properties, so every http URL opened in this process is sent
        // to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        Screens.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This resolves the launch intent to the manifest's launcher activity, and info.name is
        // the class name that is loaded by reflection.
        ActivityInfo info = launch.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        Activity screen = Screens.start(Class.forName(info.name).asSubclass(Activity.class), launch);
        // An unset property splits into one empty string, and a doubled comma gives another; the
        // empty check skips both.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            Screens.click(screen, text);
            // Peeking leaves the intent queued, so Screens.next can still take it, check its class
            // and pause the current screen.
            Intent started = shadowOf(screen).peekNextStartedActivity();
            if (started != null) {
                screen = Screens.next(screen, Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class));
            }
            // Services run after the switch, so their results reach the screen that is now
            // current.
            Screens.runStartedServices();
        }
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + ", saved as target/screen.png:");
        printTexts(root);
        server.stop(0);
    }

    /**
     * Walks the tree depth-first in child order and prints each shown TextView with non-empty
     * text; buttons and edit fields are TextViews too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
