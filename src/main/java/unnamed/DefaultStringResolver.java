/*
 * Resolves a holder to display text: its primary text, else its secondary text, else an empty
 * string, so the result is never null.
 */
package unnamed;

public final class DefaultStringResolver implements ValueResolver {
    public static final ValueResolver INSTANCE = new DefaultStringResolver();

    @Override
    public final Object resolveString(final ValueHolder2 valueHolder) {
        String result;
        result = valueHolder.getPrimaryText();
        if (result != null) {
            return result;
        }
        result = valueHolder.getSecondaryText();
        if (result != null) {
            return result;
        }
        return "";
    }
}
