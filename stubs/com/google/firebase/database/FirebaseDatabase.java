// Replacement for Firebase Realtime Database: one in-memory tree shared by the app's process, with live listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized String nextPushKey() {
        lastPushKey = Math.max(lastPushKey + 1, System.currentTimeMillis() * 1000);
        return String.format("-%019d", lastPushKey);
    }

    /** Tells every live listener to look again; each one hears only when its own data changed. */
    void changed() {
        List<Query.Registration> live;
        synchronized (this) {
            live = new ArrayList<>(registrations);
        }
        for (Query.Registration registration : live) {
            mainHandler.post(registration);
        }
    }
}
