/*
 * Holds one remembered entry: the word that was looked up and the explanation text shown for it.
 * MainActivity joins the two with SEPARATOR for storage and splits them when loading.
 */
package calderel.com.calderel;

public class Word {                                                    // wordsList Model Class is created here!
    public String word;
    public String wordExpl;


    public Word(String word, String wordExpl) {
        this.word = word;
        this.wordExpl = wordExpl;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordExpl() {
        return wordExpl;
    }

    public void setWordExpl(String wordExpl) {
        this.wordExpl = wordExpl;
    }
}
