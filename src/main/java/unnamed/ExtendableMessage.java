/*
 * Adds extension fields to a NanoMessage: size and writing cover only the extensions, each in list
 * order, and copy goes through clone.
 */
package unnamed;

/**
 * Extendable message.
 */
public class ExtendableMessage<M extends ExtendableMessage<M>> extends NanoMessage {

    public ExtensionFieldArray extensions;

    @Override
    public int getSerializedSize() {
        // With no extensions the size is 0, and writeTo below writes nothing.
        int size = 0;
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                size += extensions.get(i).computeSize();
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutput output)
            throws ByteOutput.WriteException, OutOfSpaceException {
        if (extensions == null) {
            return;
        }
        for (int i = 0; i < extensions.size(); i++) {
            extensions.get(i).writeTo(output);
        }
    }

    @Override
    public final NanoMessage copy() throws CloneNotSupportedException {
        return (ExtendableMessage) clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.copy makes the base copy, then copyExtensions copies the extension fields from
        // this into it.
        final ExtendableMessage cloned = (ExtendableMessage) super.copy();
        MessageInternals.copyExtensions(this, cloned);
        return cloned;
    }
}
