/*
 * Broadcast receiver that, for any intent, runs Startup.init and then BootHandler.handle with the
 * receiving context, in that order.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConfigReceiver extends BroadcastReceiver
{
  public ConfigReceiver(RecorderService service) {}
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    Startup.init();
    BootHandler.handle(context);
  }
}
