/*
 * Subclass of BaseByteArrayFactory whose createState wraps a byte array and its length in a
 * ByteArrayStateImpl.
 */
package unnamed;

public final class ByteArrayMessageFactory extends BaseByteArrayFactory {
    public ByteArrayMessageFactory(byte[] bytes) {
        super(bytes);
    }

    @Override
    public final ByteArrayState createState(byte[] bytes, int length) {
        return new ByteArrayStateImpl(bytes, length);
    }
}
