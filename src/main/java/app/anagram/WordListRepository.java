/*
 * Loads word list descriptions once, in the constructor, from an XML resource. Each wordlist
 * element is paired, in document order, with the entry at the same index in two string arrays. The
 * wordlists element supplies the default list's name and a version number. Lists are then looked
 * up by name or index, and openWordStream opens the raw resource holding words of a given length.
 */
package app.anagram;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WordListRepository {
    private final List<WordList> wordLists = new ArrayList<>();
    private WordList defaultWordList = null;
    private int version;
    private String[] names;

    private Context context;

    public WordListRepository(Context context) {
        this.context = context;
        loadWordLists();
    }

    private void loadWordLists() {
        // try-with-resources closes the parser. Any exception here, such as a missing attribute or
        // a short names array, is caught below, which keeps the lists loaded so far and leaves
        // defaultWordList null.
        try (XmlResourceParser parser = context.getResources().getXml(XmlIds.wordListXmlId)) {

            names = context.getResources().getStringArray(WordListArrayIds.namesArray);
            String[] displayNames = context.getResources().getStringArray(WordListArrayIds.displayNamesArray);
            // Read the word lists declared in the XML resource file
            int id = 0, eventType = parser.getEventType();
            String def = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("wordlist")) {
                        String name = parser.getAttributeValue(null, "name");
                        String englishName = names[id];
                        // An empty displayNames array falls back to the English names, but a
                        // non-empty, shorter array throws.
                        String localizedName = displayNames.length == 0 ? englishName : displayNames[id];
                        String language = parser.getAttributeValue(null, "language");
                        // The mask attribute is required; if it is absent, parseInt(null) throws
                        // and loading stops.
                        int mask = Integer.parseInt(parser.getAttributeValue(null, "mask"));
                        String definition_str = parser.getAttributeValue(null, "definition");
                        String double_letters = parser.getAttributeValue(null, "double_letters");
                        if (double_letters == null) {
                            double_letters = "";
                        }
                        // definition defaults to true when the attribute is absent; otherwise only
                        // a case-insensitive "true" gives true.
                        boolean definition = (definition_str == null) || Boolean.parseBoolean(definition_str);

                        String charset = parser.getAttributeValue(null, "charset");
                        wordLists.add(new WordList(id, name, englishName, localizedName, language, mask, definition, double_letters, charset));
                        id++;
                    } else if (parser.getName().equalsIgnoreCase("wordlists")) {
                        def = parser.getAttributeValue(null, "default");
                        version = Integer.parseInt(parser.getAttributeValue(null, "version"));
                    }
                }
                eventType = parser.next();
            }
            // A single list becomes the default whatever the default attribute says; otherwise a
            // missing or unmatched name leaves defaultWordList null.
            if (wordLists.size() == 1) {
                defaultWordList = wordLists.get(0);
            } else {
                defaultWordList = findWordListByName(def);
            }
        } catch (Exception e) {
            Log.e("Anagram","Error while loading word list from XML");
            e.printStackTrace();
        }
    }

    public WordList getWordListByName(String name) {
        return findWordListByName(name);
    }

    public WordList getWordListAt(int index) {
        return wordLists.get(index);
    }

    /**
     * Linear scan that returns the first list whose name matches exactly, case-sensitively; a null
     * name matches nothing and returns null.
     */
    public WordList findWordListByName(String name) {
        for (WordList wordList: wordLists) {
            if (wordList.name.equals(name)) {
                return wordList;
            }
        }
        return null;
    }

    /**
     * Falls back to the first loaded list when no default was resolved, and returns null when no
     * lists loaded.
     */
    public WordList getDefaultWordList() {
        if (defaultWordList == null && wordLists.size() > 0) {
            return wordLists.get(0);
        } else {
            return defaultWordList;
        }
    }
    public String[] getWordListNames() {
        return names;
    }

    /**
     * Builds a new array of each loaded list's name attribute, in load order.
     */
    public String[] getDisplayNames() {
        int count = wordLists.size();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = wordLists.get(i).name;
        }
        return names;
    }

    public int getVersion() {
        return version;
    }

    public InputStream openWordStream(int length)
    {
        InputStream inputStream = null;
        // Lengths below 2 return null. For length 5, the raw resource named "word5" is looked up;
        // if it does not exist, getIdentifier gives 0 and openRawResource throws
        // Resources.NotFoundException.
        if(length > 1)
        {
            // what is the id of the resource?
            int resourceId = 0;
            // compute the resource name containing the dictionary of words of the (length) letters
            String fieldName = "word" + Integer.toString(length);
            // compute this resource id
            resourceId = context.getResources().getIdentifier(fieldName, "raw", context.getPackageName());
            // open a raw stream to get the bytes
            inputStream = context.getResources().openRawResource(resourceId);
        }
        // return the stream
        return inputStream;
    }
}
