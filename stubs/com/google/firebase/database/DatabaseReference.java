// Part of the in-memory Realtime Database replacement: a place in the tree that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A child under a new unique key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return Tree.lastKey(path);
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Tree.set(database.root, Tree.keys(path + "/" + entry.getKey()), 0, Tree.from(entry.getValue()));
            }
        }
        database.changed();
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
