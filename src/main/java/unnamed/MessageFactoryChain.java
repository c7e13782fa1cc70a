/*
 * Composite TypeRegistry that asks its registries in array order. contains is true if any of them
 * holds the type, and lookup delegates to the first one that does.
 */
package unnamed;

public final class MessageFactoryChain implements TypeRegistry {
    public TypeRegistry[] factories;

    public MessageFactoryChain(TypeRegistry... factories) {
        this.factories = factories;
    }

    @Override
    public final boolean contains(Class<?> type) {
        for (TypeRegistry factory : this.factories) {
            if (factory.contains(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final TaskInfo lookup(Class<?> type) {
        for (TypeRegistry factory : this.factories) {
            if (factory.contains(type)) {
                return factory.lookup(type);
            }
        }
        // Reached when no registry holds the type, including when the array is empty, and the
        // exception message names the class.
        String str = "No factory is available for message type: ";
        String valueOf = String.valueOf(type.getName());
        throw new UnsupportedOperationException(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
    }
}
