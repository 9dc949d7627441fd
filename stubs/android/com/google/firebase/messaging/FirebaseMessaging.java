// Stand-in for Firebase Cloud Messaging: topic subscriptions are recorded by the backend stand-in
// (stubs/server) for this installation's registration token, made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topic("fb/messaging/subscribe", topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topic("fb/messaging/unsubscribe", topic);
    }

    private Task<Void> topic(String route, String topic) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("topic", topic);
        return Backend.task(() -> {
            Backend.post(route, body);
            return null;
        });
    }
}
