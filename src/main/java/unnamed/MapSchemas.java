/*
 * Exposes two shared MapSchema singletons created at class load: a lite one built directly and a
 * full one loaded by reflection.
 */
package unnamed;

public final class MapSchemas {
    public static final MapSchema fullSchema = loadFullSchema();
    public static final MapSchema liteSchema = new MapSchemaLite();

    public static MapSchema getFullSchema() {
        return fullSchema;
    }

    public static MapSchema getLiteSchema() {
        return liteSchema;
    }

    public static MapSchema loadFullSchema() {
        try {
            return (MapSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
