/*
 * Factory implementing xm2. Each get() call builds a new ExecutorWrapper from the current values
 * of the source and executor providers. It passes the wrapper to dn2.b, with a message about null
 * @Provides results, before returning it.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorBackedProviderFactory implements xm2 {
    public final jn2<ActionRouter> sourceProvider;
    public final jn2<Executor> executorProvider;

    public ExecutorBackedProviderFactory(jn2<ActionRouter> sourceProvider, jn2<Executor> executorProvider) {
        this.sourceProvider = sourceProvider;
        this.executorProvider = executorProvider;
    }

    public static ExecutorBackedProviderFactory create(jn2<ActionRouter> sourceProvider, jn2<Executor> executorProvider) {
        return new ExecutorBackedProviderFactory(sourceProvider, executorProvider);
    }

    @Override
    public final Object get() {
        // Nothing is cached here: both providers are queried and a fresh wrapper is made on every
        // call.
        ExecutorWrapper<?> wrapper = new ExecutorWrapper<>(sourceProvider.get(), executorProvider.get());
        dn2.b(wrapper, "Cannot return null from a non-@Nullable @Provides method");
        return wrapper;
    }
}
