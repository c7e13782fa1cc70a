/*
 * Enum of two constants: REPLACE, with ordinal 0, and KEEP, with ordinal 1.
 */
package unnamed;

public enum ExistingWorkPolicy {
    REPLACE,
    KEEP
}
