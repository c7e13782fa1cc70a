/*
 * Combines a getter and a builder, each extending shared base interfaces.
 */
package unnamed

interface ValueHolder<R> : lp4<R>, vn4<R> {
    fun get(): R

    fun builder(): Builder<R>

    interface Builder<R> : gp4<R>, vn4<R>
}
