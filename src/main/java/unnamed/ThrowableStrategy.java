/*
 * Abstract strategy through which callers print a throwable's stack trace, attach suppressed
 * throwables and read them back.
 */
package unnamed;

import java.io.PrintWriter;

/** Strategy for operations on throwables. */
public abstract class ThrowableStrategy {
  public abstract void printStackTrace(Throwable t, PrintWriter writer);

  public abstract void addSuppressed(Throwable caught, Throwable caused);

  public abstract Throwable[] getSuppressed(Throwable t);
}
