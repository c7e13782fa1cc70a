/*
 * Maps an AppInfo to the result of its GET_DEFAULT_INSTANCE operation; any other input throws
 * ClassCastException at the cast.
 */
package unnamed;

public final class ModelRequestMapper implements Transformer {
    @Override // unnamed.Transformer
    public final Object transform(Object obj) {
        return ((AppInfo) obj).invoke(AppInfo.Operation.GET_DEFAULT_INSTANCE, null, null);
    }
}
