package unnamed;

/**
 * Copies a value from the given source into each builder it is applied to.
 */
public final class ConfigCopier implements r13 {
    public final h12 source;

    public ConfigCopier(h12 source) {
        this.source = source;
    }

    @Override
    public final void a(p23 builder) {
        final h12 upstream = source;
        builder.f.d.c = upstream.b.b.b;
    }
}
