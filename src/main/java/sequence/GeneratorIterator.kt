package sequence

import java.util.NoSuchElementException

class GeneratorIterator<T : Any>(
    private val generator: GeneratorSequence<T>,
) : Iterator<T> {
    /** The last computed item, null once the sequence is exhausted. */
    private var item: T? = null

    /**
     * The iterator state.
     * -2 -> nothing computed yet, the initial value comes next.
     * -1 -> the next value has to be computed from [item].
     * 0 -> iteration done.
     * 1 -> [item] is ready to be returned.
     */
    private var state: Int = -2

    /**
     * Repeated calls never advance the sequence, because a value is computed only while state is
     * negative.
     */
    override fun hasNext(): Boolean {
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }

    override fun next(): T {
        if (state < 0) {
            computeNext()
        }
        // State 0 is final, so every later call throws.
        if (state == 0) throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST")
        val value = item as T
        // The next call derives its value from this non-null item.
        state = -1
        return value
    }

    private fun computeNext() {
        // The first step asks the initial value, every later one derives it from the previous item.
        item = if (state == -2) generator.initialValue() else generator.nextValue(item!!)
        // A null value ends the sequence.
        state = if (item == null) 0 else 1
    }
}
