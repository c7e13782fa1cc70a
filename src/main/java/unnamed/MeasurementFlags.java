/*
 * Exposes one boolean flag as this FlagSource's enabled state. The flag is read from the
 * measurement configuration and defaults to false.
 */
package unnamed;

public final class MeasurementFlags
  implements FlagSource
{
  public static final Flag<Boolean> appLaunchEventOrderingFix;
  
  static
  {
    PhenotypeConfig config = new PhenotypeConfig(PhenotypeApi.configFor("com.google.android.gms.measurement"));
    appLaunchEventOrderingFix = config.booleanFlag("measurement.app_launch.event_ordering_fix", false);
    // A long flag is registered alongside it with a default of 0, but its result is not kept.
    config.longFlag("measurement.id.app_launch.event_ordering_fix", 0L);
  }
  
  @Override
  public final boolean isEnabled()
  {
    return appLaunchEventOrderingFix.get().booleanValue();
  }
}
