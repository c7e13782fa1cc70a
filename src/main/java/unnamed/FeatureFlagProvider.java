/*
 * Supplies FeatureFlags through a memoizing wrapper; the static shared instance is backed by
 * FeatureFlagsImpl.
 */
package unnamed;

public final class FeatureFlagProvider implements ValueSupplier {
    public static FeatureFlagProvider instance = new FeatureFlagProvider();
    public final ValueSupplier<FeatureFlags> delegate;

    /**
     * Reads through the public, non-final static instance, so replacing that field changes the
     * answer.
     */
    public static boolean isFlagEnabled() {
        return ((FeatureFlags) instance.get()).isEnabled();
    }

    public FeatureFlagProvider(ValueSupplier<FeatureFlags> supplier) {
        this.delegate = SupplierUtils.memoize(supplier);
    }

    public FeatureFlagProvider() {
        this(SupplierUtils.ofInstance(new FeatureFlagsImpl()));
    }

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
