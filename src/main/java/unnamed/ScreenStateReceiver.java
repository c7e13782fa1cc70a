/*
 * Tracks whether the user is at the device by relaying two screen broadcasts to the service. An
 * unlock sets presence true and screen off sets it false. Any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenStateReceiver extends BroadcastReceiver
{
    public final RecorderService service;

    public ScreenStateReceiver(final RecorderService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Comparing from the constant side means a null action simply matches neither branch.
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            RecorderService.setUserPresent(this.service, true);
        }
        else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            RecorderService.setUserPresent(this.service, false);
        }
    }
}
