/*
 * Builds message schemas from per-class message info. The default constructor chains a
 * generated-info factory with a descriptor-based one, found by reflection when that class exists.
 * createSchema picks the schema kind and its helpers in two steps. It first checks for message-set
 * wire format. It then checks whether the class is a GeneratedLiteMessage subtype and whether the
 * syntax is proto2.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MessageSchemaFactory
        implements SchemaSource
{
    /**
     * Fallback factory used when the reflective lookup below fails for any reason.
     */
    public static final MessageInfoFactory DEFAULT_FACTORY =
            new EmptyInfoFactory();

    public final MessageInfoFactory messageInfoFactory;

    /**
     * Generated info is given first, with the descriptor-based factory as the second source, in
     * the order that CompositeInfoFactory receives them.
     */
    public MessageSchemaFactory() {
        this(
                new CompositeInfoFactory(
                        GeneratedInfoFactory.getInstance(),
                        getDefaultMessageInfoFactory()));
    }

    /**
     * Looks up the class by name and calls its static getInstance. Any exception, including a
     * class missing from the runtime, yields DEFAULT_FACTORY instead of an error.
     */
    public static MessageInfoFactory getDefaultMessageInfoFactory() {
        try {
            Class<?> clazz = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            return (MessageInfoFactory) getInstance.invoke(null);
        } catch (Exception e) {
            return DEFAULT_FACTORY;
        }
    }

    @Override
    public final <T> ProtoSchema<T> createSchema(Class<T> messageType) {
        SchemaSupport.requireGeneratedMessage(messageType);
        MessageInfo messageInfo = messageInfoFactory.getMessageInfo(messageType);
        // Message-set messages get a MessageSetSchemas schema whatever their syntax. Lite classes
        // get lite unknown-field and extension support, and all others get the full proto2
        // helpers.
        if (messageInfo.isMessageSetWireFormat()) {
            if (GeneratedLiteMessage.class.isAssignableFrom(messageType)) {
                return MessageSetSchemas.create(
                        SchemaSupport.liteUnknownFields(), ExtensionSupport.lite(), messageInfo.getSchema());
            }
            return MessageSetSchemas.create(
                    SchemaSupport.proto2UnknownFields(), ExtensionSupport.full(), messageInfo.getSchema());
        }
        // Lite classes use lite instance, list and map helpers. Proto2 adds lite extension
        // support, and proto3 passes null for extensions.
        if (GeneratedLiteMessage.class.isAssignableFrom(messageType)) {
            if (isProto2(messageInfo)) {
                return ReflectiveSchema.create(
                        messageType,
                        messageInfo,
                        InstanceFactories.lite(),
                        ListFieldSupport.lite(),
                        SchemaSupport.liteUnknownFields(),
                        ExtensionSupport.lite(),
                        MapFieldSupport.lite());
            }
            return ReflectiveSchema.create(
                    messageType,
                    messageInfo,
                    InstanceFactories.lite(),
                    ListFieldSupport.lite(),
                    SchemaSupport.liteUnknownFields(),
                    null,
                    MapFieldSupport.lite());
        }
        // Non-lite classes use the full helpers. Proto2 gets proto2 unknown fields and full
        // extensions, and proto3 gets proto3 unknown fields and no extension support.
        if (isProto2(messageInfo)) {
            return ReflectiveSchema.create(
                    messageType,
                    messageInfo,
                    InstanceFactories.full(),
                    ListFieldSupport.full(),
                    SchemaSupport.proto2UnknownFields(),
                    ExtensionSupport.full(),
                    MapFieldSupport.full());
        }
        return ReflectiveSchema.create(
                messageType,
                messageInfo,
                InstanceFactories.full(),
                ListFieldSupport.full(),
                SchemaSupport.proto3UnknownFields(),
                null,
                MapFieldSupport.full());
    }

    public static boolean isProto2(final MessageInfo messageInfo) {
        return messageInfo.getSyntax() == GeneratedLiteMessage.Syntax.PROTO2;
    }

    /**
     * Rejects a null factory at construction, so createSchema can call it without a check.
     */
    public MessageSchemaFactory(final MessageInfoFactory messageInfoFactory) {
        super();
        ProtoChecks.checkNotNull(messageInfoFactory, "messageInfoFactory");
        this.messageInfoFactory = messageInfoFactory;
    }
}
