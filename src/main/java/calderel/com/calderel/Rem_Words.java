/*
 * Lists the saved words and returns the tapped position to MainActivity. Because it extends
 * MainActivity, super.onCreate first runs the whole main setup, and setContentView then replaces
 * the layout with the list. The static wordsList is already filled, so readWordList does not load
 * it again.
 */
package calderel.com.calderel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Rem_Words extends MainActivity {

    ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_rem_words);
        listView = findViewById(R.id.list);

        String[] words = new String[wordsList.size()];

        for (int i = 0; i < wordsList.size(); i++) {
            words[i] = wordsList.get(i).word;
            Log.i(TAG, "declaration done no. " + i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, words);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent i2 = new Intent();
                // The position equals the wordsList index because the array was filled in list
                // order; onActivityResult parses it back to an int.
                i2.putExtra("MESSAGE", String.valueOf(i));   //value is position
                setResult(RESULT_OK, i2);
                finish();
            }
        });
    }
}
