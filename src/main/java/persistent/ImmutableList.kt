/*
 * Gives every ImmutableList a subList that is a view over the source list, not a copy. SubList
 * checks its bounds once, then maps each index by adding from.
 */
package persistent

import androidx.compose.runtime.external.kotlinx.collections.immutable.internal.ListImplementation

interface ImmutableList<out E> : PersistentCollection<E>, List<E> {
    private class SubList<E>(
        private val source: ImmutableList<E>,
        private val from: Int,
        private val to: Int
    ) : AbstractList<E>(),
        ImmutableList<E> {
        private var _size = 0

        init {
            ListImplementation.checkRangeIndexes(from, to, source.size)
            _size = to - from
        }

        override val size: Int
            get() = _size

        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            ListImplementation.checkRangeIndexes(fromIndex, toIndex, _size)
            // Nested views point straight at the original source. For example, subList(1, 3) on a
            // view with from = 2 covers source indexes 3 and 4.
            return SubList(source, from + fromIndex, from + toIndex)
        }

        override fun get(index: Int): E {
            ListImplementation.checkElementIndex(index, _size)
            return source[from + index]
        }
    }

    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
        return SubList(this, fromIndex, toIndex)
    }
}
