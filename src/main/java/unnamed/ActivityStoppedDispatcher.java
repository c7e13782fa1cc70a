/*
 * Packages an activity so that dispatch can replay onActivityStopped for it on whatever lifecycle
 * callbacks object it is handed.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public final class ActivityStoppedDispatcher implements ActivityDispatcher {
    public final Activity activity;

    /**
     * The callbacks argument is not stored; only the activity is kept.
     */
    public ActivityStoppedDispatcher(WeakLifecycleCallbacks weakLifecycleCallbacks, Activity activity) {
        this.activity = activity;
    }

    @Override // unnamed.ActivityDispatcher
    public final void dispatch(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        activityLifecycleCallbacks.onActivityStopped(this.activity);
    }
}
