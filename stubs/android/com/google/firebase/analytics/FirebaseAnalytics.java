// Stand-in for Firebase Analytics: each event (name and parameters) is sent to the backend stand-in
// (stubs/server), which records it. Sending happens in the background and failures are ignored,
// as Analytics never reports back to the app.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        JsonObject values = new JsonObject();
        if (params != null) {
            for (String key : params.keySet()) {
                values.add(key, Backend.toJson(params.get(key)));
            }
        }
        body.add("params", values);
        Backend.task(() -> Backend.post("fb/analytics/event", body));
    }
}
