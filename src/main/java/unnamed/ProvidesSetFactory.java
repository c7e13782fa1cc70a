package unnamed;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Provides the AdLoadListener registration set. Each get() asks both providers again and then
 * calls provideSet.
 */
public final class ProvidesSetFactory implements Factory {
    public final ListenerModule module;
    public final Provider<AdEventDispatcher> dispatcherProvider;
    public final Provider<Executor> executorProvider;

    public ProvidesSetFactory(ListenerModule module, Provider<AdEventDispatcher> dispatcherProvider, Provider<Executor> executorProvider) {
        this.module = module;
        this.dispatcherProvider = dispatcherProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        return provideSet(module, dispatcherProvider.get(), executorProvider.get());
    }

    public static Set<ListenerRegistration<AdLoadListener>> provideSet(ListenerModule module, AdEventDispatcher dispatcher, Executor executor) {
        Set<ListenerRegistration<AdLoadListener>> set = ListenerModule.provideListeners(dispatcher, executor);
        // A null set fails here with this message, so it never reaches the code being injected.
        Preconditions.checkNotNull(set, "Cannot return null from a non-@Nullable @Provides method");
        return set;
    }

    public static ProvidesSetFactory create(ListenerModule module, Provider<AdEventDispatcher> dispatcherProvider, Provider<Executor> executorProvider) {
        return new ProvidesSetFactory(module, dispatcherProvider, executorProvider);
    }
}
