/*
 * Generic interface over a result type R, declaring no members.
 */
package unnamed

interface ResultHolder<R>
