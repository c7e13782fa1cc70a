/*
 * Builds a new id1 from the current values of a settings provider and an analytics provider on
 * each get(), with no caching.
 */
package unnamed;

/**
 * Creates {@link id1} instances from two providers.
 */
public final class ServiceProviderFactory implements xm2 {
    public final jn2<r11> settingsProvider;
    public final jn2<z02> analyticsProvider;

    public ServiceProviderFactory(
            jn2<r11> settingsProvider, jn2<z02> analyticsProvider) {
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Returns a <code>id1</code>.
     */
    @Override
    public final Object get() {
        return new id1(settingsProvider.get(), analyticsProvider.get());
    }

}
