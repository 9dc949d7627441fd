// Part of the Cloud Firestore stand-in: the long-poll loop behind addSnapshotListener. The first request
// answers at once; each next one names the version last seen and the backend holds it until the
// collection changes (or ~25 s pass). A changed result is delivered on the main looper; an error is
// delivered once and ends the listener, as in Firestore.
package com.google.firebase.firestore;

import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

import java.util.function.Function;

final class Listening {

    private Listening() {
    }

    static <T> ListenerRegistration start(String route, JsonObject body, Function<JsonObject, T> make,
                                          EventListener<T> listener) {
        final boolean[] removed = {false};
        Backend.background(() -> {
            String last = null;
            while (!removed[0]) {
                try {
                    JsonObject answer = Backend.post(route, body);
                    body.add("after", answer.get("version"));
                    answer.remove("version");
                    String result = answer.toString();
                    if (!result.equals(last)) {
                        last = result;
                        T value = make.apply(answer);
                        Backend.onMain(() -> {
                            if (!removed[0]) listener.onEvent(value, null);
                        });
                    }
                } catch (Exception e) {
                    String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    Backend.onMain(() -> {
                        if (!removed[0]) listener.onEvent(null, new FirebaseFirestoreException(message));
                    });
                    return;
                }
            }
        });
        return () -> removed[0] = true;
    }
}
