/*
 * Keeps the state for presenting anagram results: a ResultData snapshot of word arrays, scores,
 * flags, groups and display settings, the current query, and one text builder and one
 * foreground-color span, both built once and reused.
 */
package app.anagram

import android.graphics.Color
import android.text.style.ForegroundColorSpan

class AnagramResultPresenter(private val engine: AnagramChecker) {
    /**
     * Building this default ResultData reads SearchType.defaultType, which is lateinit, so
     * SearchType.loadFromResources must have run before this class is constructed or the access
     * throws.
     */
    private var data = ResultData()
    private val textBuilder = StringBuilder()
    private val highlightColor = Color.rgb(0xD2, 0x69, 0x1E)
    private val highlightSpan = ForegroundColorSpan(highlightColor)
    private var query = ""
    data class ResultData(
            val words: List<CharArray> = mutableListOf(),
            val scores: List<Int> = mutableListOf(),
            val flags: List<Int> = mutableListOf(),
            val wordGroups: List<Any> = mutableListOf(),
            var searchType: SearchType = SearchType.defaultType,
            var inputLetters: String = "",
            var inputSize: Int = 0,
            var grouping: GroupingMode = GroupingMode.NONE,
            var groupSorting: GroupSorting = GroupSorting.LENGTH_ASC,
            var wordSorting: WordSortOrder = WordSortOrder.ALPHABET,
            var highlightColor: Int = 0x0059EF,
            var gameType: Int = GameVariant.Scrabble.value
    )

    companion object
}
