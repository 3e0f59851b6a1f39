package ranges

/**
 * A progression of Ints from first to last by step. Kotlin's own IntProgression can't be extended
 * here, as its constructor is internal.
 */
public open class IntProgression internal constructor(start: Int, endInclusive: Int, public val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    public val first: Int = start

    /**
     * The last element reached from first by whole steps, not beyond endInclusive.
     */
    public val last: Int = progressionLastElement(start, endInclusive, step)

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    public companion object {
        public fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)
    }
}

private fun mod(a: Int, b: Int): Int {
    val m = a % b
    return if (m >= 0) m else m + b
}

private fun progressionLastElement(start: Int, end: Int, step: Int): Int = when {
    step > 0 -> if (start >= end) end else end - mod(mod(end, step) - mod(start, step), step)
    else -> if (start <= end) end else end + mod(mod(start, -step) - mod(end, -step), -step)
}

internal fun checkStepIsPositive(isPositive: Boolean, step: Number) {
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}
