/*
 * Two group sort orders with codes and a private code-to-entry lookup.
 */
package app.anagram

enum class GroupSorting(val value: Int) {
    LENGTH_ASC(0), LENGTH_DESC(1);

    companion object {
        private val byValue: Map<Int, GroupSorting> = values().associateBy(GroupSorting::value)
    }
}
