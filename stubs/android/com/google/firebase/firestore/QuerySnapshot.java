// Stand-in for Cloud Firestore's QuerySnapshot: the documents a query matched, in query order.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(JsonObject json) {
        for (JsonElement document : json.getAsJsonArray("documents")) {
            documents.add(new DocumentSnapshot(document.getAsJsonObject()));
        }
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
