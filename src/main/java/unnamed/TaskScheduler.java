/*
 * Abstract scheduler whose static getInstance and configure delegate to lj.i and lj.c. Subclasses
 * implement beginWork for a uniquely named piece of work with a policy.
 */
package unnamed;

import android.content.Context;

public abstract class TaskScheduler {

    public static TaskScheduler getInstance(Context context) {
        return lj.i(context);
    }

    public static void configure(Context context, ni configuration) {
        lj.c(context, configuration);
    }
    public abstract wi beginWork(String uniqueWorkName,
                                          ri existingWorkPolicy,
                                          xi work);

}
