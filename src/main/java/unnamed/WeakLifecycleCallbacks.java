/*
 * Registers with the Application as lifecycle callbacks but forwards each event to a weakly held
 * delegate. Each callback wraps its arguments in a small xk2 object and passes it to dispatch.
 * Once the delegate is collected, the first later event unregisters this wrapper instead of
 * forwarding.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class WeakLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly, so registering this wrapper does not keep the real callbacks alive.
     */
    public final WeakReference<Application.ActivityLifecycleCallbacks> callbacksRef;
    public final Application application;
    /**
     * Keeps the unregister call from running more than once if more events arrive after the
     * delegate is gone.
     */
    public boolean unregistered = false;

    public WeakLifecycleCallbacks(
            Application application, Application.ActivityLifecycleCallbacks callbacks) {
        this.callbacksRef = new WeakReference<>(callbacks);
        this.application = application;
    }

    public final void dispatch(xk2 dispatcher) {
        // Any exception from the delegate or from unregistering is caught and dropped, so one
        // failing callback never reaches the Application's dispatch loop.
        try {
            Application.ActivityLifecycleCallbacks actualCallbacks = callbacksRef.get();
            if (actualCallbacks != null) {
                dispatcher.a(actualCallbacks);
            } else {
                // The delegate's absence is found only when an event arrives, so the wrapper stays
                // registered until the next lifecycle event.
                if (!unregistered) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    unregistered = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        dispatch(new ee2(this, activity, bundle));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        dispatch(new vh2(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        dispatch(new wg2(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        dispatch(new ue2(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatch(new wi2(this, activity, bundle));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        dispatch(new StartedDispatch(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        dispatch(new wf2(this, activity));
    }
}
