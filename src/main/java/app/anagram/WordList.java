/*
 * Describes one dictionary: its index, names, language, charset, mask and comma-separated double
 * letters. It falls back to English and ASCII when language or charset is empty. toBytes encodes
 * words in that charset, and stripAccents removes combining accents only for French lists.
 */
package app.anagram;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

public class WordList
{
	public int id;
	public String name;
	public String englishName;
	public String localizedName;
	public String language = "en";
	public String charset = "ASCII";
	public int mask;
	public boolean hasDoubleLetters = true;
	public boolean hasDefinition;
	private final String[] doubleLetters;

	WordList(int id, String name, String englishName, String localizedName, String language,
			 int mask, boolean hasDefinition, String double_letters, String charset) {
		this.id = id;
		this.name = name;
		this.englishName = englishName;
		this.localizedName = localizedName;
		this.mask = mask;
		this.hasDefinition = hasDefinition;
		// double_letters must be non-null because it is split; an empty string still yields a
		// one-element array holding an empty string, while hasDoubleLetters is false.
		this.hasDoubleLetters = !TextUtils.isEmpty(double_letters);
		this.doubleLetters = double_letters.split(",");
		if (TextUtils.isEmpty(language)) {
			this.language = "en";
		} else {
			this.language = language;
		}

		if (!TextUtils.isEmpty(charset)) {
			this.charset = charset;
		}
	}

	public byte[] toBytes(String str) {
		try {
			// Returns null when the runtime does not support the charset name.
			return str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String stripAccents(String str) {
		if (language.equals("fr")) {
			// NFD splits "é" into "e" plus a combining acute accent, and the regex drops the
			// accent, giving "e".
			return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		}
		return str;
	}

	@Override
	public String toString() {
		return this.englishName;
	}
}
