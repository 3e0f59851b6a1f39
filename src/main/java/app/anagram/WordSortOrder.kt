/*
 * Three word sort orders with fixed codes and a private code lookup.
 */
package app.anagram

enum class WordSortOrder(val value: Int) {
    ALPHABET(0), SCORE_DESC(1), SCORE_ASC(2);

    companion object {
        private val byValue: Map<Int, WordSortOrder> = values().associateBy(WordSortOrder::value)
    }
}
