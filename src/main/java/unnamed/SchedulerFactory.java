/*
 * Builds a new Scheduler on each get call from the current values of its context, clock and
 * executor providers.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements InstanceFactory {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<TimeSource> clockProvider;
    public final InstanceProvider<Executor> executorProvider;

    public SchedulerFactory(InstanceProvider<Context> contextProvider, InstanceProvider<TimeSource> clockProvider, InstanceProvider<Executor> executorProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // Providers are read at each call, not at construction, and passed in context, clock,
        // executor order.
        return new Scheduler(this.contextProvider.get(), this.clockProvider.get(), this.executorProvider.get());
    }
}
