/*
 * Resolves a string for a key through a primary and a secondary lookup.
 */
package unnamed;

public interface StringResolver {
  OptionalValue<String> fetchPrimary(String key);

  OptionalValue<String> fetchSecondary(String key);
}
