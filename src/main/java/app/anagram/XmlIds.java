/*
 * Holds the fixed integer id of the XML resource that WordListRepository parses for word list
 * entries.
 */
package app.anagram;

public final class XmlIds {
    public static final int wordListXmlId;

    static {
        wordListXmlId = 2132017164;
    }
}
