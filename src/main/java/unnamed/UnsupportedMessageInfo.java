/*
 * MessageSchemaInfo whose three methods each throw NoSuchMethodError, so every call fails at once
 * instead of returning a value.
 */
package unnamed;

/** Message info whose methods are all unsupported. */
public final class UnsupportedMessageInfo implements MessageSchemaInfo {

  @Override
  public boolean isMessageSetWireFormat() {
    throw new NoSuchMethodError();
  }

  @Override
  public LiteMessage getDefaultInstance() {
    throw new NoSuchMethodError();
  }

  @Override
  public int getCount() {
    throw new NoSuchMethodError();
  }
}
