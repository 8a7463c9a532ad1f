package calderel.com.calderel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import wiki.WikiServer;

/**
 * The start (not a test): Robolectric launches MainActivity as Android would, against the Wiktionary
 * stand-in in stubs/; each word of -Dwords=Haus,Baum is typed and looked up with Enter, the shown text
 * printed, and the screen written to target/wikiwort.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WikiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String word : System.getProperty("words", "").split(",")) {
            if (!word.isEmpty()) System.out.println(word + ":\n" + lookUp(activity, word));
        }
        View screen = activity.getWindow().getDecorView();
        screen.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/wikiwort.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/wikiwort.png");
    }

    /** Types the word, presses Enter and waits (8 s at most) until the result panel has the entry or the not-found text. */
    static String lookUp(MainActivity activity, String word) throws InterruptedException {
        EditText input = activity.findViewById(R.id.txtInputWord);
        input.setText(word);
        shadowOf(activity).setCurrentFocus(input);                  // Robolectric leaves the focus to the test
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TextView result = activity.findViewById(R.id.labViewResult);
        for (int i = 0; i < 160 && result.getText().toString().startsWith("Bitte warten"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }
}
