// Stand-in for Cloud Firestore's Query: filters and ordering are sent to the backend stand-in, which
// evaluates them. Snapshot listeners long-poll the backend, so they fire with the current result and
// again whenever a write (from the app or the backend itself) changes it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final JsonArray filters;
    private final JsonArray orders;

    Query(String path, JsonArray filters, JsonArray orders) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        JsonObject order = new JsonObject();
        order.addProperty("field", field);
        order.addProperty("direction", direction == Direction.DESCENDING ? "desc" : "asc");
        JsonArray copy = orders.deepCopy();
        copy.add(order);
        return new Query(path, filters, copy);
    }

    public Task<QuerySnapshot> get() {
        return Backend.task(() -> new QuerySnapshot(Backend.post("fb/firestore/query", body())));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return Listening.start("fb/firestore/query", body(), QuerySnapshot::new, listener);
    }

    private Query where(String field, String op, Object value) {
        JsonObject filter = new JsonObject();
        filter.addProperty("field", field);
        filter.addProperty("op", op);
        filter.add("value", Backend.toJson(value));
        JsonArray copy = filters.deepCopy();
        copy.add(filter);
        return new Query(path, copy, orders);
    }

    private JsonObject body() {
        JsonObject body = new JsonObject();
        body.addProperty("path", path);
        body.add("filters", filters);
        body.add("orderBy", orders);
        return body;
    }
}
