/*
 * Builds a new ContextExecutors on each get() call from a Context, a ScheduledExecutorService and
 * an Executor, each taken from one of the three providers passed in at construction.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ContextExecutorsFactory implements InstanceFactory {
  public final InstanceProvider<Context> contextProvider;
  public final InstanceProvider<ScheduledExecutorService> schedulerProvider;
  public final InstanceProvider<Executor> executorProvider;

  public ContextExecutorsFactory(
          InstanceProvider<Context> provider,
          InstanceProvider<ScheduledExecutorService> provider2,
          InstanceProvider<Executor> provider3) {
    this.contextProvider = provider;
    this.schedulerProvider = provider2;
    this.executorProvider = provider3;
  }

  public static ContextExecutorsFactory create(
      InstanceProvider<Context> provider,
      InstanceProvider<ScheduledExecutorService> provider2,
      InstanceProvider<Executor> provider3) {
    return new ContextExecutorsFactory(provider, provider2, provider3);
  }

  @Override
  public final Object get() {
    // Every call asks each provider again, so whether the three values are shared between results
    // depends on those providers, not on this factory.
    return new ContextExecutors(contextProvider.get(),
                schedulerProvider.get(),
                executorProvider.get());
  }
}
