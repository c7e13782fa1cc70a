/*
 * Shared factory whose get returns a new SimpleModule on every call; getInstance returns the
 * single static INSTANCE.
 */
package unnamed;

public final class SimpleModuleProviderFactory implements InstanceFactory {
    public static final SimpleModuleProviderFactory INSTANCE = new SimpleModuleProviderFactory();

    @Override
    public final Object get() {
        return new SimpleModule();
    }

    public static SimpleModuleProviderFactory getInstance() {
        return INSTANCE;
    }
}
