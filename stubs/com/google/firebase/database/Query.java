// Part of the in-memory Realtime Database replacement: a place in the tree, optionally ordered by key and cut.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String startKey;
    private final int limit;

    Query(FirebaseDatabase database, String path, String startKey, int limit) {
        this.database = database;
        this.path = path;
        this.startKey = startKey;
        this.limit = limit;
    }

    /**
     * orderByKey changes nothing in this stub, where children are always taken in key order.
     * Firebase's Query returns a new key-ordered query, and there startAt without orderByKey
     * orders by priority.
     */
    public Query orderByKey() {
        return this;
    }

    public Query startAt(String key) {
        return new Query(database, path, key, limit);
    }

    public Query limitToFirst(int count) {
        return new Query(database, path, startKey, count);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(listener, true);
        synchronized (database) {
            database.registrations.add(registration);
        }
        database.mainHandler.post(registration);
        return listener;
    }

    /** Stops telling a live listener about this place. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.registrations.removeIf(r -> r.listener == listener && r.query().path.equals(path));
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.mainHandler.post(new Registration(listener, false));
    }

    DataSnapshot snapshot() {
        synchronized (database) {
            Object value = Tree.copy(Tree.get(database.root, path));
            if (value instanceof Map && (startKey != null || limit > 0)) {
                TreeMap<String, Object> children = (TreeMap<String, Object>) value;
                Map<String, Object> cut = new TreeMap<>();
                for (Map.Entry<String, Object> child : (startKey == null ? children : children.tailMap(startKey)).entrySet()) {
                    if (limit > 0 && cut.size() == limit) break;
                    cut.put(child.getKey(), child.getValue());
                }
                value = cut.isEmpty() ? null : cut;
            }
            return new DataSnapshot(Tree.lastKey(path), value);
        }
    }

    /** A listener at this place; a live one is told again whenever what it sees changes. */
    class Registration implements Runnable {
        private final ValueEventListener listener;
        private final boolean live;
        private boolean told;
        private Object seen;

        Registration(ValueEventListener listener, boolean live) {
            this.listener = listener;
            this.live = live;
        }

        Query query() {
            return Query.this;
        }

        @Override
        public void run() {
            synchronized (database) {
                if (live && !database.registrations.contains(this)) return;
            }
            DataSnapshot snapshot = snapshot();
            if (live && told && Objects.equals(seen, snapshot.value)) return;
            told = true;
            seen = snapshot.value;
            // No path in this stub ever calls onCancelled, whereas Firebase calls it when a read
            // is refused.
            listener.onDataChange(snapshot);
        }
    }
}
