/*
 * Resolver whose primary and secondary lookups both ignore the given string and return
 * FutureUtils.immediate applied to null, so no key ever resolves to text.
 */
package unnamed;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class NullStringProvider implements StringResolver {
    @Override // unnamed.StringResolver
    public final OptionalValue<String> fetchPrimary(String str) {
        return FutureUtils.immediate(null);
    }

    @Override // unnamed.StringResolver
    public final OptionalValue<String> fetchSecondary(String str) {
        return FutureUtils.immediate(null);
    }
}
