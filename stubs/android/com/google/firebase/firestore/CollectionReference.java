// Stand-in for Cloud Firestore's CollectionReference: a query over the whole collection, and the
// place new documents are added.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, new JsonArray(), new JsonArray());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    /** Stores data under a new id chosen by the backend. */
    public Task<DocumentReference> add(Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("path", path);
        body.add("data", DocumentReference.fields(data));
        return Backend.task(() -> document(Backend.post("fb/firestore/add", body).get("id").getAsString()));
    }
}
