/*
 * Builds a gq4 coroutine over the calling thread, starts block with nr4.DEFAULT and returns what
 * v0() gives, cast to T. Without a wm4.e element in the context it uses ht4.b.b() and adds it to
 * the context; otherwise it reuses that element when it is a ds4 whose E0() is true, else falls
 * back to ht4.b.a().
 */
package unnamed

@Suppress("UNCHECKED_CAST")
fun <T> runBlocking(context: ym4 = zm4.a, block: suspend kr4.() -> T): T {
    val currentThread = Thread.currentThread()
    val interceptor =
        context[wm4.e]
    val (privateScope: ds4, newContext: ym4) =
        if (interceptor == null) {
            val defaultGlobalScope =
                ht4
                    .b
                    .b()
            defaultGlobalScope to er4.c(
                GlobalScope, context + defaultGlobalScope
            )
        } else {
            val coroutineDispatcher = interceptor as? ds4
            val customContext: ds4 =
                coroutineDispatcher?.takeIf { it.E0() }
                    ?: ht4
                        .b
                        .a()
            customContext to er4.c(GlobalScope, context)
        }

    val coroutine = gq4<T>(newContext, currentThread, privateScope)

    coroutine.u0(nr4.DEFAULT, coroutine, block)
    val returnValue = coroutine.v0()
    return returnValue as T
}
