/*
 * Exercises the features that reach the crossword and cloud servers through a local
 * CrosswordServer, which every http request in the JVM reaches as its proxy. The server starts
 * once for the class, with the shipped crosswords plus 35 generated ones, and the proxy properties
 * are cleared when it stops. Each test still resets app state through Screens.setUp and starts
 * from openCrossword. Services the app starts stay queued until runStartedServices runs them, so a
 * test can see the loading state first.
 */
package com.jalvadex.crosswords.cryptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.CrosswordServer;

/** The jobs that reach the crossword servers, through their stand-in as the app's http proxy. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static HttpServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // the shipped crosswords and 35 more, so that the list runs to a second page
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/crosswords.txt")));
        // Each added crossword copies the first line's text from its first "--;--" onwards; only
        // the number before it differs.
        String grid = lines.get(0).substring(lines.get(0).indexOf("--;--"));
        // The numbers 300 to 334 make 35 added crosswords.
        for (int n = 300; n < 335; n++) {
            lines.add(n + ":c:5" + grid);
        }
        // A temporary file keeps the shipped data file unchanged.
        Path data = Files.createTempFile("crosswords", ".txt");
        Files.write(data, lines);
        server = CrosswordServer.start(0, data, Paths.get("stubs/server/words.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // These are set before any test runs, so every request the app makes goes to this server.
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopStandIn() {
        // Clearing the properties keeps later test classes in the same JVM from sending requests
        // to a server that has stopped.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void selectACrosswordLoadsTheListDownloadsOneAndOpensALoadedOne() {
        CrosswordActivity crossword = Screens.openCrossword();
        SelectActivity select = openSelect(crossword);
        // The overlay is up because the list service has not run yet.
        assertEquals(View.VISIBLE, select.findViewById(R.id.overlay).getVisibility());
        Screens.runStartedServices();

        ListView list = select.findViewById(R.id.cwlist);
        // A page holds 30 rows, and the second page holds the remaining 9.
        assertEquals(30, list.getCount());
        assertEquals("Crossword No. 111", text(list, 0, R.id.title));
        assertEquals("Not loaded", text(list, 1, R.id.details));
        select.findViewById(R.id.forward).performClick();
        Screens.idle();
        assertEquals("Page 2", ((TextView) select.findViewById(R.id.page)).getText().toString());
        assertEquals(9, list.getCount());
        select.findViewById(R.id.back).performClick();
        Screens.idle();
        assertEquals("Crossword No. 112", text(list, 1, R.id.title));

        // Tapping a crossword that is not loaded downloads it, and the crossword screen then shows
        // its 5-row grid.
        Screens.tapItem(list, 1);
        Screens.returnResult(crossword, select);
        LinearLayout grid = crossword.findViewById(R.id.grid);
        assertEquals(5, grid.getChildCount());
        assertEquals("S", Screens.cell(crossword, 0, 0).getAnswer());
        assertTrue(Screens.cell(crossword, 1, 1).isBlock());
        assertTrue(Screens.cell(crossword, 3, 3).isBlock());

        // Without running any service again, the reopened list shows crossword 112 as Loaded.
        select = openSelect(crossword);
        list = select.findViewById(R.id.cwlist);
        assertEquals("Loaded", text(list, 1, R.id.details));
        Screens.tapItem(list, 0);
        Screens.returnResult(crossword, select);
        // Tapping row 0 goes back to crossword 111 and its 13 rows.
        assertEquals(13, grid.getChildCount());
    }

    @Test
    public void offlineTheSelectScreenShowsTheOfflineMessage() {
        CrosswordActivity crossword = Screens.openCrossword();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the select screen shows its error view and a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectActivity select = openSelect(crossword);
        assertEquals(View.VISIBLE, select.findViewById(R.id.errorview).getVisibility());
        assertEquals("An active Internet connection is required to get crosswords from the crossword server.", Screens.toast());
    }

    @Test
    public void cloudAccountThenCloudLoadAndSave() {
        CrosswordActivity crossword = Screens.openCrossword();
        // Cloud load with no account offers to create one. An empty user ID, then an empty
        // password, each stop with a toast.
        Screens.menu(crossword, "Cloud load");
        Screens.click(crossword, "Create a cloud account");
        CredActivity cred = Screens.next(crossword, CredActivity.class);
        Screens.click(cred, "Create Account");
        assertEquals("Please supply a user ID.", Screens.toast());
        ((EditText) cred.findViewById(R.id.cred_UID)).setText("ann");
        Screens.click(cred, "Create Account");
        assertEquals("Please supply a password.", Screens.toast());
        ((EditText) cred.findViewById(R.id.cred_PWD)).setText("secret");
        Screens.click(cred, "Create Account");
        Screens.returnResult(crossword, cred);
        // the load that waited for the account is carried out
        assertEquals("No saved data for crossword No. 111 was found on the cloud.", Screens.toast());

        // Clue row 1 is 1 across, so the letters go into cells (0, 0) to (0, 2).
        Screens.tapItem(crossword.findViewById(R.id.clues), 1);
        Screens.type(crossword, "INS");
        Screens.menu(crossword, "Cloud save");
        assertEquals("Crossword No. 111 was saved to the cloud.", Screens.toast());

        Screens.menu(crossword, "Clear crossword");
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.menu(crossword, "Cloud save");
        assertEquals("There is nothing to save.", Screens.toast());
        Screens.menu(crossword, "Cloud load");
        assertEquals("Crossword No. 111 was loaded from the cloud.", Screens.toast());
        assertEquals("I", Screens.cell(crossword, 0, 0).getVal());
        assertEquals("S", Screens.cell(crossword, 0, 2).getVal());
    }

    @Test
    public void cloudAccountErrorsShowTheServersMessage() throws Exception {
        // A direct request, sent through the same proxy properties, creates the account "taken"
        // before the app runs, so the app's attempt to create it fails.
        try (InputStream in = new URL("http://crossword-cloud.example/xwords/createAppAccount.php?user_name=taken&user_pwd=pw").openStream()) {
            in.readAllBytes();
        }
        CrosswordActivity crossword = Screens.openCrossword();
        Screens.menu(crossword, "Cloud save");
        Screens.click(crossword, "Create a cloud account");
        CredActivity cred = Screens.next(crossword, CredActivity.class);
        ((EditText) cred.findViewById(R.id.cred_UID)).setText("taken");
        ((EditText) cred.findViewById(R.id.cred_PWD)).setText("other");
        Screens.click(cred, "Create Account");
        assertEquals("That user ID is already taken.", Screens.toast());
        // finish() is called because returnResult requires the activity to be finishing.
        cred.finish();
        Screens.returnResult(crossword, cred);

        Screens.menu(crossword, "Cloud save");
        Screens.click(crossword, "Set cloud account");
        cred = Screens.next(crossword, CredActivity.class);
        ((EditText) cred.findViewById(R.id.cred_UID)).setText("taken");
        ((EditText) cred.findViewById(R.id.cred_PWD)).setText("other");
        Screens.click(cred, "Set Account");
        assertEquals("The user ID or password is wrong.", Screens.toast());
        ((EditText) cred.findViewById(R.id.cred_PWD)).setText("pw");
        // The right password sets the account, and the save that was waiting then finds the empty
        // grid with nothing to save.
        Screens.click(cred, "Set Account");
        Screens.returnResult(crossword, cred);
        assertEquals("There is nothing to save.", Screens.toast());
    }

    @Test
    public void findWordListsTheMatchesAndATapPutsTheWordIntoTheGrid() {
        CrosswordActivity crossword = Screens.openCrossword();
        // Find word needs a selected clue and shows a toast without one.
        Screens.menu(crossword, "Find word");
        assertEquals("No clue is currently selected.", Screens.toast());

        Screens.tapItem(crossword.findViewById(R.id.clues), 2); // 8 across, INNER
        Screens.type(crossword, "I");
        Screens.menu(crossword, "Find word");
        ListActivity words = Screens.next(crossword, ListActivity.class);
        ListView list = words.findViewById(R.id.wordlist);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            found.add(text(list, i, R.id.word));
        }
        assertEquals(List.of("ideal", "image", "inapt", "index", "inner", "input", "issue"), found);

        // The listener is called directly with a null view; position 4 is "inner".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        DefinitionActivity definition = Screens.next(words, DefinitionActivity.class);
        WebView web = definition.findViewById(R.id.webView);
        // Only the end of the URL is checked, so any prefix before the word's query passes.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("define:inner"));
        // The definition screen is finished so returnResult accepts it and the word list resumes.
        definition.finish();
        Screens.returnResult(words, definition);

        // Tapping "inner" enters it into 8 across and marks the clue filled.
        Screens.tapItem(list, 4);
        Screens.returnResult(crossword, words);
        StringBuilder entered = new StringBuilder();
        for (int c = 8; c < 13; c++) {
            entered.append(Screens.cell(crossword, 1, c).getVal());
        }
        assertEquals("INNER", entered.toString());
        assertTrue(((ListItem) crossword.<ListView>findViewById(R.id.clues).getItemAtPosition(2)).isFilled());

        Screens.menu(crossword, "Find word");
        assertEquals("You have already completed that clue.", Screens.toast());

        Screens.tapItem(crossword.findViewById(R.id.clues), 3); // 9 across, 7 letters
        // No word matches 9 across starting QQ, so only a toast is shown.
        Screens.type(crossword, "QQ");
        Screens.menu(crossword, "Find word");
        assertEquals("No matching words were found.", Screens.toast());
    }

    @Test
    public void progressIsStoredOnPauseShownInTheListAndBackOnTheNextStart() {
        CrosswordActivity crossword = Screens.openCrossword();
        Screens.tapItem(crossword.findViewById(R.id.clues), 2); // 8 across, INNER
        Screens.type(crossword, "INNEX");
        // Opening the select screen pauses the crossword, which stores its progress before the
        // list is built.
        SelectActivity select = openSelect(crossword);
        Screens.runStartedServices();
        ListView list = select.findViewById(R.id.cwlist);
        // 5 of the 120 white cells are filled, 4 of them right
        assertEquals("4% Complete", text(list, 0, R.id.complete));
        // 5 / 120 is about 4.2 and 4 / 120 about 3.3, shown as the whole percents 4 and 3.
        assertEquals("3% Correct", text(list, 0, R.id.correct));

        CrosswordActivity again = Screens.openCrossword();
        assertEquals("I", Screens.cell(again, 1, 8).getVal());
        assertEquals("X", Screens.cell(again, 1, 12).getVal());
    }

    /**
     * Screens.next checks that the menu item started SelectActivity and pauses the crossword.
     */
    private static SelectActivity openSelect(CrosswordActivity crossword) {
        Screens.menu(crossword, "Select a crossword");
        return Screens.next(crossword, SelectActivity.class);
    }

    /**
     * A new row view is built for the position and the text of its child view with the given id is
     * returned.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
