/*
 * Process-wide holder for one nullable it4, null until assigned, static to Java callers.
 */
package unnamed

object ServiceLocator {
    @JvmStatic
    var instance: it4? = null
}
