// Stand-in for Cloud Firestore's DocumentReference: reads and writes one document through the backend
// stand-in, and leads to its sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        JsonObject body = new JsonObject();
        body.addProperty("path", path);
        return Backend.task(() -> new DocumentSnapshot(Backend.post("fb/firestore/get", body)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Object data) {
        return write("fb/firestore/set", fields(data));
    }

    /** Changes the given fields of an existing document; fails when it does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return write("fb/firestore/update", fields(data));
    }

    private Task<Void> write(String route, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("path", path);
        body.add("data", data);
        return Backend.task(() -> {
            Backend.post(route, body);
            return null;
        });
    }

    /** A document is a map or an object with fields; anything else is refused, as Firestore does. */
    static JsonObject fields(Object data) {
        JsonElement json = Backend.toJson(data);
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        return json.getAsJsonObject();
    }
}
