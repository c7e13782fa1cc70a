/*
 * Supplies an event forwarder paired with the executor it should run on; both come from their
 * providers at call time.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Builds a new ListenerExecutorPair on every get() from the current forwarder and executor. Nothing is
 * cached.
 */
public final class SchedulerProviderFactory implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<AdEventForwarder> forwarderProvider;

    /**
     * The forwarder provider comes first and the executor provider second, even though the fields
     * are declared in the opposite order.
     */
    public SchedulerProviderFactory(Provider<AdEventForwarder> provider, Provider<Executor> provider2) {
        this.forwarderProvider = provider;
        this.executorProvider = provider2;
    }

    /**
     * Static creator identical to the constructor, with the same argument order.
     */
    public static SchedulerProviderFactory create(Provider<AdEventForwarder> provider, Provider<Executor> provider2) {
        return new SchedulerProviderFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        ListenerExecutorPair scheduler = new ListenerExecutorPair<>(this.forwarderProvider.get(), this.executorProvider.get());
        Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
        return scheduler;
    }
}
