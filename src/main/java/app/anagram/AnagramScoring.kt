/*
 * Chooses letter-value tables for one language code and tracks the game variant in use. The init
 * block turns the language into a game number through setGameType and puts the matching
 * per-variant map into points, so both are set when the constructor returns. Later setGameType
 * calls change variant and gameType but leave points as it is. Because points is keyed by
 * GameVariant, a variant that map lacks, such as WWF under "fr", looks up as null. Two
 * character-keyed tables are declared below the init block and are filled only after it finishes.
 */
package app.anagram

import android.util.Log

class AnagramScoring(private val lang: String) {
    /**
     * gameType keeps the raw number given to setGameType and variant keeps the enum it resolved
     * to, so the two disagree for unmatched numbers. Both are declared above init, so their
     * defaults are assigned first and init then overwrites them; declared below init, they would
     * reset its result.
     */
    private var variant: GameVariant = GameVariant.Scrabble
    private var gameType: Int = GameVariant.Scrabble.value

    companion object {
        /**
         * Ten names with "Undefined" at index 0; on the companion, so one copy serves every
         * instance.
         */
        private val VARIANT_NAMES =
                arrayOf(
                        "Undefined",
                        "Scrabble",
                        "WordFeud",
                        "WordsWithFriends",
                        "WordSmith",
                        "ScrabbleFrench",
                        "ScrabbleDutch",
                        "ScrabbleSpanish",
                        "ScrabbleSpanishNA",
                        "ScrabbleItalian"
                )
    }

    /**
     * Compares the number against each listed entry's value: 3 resolves to WWF and 8 to
     * ScrabbleNA. Any other number, such as 0, 5 or 7, resolves to Scrabble while gameType still
     * holds that number.
     */
    fun setGameType(type: Int) {
        gameType = type
        variant =
                when (type) {
                    GameVariant.WordFeud.value -> GameVariant.WordFeud
                    GameVariant.WWF.value -> GameVariant.WWF
                    GameVariant.WordSmith.value -> GameVariant.WordSmith
                    GameVariant.ScrabbleNA.value -> GameVariant.ScrabbleNA
                    GameVariant.Scrabble.value -> GameVariant.Scrabble
                    else -> GameVariant.Scrabble
                }
    }

    /**
     * Joins the resolved enum name and the language, e.g. "Scrabble-fr" after constructing with
     * "fr", since 5 resolves to Scrabble. It reads variant, not gameType, so different unmatched
     * numbers give the same text.
     */
    override fun toString(): String {
        return variant.name + "-" + lang
    }

    /**
     * Tables used for "en", with keys only for Scrabble, WordFeud, WWF and WordSmith, so
     * ScrabbleNA looks up as null. Each IntArray has 26 entries. It must stay above the init
     * block: initializers and init blocks run top to bottom, and init reads this map.
     */
    private val baseScores =
            mapOf(
                    GameVariant.Scrabble to
                            intArrayOf(
                                    1,
                                    3,
                                    3,
                                    2,
                                    1,
                                    4,
                                    2,
                                    4,
                                    1,
                                    8,
                                    5,
                                    1,
                                    3,
                                    1,
                                    1,
                                    3,
                                    10,
                                    1,
                                    1,
                                    1,
                                    1,
                                    4,
                                    4,
                                    8,
                                    4,
                                    10
                            ),
                    GameVariant.WordFeud to
                            intArrayOf(
                                    1,
                                    4,
                                    4,
                                    2,
                                    1,
                                    4,
                                    3,
                                    4,
                                    1,
                                    10,
                                    5,
                                    1,
                                    3,
                                    1,
                                    1,
                                    4,
                                    10,
                                    1,
                                    1,
                                    1,
                                    2,
                                    4,
                                    4,
                                    8,
                                    4,
                                    10
                            ),
                    GameVariant.WWF to
                            intArrayOf(
                                    1,
                                    4,
                                    4,
                                    2,
                                    1,
                                    4,
                                    3,
                                    3,
                                    1,
                                    10,
                                    5,
                                    2,
                                    4,
                                    2,
                                    1,
                                    4,
                                    10,
                                    1,
                                    1,
                                    1,
                                    2,
                                    5,
                                    4,
                                    8,
                                    3,
                                    10
                            ),
                    GameVariant.WordSmith to
                            intArrayOf(
                                    1,
                                    4,
                                    4,
                                    2,
                                    1,
                                    5,
                                    3,
                                    3,
                                    1,
                                    7,
                                    6,
                                    2,
                                    2,
                                    2,
                                    1,
                                    4,
                                    10,
                                    1,
                                    1,
                                    1,
                                    1,
                                    5,
                                    4,
                                    7,
                                    3,
                                    10
                            )
            )
    /**
     * Tables for "fr", with only Scrabble and WordFeud keys and 26 entries each; like baseScores
     * it has to be initialized before init runs.
     */
    private val frenchScores =
            mapOf(
                    GameVariant.Scrabble to
                            intArrayOf(
                                    1,
                                    3,
                                    3,
                                    2,
                                    1,
                                    4,
                                    2,
                                    4,
                                    1,
                                    8,
                                    10,
                                    1,
                                    2,
                                    1,
                                    1,
                                    3,
                                    8,
                                    1,
                                    1,
                                    1,
                                    1,
                                    4,
                                    10,
                                    10,
                                    10,
                                    10
                            ),
                    GameVariant.WordFeud to
                            intArrayOf(
                                    1,
                                    3,
                                    3,
                                    2,
                                    1,
                                    4,
                                    2,
                                    4,
                                    1,
                                    8,
                                    10,
                                    2,
                                    2,
                                    1,
                                    1,
                                    3,
                                    8,
                                    1,
                                    1,
                                    1,
                                    1,
                                    5,
                                    10,
                                    10,
                                    10,
                                    10
                            )
            )
    /**
     * Tables for "nl", again only Scrabble and WordFeud with 26 entries each, and also read by
     * init, so it must stay above it.
     */
    private val dutchScores =
            mapOf(
                    GameVariant.Scrabble to
                            intArrayOf(
                                    1,
                                    3,
                                    5,
                                    2,
                                    1,
                                    4,
                                    3,
                                    4,
                                    1,
                                    4,
                                    3,
                                    3,
                                    3,
                                    1,
                                    1,
                                    2,
                                    10,
                                    2,
                                    2,
                                    2,
                                    4,
                                    4,
                                    5,
                                    8,
                                    8,
                                    4
                            ),
                    GameVariant.WordFeud to
                            intArrayOf(
                                    1,
                                    4,
                                    5,
                                    2,
                                    1,
                                    4,
                                    3,
                                    4,
                                    2,
                                    4,
                                    3,
                                    3,
                                    3,
                                    1,
                                    1,
                                    4,
                                    10,
                                    2,
                                    2,
                                    2,
                                    2,
                                    4,
                                    5,
                                    8,
                                    8,
                                    5
                            )
            )

