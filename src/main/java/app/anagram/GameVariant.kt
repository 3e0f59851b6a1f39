/*
 * Game variants with fixed numeric codes that jump from 4 to 8.
 */
package app.anagram

enum class GameVariant(val value: Int) {
    Scrabble(1), WordFeud(2), WWF(3), WordSmith(4), ScrabbleNA(8)
}
