/*
 * Declares a list type whose change operations each return a PersistentList, plus a mutable
 * Builder whose build turns its edits into one; @UnsafeVariance lets the covariant E appear as a
 * parameter.
 */
package persistent

interface PersistentList<out E> : ImmutableList<E>, PersistentCollection<E> {
    interface Builder<E>: MutableList<E> {
        fun build(): PersistentList<E>
    }
    fun add(index: Int, element: @UnsafeVariance E): PersistentList<E>
    fun add(element: @UnsafeVariance E): PersistentList<E>
    fun addAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>
    fun builder(): Builder<@UnsafeVariance E>
    fun remove(element: @UnsafeVariance E): PersistentList<E>
    fun removeAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>
    fun set(index: Int, element: @UnsafeVariance E): PersistentList<E>
    fun removeAt(index: Int): PersistentList<E>
    fun filter(predicate: (@UnsafeVariance E) -> Boolean): PersistentList<E>
}