    /**
     * lateinit, but init always assigns it, so it is set once construction ends. It stays public
     * and writable, and setGameType never updates it.
     */
    lateinit var points: Map<GameVariant, IntArray>

    /**
     * Runs after variant, gameType and the three table maps have their values; letterScores and
     * letterScoresAlt are still unset at this point, so this block must not read them.
     */
    init {
        // "fr" and "nl" give 5, "es" gives 7, and every other code, "en" included, gives
        // Scrabble's value 1. Neither 5 nor 7 matches a GameVariant, so for those languages
        // variant ends as Scrabble while gameType stays 5 or 7.
        setGameType(
                when (lang) {
                    "fr", "nl" -> 5
                    "es" -> 7
                    else -> GameVariant.Scrabble.value
                }
        )
        // Matching is exact and case-sensitive, so "EN" falls to else. For "es" or any unlisted
        // code points is empty, and every lookup returns null.
        points =
                when (lang) {
                    "en" -> baseScores
                    "fr" -> frenchScores
                    "nl" -> dutchScores
                    else -> emptyMap()
                }
        // Logs the language, raw game number and chosen map, e.g. "GameType: fr/5" on its first
        // line.
        Log.d("Anagram", "GameType: $lang/$gameType\n$points")
    }

    /**
     * Thirty keys: 'A' to 'Z', 'Ñ', and lowercase 'c', 'l' and 'r'; 'K' and 'W' are 0. Any other
     * character, including other lowercase letters, yields null from the map, so callers must
     * match case.
     */
    private val letterScores =
            mapOf(
                    'A' to 1,
                    'B' to 3,
                    'C' to 3,
                    'D' to 2,
                    'E' to 1,
                    'F' to 4,
                    'G' to 2,
                    'H' to 4,
                    'I' to 1,
                    'J' to 8,
                    'K' to 0,
                    'L' to 1,
                    'M' to 3,
                    'N' to 1,
                    'O' to 1,
                    'P' to 3,
                    'Q' to 5,
                    'R' to 1,
                    'S' to 1,
                    'T' to 1,
                    'U' to 1,
                    'V' to 4,
                    'W' to 0,
                    'X' to 8,
                    'Y' to 4,
                    'Z' to 10,
                    'Ñ' to 8,
                    'c' to 5,
                    'l' to 8,
                    'r' to 8
            )

    /**
     * Same thirty keys as letterScores but some values differ, e.g. 'C' 4 against 3, 'D' 4 against
     * 2, 'K' and 'W' 8 against 0, 'Q' 8 against 5, and 'c' 0 against 5.
     */
    private val letterScoresAlt =
            mapOf(
                    'A' to 1,
                    'B' to 3,
                    'C' to 4,
                    'D' to 4,
                    'E' to 1,
                    'F' to 4,
                    'G' to 2,
                    'H' to 4,
                    'I' to 1,
                    'J' to 6,
                    'K' to 8,
                    'L' to 1,
                    'M' to 3,
                    'N' to 1,
                    'O' to 1,
                    'P' to 3,
                    'Q' to 8,
                    'R' to 1,
                    'S' to 1,
                    'T' to 1,
                    'U' to 1,
                    'V' to 4,
                    'W' to 8,
                    'X' to 8,
                    'Y' to 4,
                    'Z' to 10,
                    'Ñ' to 8,
                    'c' to 0,
                    'l' to 8,
                    'r' to 8
            )
}
