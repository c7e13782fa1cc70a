/*
 * Shared supplier of FeatureFlags. INSTANCE wraps a MeasurementFlags instance through
 * SupplierUtils.memoize, and isEnabled casts whatever get returns to FeatureFlags and reads
 * enabled() from it.
 */
package unnamed;

public final class SupplierHolder implements ValueSupplier {
    public static SupplierHolder INSTANCE = new SupplierHolder();
    public final ValueSupplier<FeatureFlags> provider;

    public SupplierHolder(ValueSupplier<FeatureFlags> provider) {
        this.provider = SupplierUtils.memoize(provider);
    }

    public static boolean isEnabled() {
        return ((FeatureFlags) INSTANCE.get()).enabled();
    }

    @Override
    public final Object get() {
        return this.provider.get();
    }

    public SupplierHolder() {
        this(SupplierUtils.ofInstance(new MeasurementFlags()));
    }

}
