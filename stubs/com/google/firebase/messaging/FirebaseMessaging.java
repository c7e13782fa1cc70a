// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's service cannot be reached here): checks the topic name as the client does.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // Gives an already finished task and sends no subscription request, unlike Firebase, which
        // subscribes over the network.
        return Tasks.forResult(null);
    }
}
