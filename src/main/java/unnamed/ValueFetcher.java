/*
 * Fetches a possibly absent string map for a set of strings, given a Context.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public interface ValueFetcher {
  OptionalValue<Map<String, String>> fetchValues(Context context, Set<String> strings);
}
