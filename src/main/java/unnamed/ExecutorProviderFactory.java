/*
 * Provider factory that, on each get call, takes an AdEventForwarder and an Executor from its two
 * providers and returns them together as a ListenerExecutorPair.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorProviderFactory implements Factory {

    /**
     * The provider stored in the field named create supplies the AdEventForwarder.
     */
    public final Provider<AdEventForwarder> create;
    public final Provider<Executor> executorProvider;

    public ExecutorProviderFactory(Provider<AdEventForwarder> analyticsConnectorProvider, Provider<Executor> execProvider) {
        this.create = analyticsConnectorProvider;
        this.executorProvider = execProvider;
    }

    public static ExecutorProviderFactory create(Provider<AdEventForwarder> analyticsConnectorProvider, Provider<Executor> execProvider) {
        return new ExecutorProviderFactory(analyticsConnectorProvider, execProvider);
    }

    @Override
    public final Object get() {
        ListenerExecutorPair pair = new ListenerExecutorPair<>(this.create.get(), this.executorProvider.get());
        // Would throw with this message if the pair were null, which keeps to the non-null
        // contract of a @Provides method.
        Preconditions.checkNotNull(pair, "Cannot return null from a non-@Nullable @Provides method");
        return pair;
    }
}
