/*
 * Int range helpers for clamping, descending, stepped and half-open progressions, plus min and max
 * for Int and Long.
 */
package ranges

fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds are rejected before value is compared at all.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    if (value > maximumValue) return maximumValue
    return value
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

public infix fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // Keeps the original direction: (10 downTo 1) step 3 becomes fromClosedRange(10, 1, -3),
    // yielding 10, 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

public infix fun Int.until(to: Int): IntRange {
    // For Int.MIN_VALUE, to - 1 would overflow, so that bound yields EMPTY; otherwise 0 until 3
    // gives 0..2.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}

public fun maxOf(a: Int, b: Int): Int {
    // On a tie a is returned.
    return if (a < b) b else a
}

public fun maxOf(a: Long, b: Long): Long {
    return if (a < b) b else a
}

public fun minOf(a: Int, b: Int): Int {
    return if (a > b) b else a
}

public fun minOf(a: Long, b: Long): Long {
    return if (a > b) b else a
}
