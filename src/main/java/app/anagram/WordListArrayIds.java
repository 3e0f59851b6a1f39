/*
 * Holds four fixed string-array resource ids, each set in its own static initializer;
 * WordListRepository reads namesArray and displayNamesArray.
 */
package app.anagram;

public final class WordListArrayIds {
    public static final int displayNamesArray;

    static {
        displayNamesArray = 2130903041;
    }

    public static final int namesArray;

    static {
        namesArray = 2130903042;
    }

    public static final int labelsArray;

    static {
        labelsArray = 2130903045;
    }

    public static final int valuesArray;

    static {
        valuesArray = 2130903046;
    }
}
