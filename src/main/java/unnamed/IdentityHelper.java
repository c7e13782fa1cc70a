package unnamed;

import android.os.Binder;

/**
 * Utility which helps code temporarily switching to the process' own identity in order to
 * access Binder caller checked service methods.
 */
public final class IdentityHelper {

    /**
     * Runs the given supplier. If it throws {@code SecurityException}, the calling identity is
     * cleared, the supplier is run again and the identity is restored afterwards.
     */
    public static <V> V callAsSelf(gc3<V> supplier) {
        V ret;
        try {
            ret = supplier.a();
        } catch (SecurityException originalException) {
            // Retry with the calling identity cleared.
            long identity = Binder.clearCallingIdentity();
            try {
                ret = supplier.a();
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
        return ret;
    }
}
