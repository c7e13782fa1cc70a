/*
 * Provider factory that builds the set of listener and executor pairs for ad events. On each get
 * it pulls an EventListenerSource and an Executor from its providers and passes them to the static
 * ListenerModule.provideListeners.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ItemSetProviderFactory implements Factory {

    public final Provider<Executor> executorProvider;
    public final Provider<EventListenerSource> create;

    public ItemSetProviderFactory(ListenerModule module, Provider<EventListenerSource> sourceProvider, Provider<Executor> executorProvider) {
        this.create = sourceProvider;
        this.executorProvider = executorProvider;
    }

    public static ItemSetProviderFactory create(ListenerModule module, Provider<EventListenerSource> sourceProvider, Provider<Executor> execProvider) {
        return new ItemSetProviderFactory(module, sourceProvider, execProvider);
    }

    @Override
    public final Object get() {
        // Both providers are asked again on every get call, so what comes back depends on how
        // those providers are scoped.
        EventListenerSource source = this.create.get();
        Executor executor = this.executorProvider.get();

        Set<ListenerExecutorPair<AdEventListener>> listeners = ListenerModule.provideListeners(source, executor);
        // A null set from provideListeners throws here with the @Provides message instead of being
        // returned to the caller.
        Preconditions.checkNotNull(listeners, "Cannot return null from a non-@Nullable @Provides method");
        return listeners;
    }
}
