/*
 * Looks up the typed word on Wiktionary by default, filters the raw wikitext it returns and shows
 * the result, and keeps a list of remembered words. Pressing Enter starts a DownloadFilesTask and
 * a four-second timer thread in parallel; the task runs each downloaded line through shortVers or
 * removeStuff, which share the printfurther flag from one line to the next. The checkbox adds or
 * removes the current word in the static wordsList. saveWordList persists that list to
 * SharedPreferences as a string set, and readWordList restores it during onCreate.
 */
package calderel.com.calderel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    private static final String PATH_TO_SERVER = "path_to_text.txt";

    private EditText txtInputWord;
    private TextView labViewResult;

    /**
     * Static, so Rem_Words (a subclass) and the Request dialog use the same list; positions passed
     * back from Rem_Words are indexes into it.
     */
    static public List<Word> wordsList = new ArrayList<>();

    private View view;
    private CheckBox cbRemWord;

    /**
     * Set only by wordInList, so it is current only right after a wordInList call that found a
     * match.
     */
    private int wordPosInList;
    SharedPreferences sharedWords;

    /**
     * Joins word and explanation in each stored entry; convertFromFile splits on it and keeps only
     * the first two parts.
     */
    static public final String SEPARATOR = "WIKIWORTSEPARATOR";

    /**
     * Staging buffer between the stored string set and wordsList; convertFromFile empties it after
     * use and convertForFile refills it from scratch.
     */
    ArrayList<String> wordsListForWrite;

    FragmentManager fm = getSupportFragmentManager();

    //mode *****************************

    boolean printfurther = true;
    /**
     * Chooses shortVers (true) or removeStuff (false) for every downloaded line; toggled from the
     * menu.
     */
    private boolean boolShortVers;
    final String EMPTY = "";

    public static final String TAG = MainActivity.class.getSimpleName();

    //http get calderel *************************
    private String lastWord = "";
    /**
     * Volatile because the download thread writes it while the timer thread and UI listeners read
     * it.
     */
    private volatile boolean foundOnline;
    /**
     * Can be overridden through a system property; the URL-encoded word is appended, then
     * urlWikiLinkEnd asks MediaWiki for the raw page text.
     */
    private String urlWikiLinkStart = System.getProperty("urlWikiLinkStart", "https://de.wiktionary.org/w/index.php?title=");
    private String urlWikiLinkEnd = "&action=raw";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setTitle("WikiWort");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setLogo(R.mipmap.ic_launcher);


        txtInputWord = findViewById(R.id.txtInputWord);
        txtInputWord.setFocusableInTouchMode(true);
        labViewResult = findViewById(R.id.labViewResult);
        labViewResult.setFocusableInTouchMode(true);
        cbRemWord = findViewById(R.id.cbRemWord);

        labViewResult.setMovementMethod(new ScrollingMovementMethod());

        // sharedWords and wordsListForWrite must exist before readWordList, which reads the first
        // and fills the second.
        sharedWords = getSharedPreferences("App_settings", MODE_PRIVATE);

        wordsListForWrite = new ArrayList<>();
        readWordList();


        cbRemWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Adding requires a completed lookup; unchecking calls wordInList, which also sets
                // the wordPosInList used for the removal.
                if (isChecked && foundOnline) addWord();
                else if (!isChecked && wordInList(txtInputWord.getText().toString())) {
                    wordsList.remove(wordPosInList);
                    saveWordList();
                    Toast.makeText(getApplicationContext(), "Wort entfernt", Toast.LENGTH_SHORT).show();
                }

                // setChecked(false) calls this listener again with isChecked false, which only
                // removes something if the word is already in the list.
                if (isChecked && (txtInputWord.getText().toString().isEmpty() || labViewResult.getText().toString().isEmpty())) {
                    cbRemWord.setChecked(false);
                    Toast.makeText(getApplicationContext(), "nichts zu merken gefunden. Starte zuerst die Suche", Toast.LENGTH_SHORT).show();

                }


            }
        });

        txtInputWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already focused input wipes word, result and checkbox so a new
                // lookup starts blank.
                if (txtInputWord.isFocused()) {
                    clearView();
                }
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Only ACTION_DOWN starts a lookup, so one Enter press does not trigger a second
            // lookup on key up; the event is still passed on to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                labViewResult.requestFocus();

                labViewResult.setText("Bitte warten...Daten werden abgerufen.");
                // Reset before the timer starts, so the timer reports "not found" unless the
                // download sets the flag within four seconds.
                foundOnline = false;
                timerStarts();
                new DownloadFilesTask().execute();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
        return super.dispatchKeyEvent(event);
    }

    //Options bar code  ***********************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle opt clicks
        int id = item.getItemId();

        //handle clicks for action buttons
        if (id == R.id.menuTxtWordsShow) {
            if (wordsList.size() == 0) {
                Toast.makeText(this, "Noch nichts gemerkt", Toast.LENGTH_SHORT).show();
            } else startActivityForResult(new Intent(this, Rem_Words.class), 2);
            return true;
        }

        if (id == R.id.menuTxtWordsDel) {
            Request sample = new Request();
            sample.show(fm, "Alert Dialog Fragment");
            return true;
        }

        if (id == R.id.menuTxtShortVers) {

            // The menu item does not toggle itself, so its check state is flipped here;
            // printfurther gets the starting state for the chosen mode.
            if (item.isChecked()) {
                item.setChecked(false);
                boolShortVers = false;
                clearView();
                printfurther = true;
                Toast.makeText(this, "kompletten Eintrag anzeigen", Toast.LENGTH_SHORT).show();
            } else {
                item.setChecked(true);
                boolShortVers = true;
                clearView();
                printfurther = false;
                Toast.makeText(this, "Nur Bedeutung anzeigen", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (id == R.id.menuTxtManual) {

            android.app.FragmentManager manager = getFragmentManager();
            Manual sample = new Manual();
            sample.show(manager, "Sample Fragment");


            return true;
        }

        if (id == R.id.menuTxtExit) {

            Toast.makeText(this, "Beenden", Toast.LENGTH_SHORT).show();
            // Saved before System.exit because the process ends without further lifecycle
            // callbacks.
            saveWordList();
            System.exit(0);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    //timer for SCANNING loop ***************************************************************
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper so the timer thread can update the TextView through messages.
        @Override
        public void handleMessage(Message message) {
            labViewResult.setText((String) message.obj);
        }
    };


    /**
     * A background thread waits until four seconds after the start; if foundOnline is still false
     * then, it replaces the result text with the not-found message. The loop repeats the wait if
     * the thread wakes early.
     */
    public void timerStarts() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long futureTime = System.currentTimeMillis() + 4000;
                while (System.currentTimeMillis() < futureTime) {
                    synchronized (this) {
                        try {
                            wait(futureTime - System.currentTimeMillis());
                        } catch (Exception e) {
                        }
                    }
                    if (!foundOnline) {
                        handler
                                .obtainMessage(42, "Das Wort wurde nicht gefunden (Klein- / Großschreibung beachten!) oder du bist offline")
                                .sendToTarget();

                    }
                }
            }
        };

        Thread background = new Thread(runnable);

        background.start();

    }

