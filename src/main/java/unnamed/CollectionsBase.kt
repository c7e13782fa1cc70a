/*
 * An open subclass of im4 with a no-argument constructor and no members.
 */
package unnamed

open class CollectionsBase() : im4()
