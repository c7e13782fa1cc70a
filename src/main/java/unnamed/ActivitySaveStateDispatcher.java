/*
 * Holds an activity and its saved-state bundle so that dispatch can replay
 * onActivitySaveInstanceState with both on whatever callbacks object it receives.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivitySaveStateDispatcher implements ActivityDispatcher {
    public final Activity activity;
    public final Bundle savedState;

    /**
     * The first argument is not stored. The bundle reference is kept as it is, so each callback
     * gets that same bundle.
     */
    public ActivitySaveStateDispatcher(WeakLifecycleCallbacks weakLifecycleCallbacks, Activity activity, Bundle bundle) {
        this.activity = activity;
        this.savedState = bundle;
    }

    @Override // unnamed.ActivityDispatcher
    public final void dispatch(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        activityLifecycleCallbacks.onActivitySaveInstanceState(this.activity, this.savedState);
    }
}
