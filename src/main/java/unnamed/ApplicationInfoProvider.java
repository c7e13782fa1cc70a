/*
 * Factory that supplies the application's ApplicationInfo. It resolves the Context from its
 * provider on every get() call instead of holding either value.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class ApplicationInfoProvider
  implements Factory
{
  public final Provider<Context> contextProvider;
  
  public ApplicationInfoProvider(Provider<Context> contextProvider)
  {
    this.contextProvider = contextProvider;
  }
  
  public static ApplicationInfoProvider create(Provider<Context> provider)
  {
    return new ApplicationInfoProvider(provider);
  }
  
  @Override
  public final Object get()
  {
    ApplicationInfo applicationInfo = contextProvider.get().getApplicationInfo();
    // A null ApplicationInfo fails here with this message instead of reaching the caller.
    NullChecks.checkNotNull(applicationInfo, "Cannot return null from a non-@Nullable @Provides method");
    return applicationInfo;
  }
}
