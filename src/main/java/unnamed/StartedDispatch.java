/*
 * Holds one activity and forwards it to onActivityStarted on whatever callbacks
 * WeakLifecycleCallbacks.dispatch passes in.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/** Adapter for dispatching onActivityStarted callbacks. */
public final class StartedDispatch implements xk2 {
  public final Activity activity;

  public StartedDispatch(WeakLifecycleCallbacks parent, Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void a(Application.ActivityLifecycleCallbacks callbacks) {
    callbacks.onActivityStarted(activity);
  }
}
