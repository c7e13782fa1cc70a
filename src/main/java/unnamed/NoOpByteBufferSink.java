package unnamed;

import java.nio.ByteBuffer;

/**
 * A {@link ByteBufferSink} that does nothing.
 */
public final class NoOpByteBufferSink extends ByteBufferSink {

    public NoOpByteBufferSink(String name) {
        super(name);
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
    }
}
