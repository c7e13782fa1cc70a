/*
 * Factory whose get wraps the provider's current Context in a new ContextHolder on every call;
 * nothing is cached, and create just calls the constructor.
 */
package unnamed;

import android.content.Context;

public final class ContextFactory implements ObjectFactory {
    public final ValueProvider<Context> contextProvider;

    public ContextFactory(ValueProvider<Context> provider) {
        this.contextProvider = provider;
    }

    public static ContextFactory create(ValueProvider<Context> provider) {
        return new ContextFactory(provider);
    }

    @Override
    public final Object get() {
        return new ContextHolder(this.contextProvider.getValue());
    }
}
