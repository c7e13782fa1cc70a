/*
 * Supplies ConfigFlags through a memoizing wrapper, with a static shared instance backed by
 * ConfigFlagsImpl.
 */
package unnamed;

public final class ConfigFlagProvider implements ValueSupplier {
    public static ConfigFlagProvider instance = new ConfigFlagProvider();
    public final ValueSupplier<ConfigFlags> delegate;

    /**
     * Reads through the public, non-final static instance, so replacing that field changes what
     * this returns.
     */
    public static boolean isFlagEnabled() {
        return ((ConfigFlags) instance.get()).isEnabled();
    }

    public ConfigFlagProvider(ValueSupplier<ConfigFlags> supplier) {
        this.delegate = SupplierUtils.memoize(supplier);
    }

    public ConfigFlagProvider() {
        this(SupplierUtils.ofInstance(new ConfigFlagsImpl()));
    }

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
