package app.anagram;

/**
 * Class summarizing the word list information
 */
public class WordListInfo
{
	/**
	 * Plain data holder with no behaviour; every field starts null.
	 */
	public String title;
	public String subtitle;
	public String summary;
	public String note;
	public String keyword;
	public String partOfSpeech;
	public String text;
}
