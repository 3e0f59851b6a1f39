/*
 * Fills a list preference from WordListRepository when it is built: word list names are the shown
 * labels, display names are the stored values, and the default list's name is the default.
 */
package com.cydaren.anagram

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import app.anagram.WordListRepository

class WordListPreference(
    context: Context, attrs: AttributeSet? = null
) : ListPreference(context, attrs) {

    private val wordListSource = WordListRepository(context)
    init {
        setEntries(wordListSource.getWordListNames())
        setEntryValues(wordListSource.getDisplayNames())
        setDefaultValue(wordListSource.getDefaultWordList().name)
    }
}
