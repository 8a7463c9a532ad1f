/*
 * Asks for confirmation before deleting every remembered word. Confirming empties the shared
 * static wordsList and calls saveWordList on the host activity, which clears the stored
 * preferences because the list is now empty. Declining changes nothing.
 */
package calderel.com.calderel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class Request  extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog alertDialog = new AlertDialog.Builder(getActivity())

                .setTitle("Sicherheitsabfrage")
                .setMessage("Wirklich alle gemerkte Worte löschen?")

                .setPositiveButton("JA", new DialogInterface.OnClickListener() {
                    // The cast expects the host to be MainActivity or a subclass, as it is when
                    // the dialog is opened from its menu.
                    public void onClick(DialogInterface dialog, int which) {
                        // clear all remembered words
                        MainActivity.wordsList.clear();
                        ((MainActivity) getActivity()).saveWordList();
                        Toast.makeText(getContext(), "Alle Worte gelöscht", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing here
                    }
                })
                .create();
        return alertDialog;
    }
}
