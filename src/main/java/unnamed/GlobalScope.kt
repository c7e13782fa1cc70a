/*
 * A singleton kr4 whose c() always returns zm4.a.
 */
package unnamed

object GlobalScope : kr4 {
    override fun c(): ym4 = zm4.a
}
