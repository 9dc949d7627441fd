// Stand-in for Cloud Firestore's DocumentSnapshot: a document's id and its fields as plain Java types
// (Map, List, String, Boolean, Long, Double), or null data when the document does not exist.
package com.google.firebase.firestore;

import com.google.firebase.standin.Backend;
import com.google.gson.JsonObject;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    DocumentSnapshot(JsonObject json) {
        id = json.get("id").getAsString();
        data = json.has("data") ? (Map<String, Object>) Backend.toPlain(json.get("data")) : null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
