/*
 * Three grouping choices with no codes, ordered only by declaration.
 */
package app.anagram

enum class GroupingMode { NONE, LENGTH, LETTER }
