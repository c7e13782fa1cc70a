/*
 * An open NullPointerException subtype with no message or members.
 */
package unnamed

open class NullCheckException : NullPointerException()
