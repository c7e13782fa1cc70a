/*
 * Holds a single compile-time int constant named resourceId.
 */
package unnamed;

public final class ResourceIds {
    public static final int resourceId = 2131034122;
}
