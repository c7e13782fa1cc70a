/*
 * Maps a LiteMessage to what its NEW_INSTANCE method call returns.
 */
package unnamed;

public final class SchemaFunction implements MessageFunction {
    @Override
    public final Object apply(Object obj) {
        return ((LiteMessage) obj).invokeMethod(LiteMessage.MethodKind.NEW_INSTANCE, null, null);
    }
}
