/*
 * Handles an Instance ID token refresh: when the PROMO_NOTIFICATION setting is on and GcmHelper
 * reports the device registered, the stored registration id is handed to a new
 * GcmRegistrationTask.
 */
package com.ixvevex.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixvevex.screenrecorder.App;

import unnamed.GcmHelper;
import unnamed.GcmRegistrationTask;

/**
 * Listens for Instance ID changes and, if the user wants to receive updates,
 * re-registers with the backend using the previously stored registration id.
 */

public class GCMInstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        if (App.getSettings().getBoolean("PROMO_NOTIFICATION", false)) {
            GcmHelper.log("GCMInstanceIdListenerService", "Instance ID changed and user want to receive updates. Delete old key from the server and local, fetch new key and save to local and server");
            if (GcmHelper.isRegistered(this)) {
                String oldRegId = GcmHelper.getRegistrationId(this);
                // An empty stored id leaves nothing to pass on, so no task is started.
                if (!oldRegId.isEmpty())
                    new GcmRegistrationTask(this, this, oldRegId).start();
            }
        }

    }


}
