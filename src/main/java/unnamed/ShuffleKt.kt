/*
 * Passes the receiver to om4.g and shuffles that result in place before returning it.
 */
package unnamed

fun <T> Iterable<T>.shuffled(): List<T> = om4.g(this).apply { shuffle() }
