/*
 * On each get, creates a new ServiceImpl from the storage and logger currently supplied by the two
 * providers.
 */
package unnamed;

public final class ServiceFactory implements Factory {
    public final Provider<Storage> firstProvider;
    public final Provider<Logger> secondProvider;

    public ServiceFactory(Provider<Storage> provider, Provider<Logger> provider2) {
        this.firstProvider = provider;
        this.secondProvider = provider2;
    }

    public static ServiceFactory create(Provider<Storage> provider, Provider<Logger> provider2) {
        return new ServiceFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        // Storage goes first and the logger second, matching the constructor's provider order.
        return new ServiceImpl(this.firstProvider.get(), this.secondProvider.get());
    }
}
