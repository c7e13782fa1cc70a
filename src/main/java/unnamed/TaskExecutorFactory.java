/*
 * Supplies a renderer timing listener paired with the executor it should run on; both come from
 * their providers at call time.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Builds a new ListenerExecutorPair on every get() from the current timing listener and executor.
 * Nothing is cached.
 */
public final class TaskExecutorFactory implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<RendererTimingListener> taskProvider;

    /**
     * The listener provider comes first and the executor provider second, even though the fields
     * are declared in the opposite order.
     */
    public TaskExecutorFactory(Provider<RendererTimingListener> provider, Provider<Executor> provider2) {
        this.taskProvider = provider;
        this.executorProvider = provider2;
    }

    /**
     * Static creator identical to the constructor, with the same argument order.
     */
    public static TaskExecutorFactory create(Provider<RendererTimingListener> provider, Provider<Executor> provider2) {
        return new TaskExecutorFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        ListenerExecutorPair taskExecutor = new ListenerExecutorPair<>(this.taskProvider.get(),
                this.executorProvider.get());
        Preconditions.checkNotNull(taskExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return taskExecutor;
    }
}
