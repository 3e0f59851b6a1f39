package app.anagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles word searching through the dictionaries.
 * The opened InputStream of each dictionary is kept in a table indexed by word length.
 */
public class AnagramChecker
{
	public int maxWordLength = 15;

	private AnagramResultPresenter wordIndex;
	private AnagramScoring rules;
	/**
	 * Holds the latest stream opened for each byte length; createReader replaces the entry on
	 * every call.
	 */
	private Hashtable<Integer, InputStream> streamCache = new Hashtable<>(13);
	private WordList wordList;
	private Context context;
	private WordListRepository wordLists;

	/**
	 * Create the AnagramChecker.
	 * Also loads the word lists.
	 */
	public AnagramChecker(Context context)
	{
		this.context = context;

		SearchType.Companion.loadFromResources(context);
		wordLists = new WordListRepository(context);
		wordIndex = new AnagramResultPresenter(this);
		// Scoring uses the default list's language, even if another list is selected later.
		rules = new AnagramScoring(wordLists.getDefaultWordList().language);

		// store the version of the word lists in the preferences
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.context);

        // Reads 0 when nothing is stored yet; the value is written only when it differs.
        int wl_ver = prefs.getInt("WordListVersion", 0);
        int current_wl_ver = wordLists.getVersion();
        if (wl_ver != current_wl_ver) {
            prefs.edit().putInt("WordListVersion", current_wl_ver).apply();
		}
	}

	/**
	 * Create a new InputStream and the {@link WordListReader} for it
	 */
	private WordListReader createReader(int length)
	{
		// The key's byte length selects the dictionary file; lengths below 2 get a null stream.
		streamCache.put(length, wordLists.openWordStream(length));
		return new WordListReader(streamCache.get(length), length, getWordList().mask);
	}

	/**
	 * Check if the dictionary contain a word
	 * Reads the records one by one until the word is found
	 */
	public boolean containsWord(String word)
	{
		boolean contains = false;
		int length = word.length();
		if(length > 0)
		{
			// Byte length in the list's charset, not the character count, decides which dictionary
			// is read.
			byte[] key = getWordList().toBytes(word);
			WordListReader reader = createReader(key.length);
			try
			{
				// Linear scan that stops at the first equal record or at the end, signalled by a
				// null record.
				while(!contains)
				{
					byte[] current = reader.readRecord();
					if(current != null)
					{
						contains = Arrays.equals(key, current);
					}
					else
					{
						break;
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		return contains;
	}

	/**
	 * Check if the dictionary contains all the given words
	 * Reads the records one by one for each word
	 */
	public boolean containsAllWords(List<String> words)
	{
		// An empty list, or one holding only empty words, yields false.
		boolean contains = false;
		for(String word: words)
		{
			// Empty words are skipped and keep the previous result.
			if(word.length() > 0)
			{
				byte[] key = getWordList().toBytes(word);
				WordListReader reader = createReader(key.length);
				contains = false;
				try
				{
					while(true)
					{
						if(!contains)
						{
							byte[] current = reader.readRecord();
							if(current != null)
							{
								contains = Arrays.equals(key, current);
								continue;
							}
						}
						break;
					}

				}
				finally
				{
					reader.close();
				}

				if(!contains)
				{
					break;
				}
			}
		}
		return contains;
	}

	/**
	 * Return the word list
	 */
	public WordList getWordList()
	{
		// Falls back without storing, so wordList itself may stay null.
		return wordList == null ? wordLists.getDefaultWordList() : wordList;
	}

	public WordListRepository getWordListRepository()
	{
		return wordLists;
	}

	/**
	 * Set the word list
	 */
	public void selectWordList(String selected)
	{
		// An empty name keeps the current list; an unknown name falls back to the default.
		if (!TextUtils.isEmpty(selected)) {
			wordList = wordLists.getWordListByName(selected);
		}
		if (wordList == null) {
			wordList = wordLists.getDefaultWordList();
		}
	}

	/**
	 * Set the word list
	 */
	public void setWordList(WordList value)
	{
		if (value == null) {
			wordList = wordLists.getDefaultWordList();
		} else {
			wordList = value;
		}
	}
}
