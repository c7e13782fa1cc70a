package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper to enable or disable app components.
 */

public class ComponentToggler {

    /**
     * Enables or disables a manifest component of the context's package, named by the class's
     * name.
     */
    public static final String TAG = WorkLogger.tag("PackageManagerHelper");

    /**
     * Enables or disables a component.
     *
     * @param context  The {@link Context} to operate on.
     * @param receiver {@link Class} of the component.
     * @param enabled  {@code true} to enable, {@code false} to disable.
     */
    public static void setComponentEnabled(Context context,
                                           Class<?> receiver,
                                           boolean enabled) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName name = new ComponentName(context, receiver.getName());
            // DONT_KILL_APP asks the system not to stop the app's process when the component state
            // changes.
            pm.setComponentEnabledSetting(
                    name,
                    enabled
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            WorkLogger.get().debug(
                    TAG,
                    String.format(
                            "%s %s",
                            receiver.getName(),
                            enabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            // Failures are only logged at debug level. Callers get no signal that the change did
            // not happen.
            WorkLogger.get().debug(
                    TAG,
                    String.format(
                            "%s could not be %s",
                            receiver.getName(),
                            enabled ? "enabled" : "disabled"),
                    e);
        }
    }

}
