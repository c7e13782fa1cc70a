/*
 * Internal interface declaring lifecycle calls, thread attachment, task wrapping, a timestamp and
 * scheduling at a time.
 */
package unnamed

internal interface TimedScheduler {
    fun stop()

    fun attachThread(thread: Thread)

    fun wrapTask(task: Runnable): Runnable

    fun getTimestamp(): Long

    fun start()

    fun pause()

    fun resume()

    fun scheduleAt(task: Any, at: Long)
}
