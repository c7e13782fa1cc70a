/*
 * Builds a fixed set of shared executors once, at class load. Each pool except the scheduled one
 * is wrapped as a TaskExecutor through wrap, and every pool names its threads with a
 * NamedThreadFactory prefix.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppExecutors {
    public static final TaskExecutor activeViewExecutor;
    public static final TaskExecutor defaultExecutor;
    public static final ScheduledExecutorService scheduledExecutor;
    public static final TaskExecutor loaderExecutor;

    public static final TaskExecutor mainThreadExecutor;
    public static final TaskExecutor immediateExecutor;

    public static TaskExecutor wrap(Executor executor) {
        return new WrappedTaskExecutor(executor, null);
    }

    public static ThreadFactory newThreadFactory(String str) {
        return new NamedThreadFactory(str);
    }

    static {
        // A SynchronousQueue holds no tasks, so each submit goes to an idle thread or starts a new
        // one; with an unbounded maximum, threads beyond the two core ones exit after 10 idle
        // seconds.
        defaultExecutor = wrap(new ThreadPoolExecutor(2, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue(), newThreadFactory("Default")));
        // Five fixed threads share an unbounded queue; allowing core time-out lets the pool shrink
        // to zero after 10 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), newThreadFactory("Loader"));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        loaderExecutor = wrap(threadPoolExecutor);
        // A single thread with a FIFO queue runs active-view tasks one at a time, in submission
        // order.
        ThreadPoolExecutor threadPoolExecutor2 = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), newThreadFactory("Activeview"));
        threadPoolExecutor2.allowCoreThreadTimeOut(true);
        activeViewExecutor = wrap(threadPoolExecutor2);
        scheduledExecutor = new ScheduledThreadPoolExecutor(3, newThreadFactory("Schedule"));
        mainThreadExecutor = wrap(new MainThreadExecutorImpl());
        immediateExecutor = wrap(ImmediateExecutors.getInstance());
    }

}
