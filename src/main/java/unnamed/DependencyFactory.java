/*
 * Builds a new ic1 from the current values of three injected providers each time it is asked.
 */
package unnamed;

/**
 * Creates {@link ic1} instances from three providers.
 */
public final class DependencyFactory implements xm2 {
    public final jn2<String> firstProvider;
    public final jn2<s81> secondProvider;
    public final jn2<a91> thirdProvider;

    public DependencyFactory(
            jn2<String> firstProvider,
            jn2<s81> secondProvider,
            jn2<a91> thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    /**
     * Returns a <code>ic1</code>.
     */
    @Override
    public final Object get() {
        // Each call reads every provider again in order (first, second, third) and returns a new
        // ic1, so no instance is cached here.
        return new ic1(
                firstProvider.get(),
                secondProvider.get(),
                thirdProvider.get());
    }

    /**
     * Creates a factory for <code>ic1</code>.
     */
    public static DependencyFactory create(
            jn2<String> firstProvider,
            jn2<s81> secondProvider,
            jn2<a91> thirdProvider) {
        // The static factory is the same as the constructor and keeps the providers it is given.
        return new DependencyFactory(
                firstProvider, secondProvider, thirdProvider);
    }
}
