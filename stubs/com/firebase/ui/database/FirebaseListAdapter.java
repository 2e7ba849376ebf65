// Replacement for FirebaseUI's list adapter: keeps a query's children in order and shows each through populateView.
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final Class<T> modelClass;
    private final int layout;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final Query query;
    private final ValueEventListener listener;

    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int layout, Query query) {
        this.activity = activity;
        this.modelClass = modelClass;
        this.layout = layout;
        this.query = query;
        // Unlike FirebaseUI's list adapter, which follows child events, this stub rebuilds the
        // whole list from one value listener on every change.
        this.listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshots.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    snapshots.add(child);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Stops following the query. */
    public void cleanup() {
        query.removeEventListener(listener);
    }

    protected abstract void populateView(View v, T model, int position);

    @Override
    public int getCount() {
        return snapshots.size();
    }

    @Override
    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public long getItemId(int position) {
        return snapshots.get(position).getKey().hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        populateView(view, getItem(position), position);
        return view;
    }
}