//http get for calderel  FROM RAW TEXT **************************************************************

    private String downloadRemoteTextFileContent() {
        StringBuilder textFileContent = new StringBuilder("");
        printfurther = !boolShortVers;                                  //each look-up starts at the top of a page
        // An empty lastWord means the first processed line is never appended. Because lastWord
        // then holds the previous processed line, a line is appended only when it and the line
        // before it are both non-empty; for processed lines "A", "", "B", "C" only "C" is added.
        lastWord = "";

        URL remotefile = null;
        try {
            // The word is trimmed and URL-encoded before it goes between the base and the
            // raw-action suffix.
            remotefile = new URL(
                    urlWikiLinkStart + Uri.encode(txtInputWord.getText().toString().trim()) + urlWikiLinkEnd
            );
        } catch (MalformedURLException e) {
            Log.i(TAG, "jonas: downloadRemoteTextFileContent: problems with the url? ");
            e.printStackTrace();
        }

        BufferedReader reader = null;
        try {

            // A missing page or a network failure makes this throw an IOException, which ends in
            // the catch that clears foundOnline.
            URLConnection urlc = remotefile.openConnection();

            reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            String line;
//   read pure text only

            while ((line = reader.readLine()) != null) {
                // readLine drops the line break, so it is added back; an originally empty line
                // becomes "\n" of length 1, which the filters treat as blank.
                line = Html.fromHtml(line).toString() + "\n";

                line = (boolShortVers) ? shortVers(line) : removeStuff(line);

                // Brackets and braces are stripped only after filtering, because both filters look
                // for braced markers such as "{{Bedeutungen}}".
                line = line.replace("[[", "");
                line = line.replace("]]", "");
                line = line.replace("}}", "");
                line = line.replace("{{", "");

                if (!line.isEmpty() && !lastWord.isEmpty()) textFileContent.append(line);

                // Set for every line read, so any response with at least one line counts as found,
                // even if nothing is appended.
                foundOnline = true;
                lastWord = line;

            }

            reader.close();

        } catch (IOException e) {
            Log.i(TAG, "jonas: downloadRemoteTextFileContent: word not found ");
            foundOnline = false;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }


        // Empty when nothing was kept; onPostExecute then leaves the wait or not-found text in
        // place.
        return textFileContent.toString();
    }

    /**
     * While printfurther is true, a line with any of the five section markers is dropped and
     * switches to skipping; other lines are kept. While skipping, non-blank lines are dropped
     * until a blank "\n" line is kept and switches back to printing. Example: "{{Aussprache}}\n"
     * dropped, ":[1] ...\n" dropped, "\n" kept, next heading kept.
     */
    public String removeStuff(String line) {                            //with this method unnecessary wiki stuff is removed

        if (!printfurther) {
            if (line.contains("{{Worttrennung}}")
                    && line.contains("{{Aussprache}}")
                    && line.contains("{{Referenzen}}")
                    && line.contains("{{Deutsch")
                    && line.contains("{{Übersetzungen}}")) {
                line = "ERROR \n";
            } else if (line.length() > 1) {
                printfurther = false;
                line = "";
            } else {
                printfurther = true;
            }
        } else {
            if (line.contains("{{Worttrennung}}")
                    || line.contains("{{Aussprache}}")
                    || line.contains("{{Referenzen}}")
                    || line.contains("{{Deutsch")
                    || line.contains("{{Übersetzungen}}")) {
                printfurther = false;
                line = "";
            } else {
                printfurther = true;
            }
        }

        return line;
    }

    /**
     * Starts in skipping mode and drops every line until one containing "{{Bedeutungen}}", which
     * is kept and switches to printing. Printing keeps non-blank lines, and the next blank line is
     * dropped and switches back to skipping. With the rule at the append step, the heading follows
     * a dropped line and is not appended, while ":[1] meaning\n" after it is.
     */
    public String shortVers(String line) {                            //with this method only the meanings section is kept

        if (printfurther) {
            if (line.contains("{{Bedeutungen}}")) {
                line = "ERROR \n";
            } else if (line.length() > 1) {
                printfurther = true;
            } else {
                printfurther = false;
                line = "";
            }

        } else {
            if (line.contains("{{Bedeutungen}}")) {
                printfurther = true;
            } else line = "";

        }

        return line;
    }


    /**
     * The URL parameters are not used; doInBackground reads the word from the input field through
     * downloadRemoteTextFileContent.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... urls) {
            return downloadRemoteTextFileContent();
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread; an empty result leaves the current message
            // unchanged.
            if (!TextUtils.isEmpty(result)) {
                labViewResult.setText(result);
                sizingText();
            }
        }
    }


    /**
     * Each loop leaves its last size in place: under 550 characters ends at 19 sp, over 550 ends
     * at 15 sp, and exactly 550 keeps the current size. The view then scrolls back to the top.
     */
    private void sizingText() {

        int txtSize = labViewResult.getText().length();
        Log.i(TAG, "jonas: sizingText, current size = " + txtSize);

        if (txtSize < 550) {
            for (int i = 14; i < 20; i++) {
                labViewResult.setTextSize(i);
            }
        } else if (txtSize > 550) {
            for (int i = 20; i > 14; i--) {
                labViewResult.setTextSize(i);
            }
        }
        labViewResult.scrollTo(0, 0);
    }

    //onActivityResult from rem_words *******************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                // "MESSAGE" carries the tapped list position as text; Rem_Words builds its list in
                // wordsList order, so the parsed value is a wordsList index.
                String wordNoInList = data.getStringExtra("MESSAGE");
                int value = Integer.parseInt(wordNoInList);
                txtInputWord.setText(wordsList.get(value).word);                //pass back the selected word from the list
                labViewResult.setText(wordsList.get(value).wordExpl);
                sizingText();
                // Checking fires the listener, but the word is already stored, so it is not added
                // a second time.
                cbRemWord.setChecked(true);
            }
        }
    }


