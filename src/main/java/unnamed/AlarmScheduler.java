package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * A {@link WorkScheduler} that starts a service with command intents to
 * schedule and cancel work.
 *
 */
public class AlarmScheduler implements WorkScheduler {

    public static final String TAG = WorkLogger.tagFor("SystemAlarmScheduler");

    public final Context context;

    /**
     * Constructs an {@link AlarmScheduler}.
     *
     * @param context The {@link Context}
     */
    public AlarmScheduler(Context context) {
        // Keeps the application context so the scheduler does not hold on to an activity or
        // service.
        this.context = context.getApplicationContext();
    }

    @Override
    public void schedule(WorkDefinition... workSpecs) {
        // Each spec gets its own start-service command. An empty array sends nothing.
        for (WorkDefinition workSpec : workSpecs) {
            scheduleWork(workSpec);
        }
    }

    @Override
    public void cancelWork(String workSpecId) {
        // Cancelling also goes through a service command, not a direct call.
        Intent intent = CommandIntents.createCancelIntent(context, workSpecId);
        context.startService(intent);
    }

    public final void scheduleWork(final WorkDefinition workSpec) {
        WorkLogger.get().debug(TAG, String.format("Scheduling work with workSpecId %s", workSpec.id));
        Intent intent = CommandIntents.createScheduleIntent(context, workSpec.id);
        context.startService(intent);
    }
}
