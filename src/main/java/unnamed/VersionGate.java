/*
 * Allows a version when no limit is configured, when newer versions are permitted, or when the
 * number is at most 15299999.
 */
package unnamed;

public final class VersionGate {
    public static boolean isVersionEnabled(int i) {
        return !ConfigManager.getInstance().get(ConfigKeys.LIMIT_VERSION).booleanValue() || ConfigManager.getInstance().get(ConfigKeys.ALLOW_NEWER_VERSIONS).booleanValue() || i <= 15299999;
    }
}
