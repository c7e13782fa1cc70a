/*
 * When the Firebase instance ID changes and the user has opted into updates, the old registration
 * key is removed from the server and local storage and a fresh registration follows on a
 * background thread. Nothing happens if the device was never registered or its stored key is
 * empty.
 */
package com.ixvevex.gcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.GcmHelper;
import unnamed.Settings;

public class FirebaseInstanceIdListenerService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        if (Settings.shouldReceiveUpdates()) {
            GcmHelper.log("FirebaseInstanceIdListenerService", "Instance ID changed and user want to receive updates. Delete old key from the server and local, fetch new key and save to local and server");
            if (GcmHelper.isRegistered(this)) {
                //checking if registration was complete
                final String registrationKey = GcmHelper.getRegistrationKey(this);
                // An empty key means registration never finished, so there is nothing to
                // unregister and no new registration is started from here.
                if (!registrationKey.isEmpty()) {
                    // Inside the anonymous Thread, this would refer to the thread, so the service
                    // is captured first to serve as the Context.
                    final FirebaseInstanceIdListenerService service = this;
                    Thread firebaseInstanceIdListenerThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                GcmHelper.log("FirebaseInstanceIdListenerService", "Calling FireBaseHelper.unRegisterGCM");
                                GcmHelper.unRegisterGCM(service, registrationKey, true);
                                //unregister works in the background, so wait before registering again
                                long sleepTime = 10000L;
                                GcmHelper.log("FirebaseInstanceIdListenerService", "Sleeping " + sleepTime + " seconds so that async task can complete");
                                sleep(sleepTime);
                                GcmHelper.log("FirebaseInstanceIdListenerService", "RegisterGCM: Calling FireBaseHelper.registerGCM");
                                GcmHelper.registerGCM(service, Settings.getGcmConfig(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    firebaseInstanceIdListenerThread.start();
                }
            }
        }
    }


}
