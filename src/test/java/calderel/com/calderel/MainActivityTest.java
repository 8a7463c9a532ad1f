/*
 * Drives MainActivity under Robolectric through startup, word look-up, the remember checkbox, each
 * menu item and exit, checking toasts, views and the saved preferences. Each test builds a fresh
 * activity with start(), which can first seed the "words" string set in the "App_settings"
 * preferences, and Start.lookUp types a word and waits for the text the local page server returns.
 * The menu and click helpers drain the main looper, so posted work and toasts have run before
 * anything is asserted. Because wordsList is static and shared by every activity, it is emptied
 * before each test.
 */
package calderel.com.calderel;

import static calderel.com.calderel.MainActivity.SEPARATOR;
import static calderel.com.calderel.MainActivity.wordsList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import wiki.WikiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once for the whole class; WikiServer.start binds a free local port and sets the
     * urlWikiLinkStart system property to that server's page URL.
     */
    @BeforeClass
    public static void startWiktionaryStandIn() throws Exception {
        WikiServer.start();
    }

    /**
     * Runs before every test so words loaded or added by an earlier test never leak into the next
     * one.
     */
    @Before
    public void newProcess() {
        wordsList.clear();                                          // a static list: a new process starts without one
    }

    /**
     * Same file and mode on every call, so tests can seed and inspect exactly what the activity
     * stores under "words".
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("App_settings", Context.MODE_PRIVATE);
    }

    /**
     * Preferences are seeded only when words are passed; with none, whatever an earlier step saved
     * stays. Each entry is word, SEPARATOR, explanation, and commit() writes synchronously so the
     * activity built next reads it.
     */
    private static MainActivity start(String... savedWords) {
        if (savedWords.length > 0) saved().edit().putStringSet("words", new HashSet<>(Arrays.asList(savedWords))).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fires the toolbar item as a tap would, then idles the main looper so the handlers it posts
     * have finished.
     */
    private static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // Focus comes first because clicking the input is meant to act on a focused field.
        view.requestFocus();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Only the most recent toast counts, so each assertion checks the message of the step just
        // before it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsTheScreenAndLoadsTheSavedWordsOrTheManual() {
        // No saved words: the toast says so and the manual fragment tagged "Sample Fragment" is
        // shown.
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("WikiWort", toolbar.getTitle().toString());
        assertNotNull(toolbar.getLogo());
        assertEquals("noch keine gemerkten Worte vorhanden.", toast());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Sample Fragment"));

        // One seeded entry: the count toast reads 1 and no manual appears.
        activity = start("Haus" + SEPARATOR + "Gebäude");
        assertEquals(" Worte geladen (1)", toast());
        assertNull(activity.getFragmentManager().findFragmentByTag("Sample Fragment"));
    }

    @Test
    public void lookUpShowsTheCleanedEntryOrNotFound() throws Exception {
        MainActivity activity = start();
        String entry = Start.lookUp(activity, "Haus");
        // The whole entry is the failure message, so a mismatch shows what was rendered.
        assertTrue(entry, entry.startsWith("=== Wortart|Substantiv|Deutsch, n ===\n\nBedeutungen\n:[1] Gebäude, in dem Menschen wohnen\n"));
        // Section headings and wiki link and template markers must all be stripped from the shown
        // text.
        for (String dropped : new String[] {"Übersicht", "Worttrennung", "Aussprache", "Übersetzungen", "Referenzen", "[[", "{{"}) {
            assertFalse(dropped, entry.contains(dropped));
        }
        assertEquals(19f, ((TextView) activity.findViewById(R.id.labViewResult)).getTextSize(), 0.1f);
        assertEquals(entry, Start.lookUp(activity, "Haus"));        // each look-up reads its page from the top
        // No page file means a 404 from the server, which must end in the not-found text.
        assertTrue(Start.lookUp(activity, "Xyz").startsWith("Das Wort wurde nicht gefunden"));
    }

    @Test
    public void meaningsOnlyTogglesWithTheMenu() throws Exception {
        MainActivity activity = start();
        // One menu item toggles: the first press switches to meanings only, the second press back
        // to the full entry.
        menu(activity, R.id.menuTxtShortVers);
        assertEquals("Nur Bedeutung anzeigen", toast());
        assertEquals(":[1] große Pflanze mit Stamm, Ästen und Blättern\n", Start.lookUp(activity, "Baum"));

        menu(activity, R.id.menuTxtShortVers);
        assertEquals("kompletten Eintrag anzeigen", toast());
        assertTrue(Start.lookUp(activity, "Baum").contains("Herkunft"));
    }

    @Test
    public void meaningsOnlyKeepsEveryBedeutungenBlock() {
        MainActivity activity = start();
        // Sets the flag directly instead of via the menu and feeds shortVers one line at a time.
        activity.printfurther = false;
        StringBuilder shown = new StringBuilder();
        // Trace: the Bedeutungen heading opens a kept block, its line is kept, the blank line ends
        // it; the Herkunft block and its line are dropped; the second Bedeutungen heading keeps
        // its block again. Blank lines never reach the output.
        for (String line : new String[] {"{{Bedeutungen}}\n", ":[1] a\n", "\n", "{{Herkunft}}\n", ":b\n", "\n", "{{Bedeutungen}}\n", ":[1] c\n"}) {
            shown.append(activity.shortVers(line));
        }
        assertEquals("{{Bedeutungen}}\n:[1] a\n{{Bedeutungen}}\n:[1] c\n", shown.toString());
    }

    @Test
    public void clickingTheFocusedInputClearsTheView() throws Exception {
        MainActivity activity = start();
        Start.lookUp(activity, "Haus");
        CheckBox box = activity.findViewById(R.id.cbRemWord);
        // Checked first so the assertion below shows the click unchecks it.
        box.setChecked(true);
        EditText input = activity.findViewById(R.id.txtInputWord);
        click(input);
        assertEquals("", input.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.labViewResult)).getText().toString());
        assertFalse(box.isChecked());
    }

    @Test
    public void theBoxRemembersAndForgetsTheShownWord() throws Exception {
        // Seeded under "Haus" with a different explanation, so the word counts as already
        // remembered.
        MainActivity activity = start("Haus" + SEPARATOR + "alt");
        CheckBox box = activity.findViewById(R.id.cbRemWord);
        String entry = Start.lookUp(activity, "Haus");
        // First click reports the word present, the second removes it, the third adds it again
        // with the entry now shown.
        click(box);
        assertEquals("Bereits enthalten.", toast());
        click(box);
        assertEquals("Wort entfernt", toast());
        assertEquals(0, wordsList.size());
        // Removing the only word leaves the preference file with no keys at all.
        assertTrue(saved().getAll().isEmpty());                     // gone at the next start too
        click(box);
        assertEquals("Wort hinzugefügt (1)", toast());
        assertEquals(entry, wordsList.get(0).wordExpl);
        assertEquals(Collections.singleton("Haus" + SEPARATOR + entry), saved().getStringSet("words", null));

        // Clicking the input clears the shown entry, so the next box click finds nothing to
        // remember and leaves the box unchecked.
        click(activity.findViewById(R.id.txtInputWord));
        click(box);
        assertFalse(box.isChecked());
        assertEquals("nichts zu merken gefunden. Starte zuerst die Suche", toast());
    }

    @Test
    public void wordsOfUpTo40CharactersAreRemembered() throws Exception {
        MainActivity activity = start();
        Start.lookUp(activity, "Haus");
        EditText input = activity.findViewById(R.id.txtInputWord);
        CheckBox box = activity.findViewById(R.id.cbRemWord);
        // One character over the limit gives the error toast; 40 characters are accepted.
        input.setText("x".repeat(41));
        click(box);
        assertEquals("Fehler...versuch es bitte nochmal", toast());
        click(box);
        input.setText("x".repeat(40));
        click(box);
        assertEquals("Wort hinzugefügt (1)", toast());
    }

    @Test
    public void rememberedWordsAreListedAndPicked() {
        MainActivity activity = start();
        menu(activity, R.id.menuTxtWordsShow);
        assertEquals("Noch nichts gemerkt", toast());
        // With an empty list no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Added straight to the static list, not saved to preferences.
        wordsList.add(new Word("Baum", "wächst"));
        wordsList.add(new Word("Haus", "steht"));
        menu(activity, R.id.menuTxtWordsShow);
        // The list screen is built from the exact intent started for a result, and its result is
        // then handed back through receiveResult as Android would deliver it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Rem_Words remWords = Robolectric.buildActivity(Rem_Words.class, started).setup().get();
        ListView list = remWords.findViewById(R.id.list);
        assertEquals("Baum", list.getItemAtPosition(0));
        // Row 1 is "Haus"; picking it finishes the list screen.
        shadowOf(list).performItemClick(1);
        assertTrue(remWords.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(remWords).getResultCode(), shadowOf(remWords).getResultIntent());
        assertEquals("Haus", ((EditText) activity.findViewById(R.id.txtInputWord)).getText().toString());
        assertEquals("steht", ((TextView) activity.findViewById(R.id.labViewResult)).getText().toString());
        // The picked word and its explanation are shown with the box checked, since it is
        // remembered.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbRemWord)).isChecked());
    }

    @Test
    public void deleteAllAsksFirst() {
        MainActivity activity = start("Haus" + SEPARATOR + "steht");
        menu(activity, R.id.menuTxtWordsDel);
        // Cancel keeps the list; the later confirm clears both the list and the preferences.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, wordsList.size());
        menu(activity, R.id.menuTxtWordsDel);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, wordsList.size());
        assertEquals("Alle Worte gelöscht", toast());
        assertTrue(saved().getAll().isEmpty());
    }

    @Test
    public void manualOpensFromTheMenuAndCloses() {
        MainActivity activity = start("Haus" + SEPARATOR + "steht");
        menu(activity, R.id.menuTxtManual);
        // The manual uses the same tag as at startup.
        Manual manual = (Manual) activity.getFragmentManager().findFragmentByTag("Sample Fragment");
        assertTrue(manual.getDialog().isShowing());
        // The return button must dismiss the dialog and remove the fragment.
        click(manual.getView().findViewById(R.id.butReturn));
        assertNull(activity.getFragmentManager().findFragmentByTag("Sample Fragment"));
    }

    @Test
    public void exitSavesTheListForTheNextStart() {
        MainActivity activity = start();
        // A multi-line explanation checks that line breaks survive saving and reloading.
        wordsList.add(new Word("Zug", "fährt\n:[1] auf Schienen\n"));
        wordsList.add(new Word("Baum", "wächst"));
        exit(activity);
        assertEquals("Beenden", toast());

        wordsList.clear();                                          // the process ended
        activity = start();
        assertEquals(" Worte geladen (2)", toast());
        // After reload the list holds Baum at index 0 and Zug at index 1, not the order they were
        // added.
        assertEquals("Baum", wordsList.get(0).word);
        assertEquals("fährt\n:[1] auf Schienen\n", wordsList.get(1).wordExpl);

        wordsList.clear();
        // With an empty list, exit saves nothing and the preferences end up empty.
        exit(activity);
        assertEquals("nichts zu speichern", toast());
        assertTrue(saved().getAll().isEmpty());
    }

    /** Picks the Exit item; the test's security manager turns the app's System.exit into an exception. */
    private static void exit(MainActivity activity) {
        // Kept so finally can restore it and later tests run without the exit trap.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty override allows every other check, including setting the manager back in
            // finally.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status is carried in the message so the catch can check the exit code was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu(activity, R.id.menuTxtExit);
            // Reached only if the Exit item returns without calling System.exit.
            fail("the process goes on");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
