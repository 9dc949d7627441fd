// Stand-in for Firebase Cloud Messaging: topic subscriptions are recorded by the backend stand-in
// (stubs/server) for this installation's registration token, made once per process. From its first use
// it keeps a connection open for the pushes the backend holds for that token (sent to it or to a topic
// it was subscribed to) and hands each to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
        Backend.background(this::receive);
    }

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

    /** Long-polls the backend for this token's pushes; when it cannot be reached, tries again a second later. */
    private void receive() {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        while (true) {
            try {
                for (JsonElement item : Backend.post("fb/messaging/receive", body).getAsJsonArray("messages")) {
                    RemoteMessage message = message(item.getAsJsonObject());
                    Backend.onMain(() -> FirebaseMessagingService.deliver(message));
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    /** A held push: {data: {key: text}, notification: {title, body} or null}. */
    private static RemoteMessage message(JsonObject json) {
        Map<String, String> data = Backend.GSON.fromJson(json.get("data"), new TypeToken<Map<String, String>>() {}.getType());
        return new RemoteMessage(data, Backend.GSON.fromJson(json.get("notification"), RemoteMessage.Notification.class));
    }
}
