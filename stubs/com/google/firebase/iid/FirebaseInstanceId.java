// Stand-in for Firebase's FirebaseInstanceId (not served; Google's service cannot be reached here): one token per app instance, made on the device.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private String token = id + ":" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        final String id = this.id, token = this.token;
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() { return id; }
            public String getToken() { return token; }
        });
    }

    /** Drops the token; the next getInstanceId() gives a new one. */
    public synchronized void deleteInstanceId() {
        // The id itself stays; the library's deleteInstanceId drops the id as well, so a new id
        // follows.
        token = id + ":" + UUID.randomUUID();
    }
}
