package sequence

/**
 * The sequence that [GeneratorIterator] walks: [getInitialValue] gives the first value and
 * [getNextValue] each next one from the previous; a null value ends it.
 */
class GeneratorSequence<T : Any>(
    private val getInitialValue: () -> T?,
    private val getNextValue: (T) -> T?
) : Sequence<T> {
    fun initialValue(): T? = getInitialValue()

    fun nextValue(item: T): T? = getNextValue(item)

    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
