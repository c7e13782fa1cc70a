/*
 * On each get, builds a scheduled SIGNALS task from two freshly obtained sources. The signal
 * source is fetched with a new empty Bundle, and its result becomes the task's input before build.
 * The finished task is checked for null and returned as an OptionalValue.
 */
package unnamed;

import android.os.Bundle;

public final class ScheduledSignalsFactory implements Factory {
    public final Provider<SettingsSource> builderProvider;
    public final Provider<SignalSource<Bundle>> bundleProvider;

    public ScheduledSignalsFactory(Provider<SettingsSource> provider, Provider<SignalSource<Bundle>> provider2) {
        this.builderProvider = provider;
        this.bundleProvider = provider2;
    }

    public static ScheduledSignalsFactory create(Provider<SettingsSource> provider, Provider<SignalSource<Bundle>> provider2) {
        return new ScheduledSignalsFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        TaskRunner runner = this.builderProvider.get();
        SignalSource<Bundle> source = this.bundleProvider.get();
        // The order matters: begin picks the task type, withInput attaches the fetched signals,
        // and build produces the task.
        ScheduledTask task = runner.begin(TaskType.SIGNALS).withInput(source.fetch(new Bundle())).build();
        // If build returns null, the check fails with this message.
        Preconditions.checkNotNull(task, "Cannot return null from a non-@Nullable @Provides method");
        return (OptionalValue) task;
    }
}