//add words in wordsList  *********************************************************************************************

    private void addWord() {

        // Rejects an exact duplicate, then an empty word or result (and unchecks the box), then
        // words over 40 characters; otherwise it appends the entry and saves at once.
        if (wordInList(txtInputWord.getText().toString())) Toast.makeText(getApplicationContext(), "Bereits enthalten.", Toast.LENGTH_SHORT).show();
        else {
            if (txtInputWord.getText().toString().isEmpty() || labViewResult.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Merken noch nicht möglich", Toast.LENGTH_SHORT).show();
                cbRemWord.setChecked(false);

            }

            else {
                if (txtInputWord.getText().length() > 40)
                    Toast.makeText(getApplicationContext(), "Fehler...versuch es bitte nochmal", Toast.LENGTH_SHORT).show();
                else {
                    wordsList.add(new Word(txtInputWord.getText().toString(), labViewResult.getText().toString()));
                    Toast.makeText(getApplicationContext(), "Wort hinzugefügt (" + wordsList.size() + ")", Toast.LENGTH_SHORT).show();
                    saveWordList();
                }
            }
        }
    }


    //check if wordsList have the word already ****************************************************************************

    private boolean wordInList(String wordToCheck) {

        // Case-sensitive exact comparison; the loop does not stop at a match, so wordPosInList
        // ends at the last match and is left unchanged when nothing matches.
        boolean resultListCheck = false;
        for (int i = 0; i < wordsList.size(); i++) {
            if (wordsList.get(i).word.equals(wordToCheck)) {
                setWordPosInList(i);
                resultListCheck = true;
            }
        }
        return resultListCheck;
    }

    //position of a found word in wordsList ***************************************************************************************

    public void setWordPosInList(int wordPosInList) {
        this.wordPosInList = wordPosInList;
    }


    //Savewords ********************************************************************
    void saveWordList() {

        try {
            SharedPreferences.Editor editor_words = sharedWords.edit();

            // A HashSet drops order and merges identical entries; readWordList restores order by
            // sorting. An empty list clears every key in the preferences file.
            if (wordsList.size() > 0) {

                convertForFile();
                Set<String> setListWords = new HashSet<>();
                setListWords.addAll(wordsListForWrite);
                editor_words.putStringSet("words", setListWords);
                editor_words.commit();

            } else {
                Toast.makeText(getApplicationContext(), "nichts zu speichern", Toast.LENGTH_SHORT).show();
                editor_words.clear().commit();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ein Problem beim speichern ist aufgetreten", Toast.LENGTH_SHORT).show();

        }
    }

    //Readwords *********************************************************************

    private void readWordList() {


        try {

            // Skips loading when the static list already holds words, as when Rem_Words runs this
            // onCreate in the same process.
            if (wordsList.size() > 0) {
                Log.i(TAG, "jonas: in readWordList - error - there are already words without loading");
            } else {
                // With no saved set this returns null, and addAll(null) throws a
                // NullPointerException, so on first start the catch shows the manual.
                Set<String> setListWords = sharedWords.getStringSet("words", null);
                wordsListForWrite.addAll(setListWords);
                convertFromFile();
                Toast.makeText(getApplicationContext(), " Worte geladen (" + wordsList.size() + ")", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception fnf) {
            Toast.makeText(getApplicationContext(), "noch keine gemerkten Worte vorhanden.", Toast.LENGTH_SHORT).show();
            android.app.FragmentManager manager = getFragmentManager();
            Manual sample = new Manual();
            sample.show(manager, "Sample Fragment");
        }

    }

    //convert collected words between file and wordsList ********************************************************
    private void convertForFile() {
        // Cleared first so repeated saves do not build up stale entries.
        wordsListForWrite.clear();
        for (int i = 0; i < wordsList.size(); i++) {
            wordsListForWrite.add(wordsList.get(i).word + SEPARATOR + wordsList.get(i).wordExpl);
        }
    }

    private void convertFromFile() {
        wordsList.clear();
        // Each entry starts with its word, so sorting the raw strings orders the list by word,
        // with uppercase letters sorting before lowercase ones.
        Collections.sort(wordsListForWrite);

        for (int i = 0; i < wordsListForWrite.size(); i++) {
            String[] WordWithExplanation = wordsListForWrite.get(i).split(SEPARATOR);
            // An entry without the separator throws an ArrayIndexOutOfBoundsException here, which
            // is caught in readWordList.
            wordsList.add(new Word(WordWithExplanation[0], WordWithExplanation[1]));
        }
        wordsListForWrite.clear();
    }

    private void clearView() {
        txtInputWord.setText(EMPTY);
        labViewResult.setText(EMPTY);
        cbRemWord.setChecked(false);
        // Cleared so the checkbox cannot add a word again until a new lookup succeeds.
        foundOnline = false;
    }


}
