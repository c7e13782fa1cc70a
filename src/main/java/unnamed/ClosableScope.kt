/*
 * Declares an abstract scope type that extends ScopeBase and can be closed through Closeable.
 */
package unnamed

import java.io.Closeable

abstract class ClosableScope : ScopeBase(), Closeable
