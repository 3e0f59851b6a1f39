/*
 * Search kinds with fixed codes whose labels and default kind come from Android resources.
 * loadFromResources fills lateinit companion fields, so it must run before toString,
 * indexOfResourceValue or defaultType is used. A kind's label is found by locating its code in the
 * resource values array and taking the label at that index, so both arrays need the same length
 * and order; a code not listed gives index -1 and an empty label. fromValue turns an unmatched
 * code, such as 42, into UNKNOWN.
 */
package app.anagram

import android.content.Context

enum class SearchType(val value: Int)  {
    ANAGRAM(0),
    PATTERN(1),
    PREFIX(2),
    SUFFIX(3),
    LETTER2(4),
    LETTER3(5),
    BY_LENGTH(6),
    BUILD(7),
    FORMULA(8),
    CONTAINING(9),
    Q_NO_U(10),
    CONTAIN_LETTERS(11),
    FORMULA7(12),
    FORMULA8(13),
    VOWEL_HEAVY(14),
    NO_VOWEL(15),

    UNKNOWN(99);

    fun indexOfResourceValue(): Int {
        for ((i, v) in resourceValues.withIndex()) {
            if (v == value) {
                return i
            }
        }
        return -1
    }

    override fun toString(): String {
        val i = indexOfResourceValue()
        return if (i > -1) SearchType.names[i] else ""
    }

    companion object {
        lateinit var names: Array<String>
            private set
        private lateinit var resourceValues: Array<Int>
        lateinit var defaultType: SearchType
            private set

        fun fromValue(value: Int): SearchType {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }

        fun loadFromResources(context: Context) {
            SearchType.names = context.resources.getStringArray(WordListArrayIds.labelsArray)
            val vals = context.resources.getStringArray(WordListArrayIds.valuesArray)
            SearchType.resourceValues = Array(vals.size) { 0 }
            for (i in vals.indices) {
                SearchType.resourceValues[i] = vals[i].toInt()
            }

            val menuId = context.resources.getString(StringIds.menuId).toInt()
            SearchType.defaultType = SearchType.fromValue(menuId)
        }
    }
}
