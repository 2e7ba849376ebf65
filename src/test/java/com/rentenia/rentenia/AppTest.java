package com.rentenia.rentenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.rentenia.rentenia.Activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Starts each test with empty Firebase stand-ins, as a newly installed app would have. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            java.lang.reflect.Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity.first = true;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Signs up a user with a complete users record and leaves them signed in; returns the uid. */
    protected static String user(String name, String gender, String interestedIn) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(name + "@mail.com", "secret1");
        String uid = auth.getUid();
        Map<String, Object> record = new HashMap<>();
        record.put("Id", uid);
        record.put("Name", name);
        record.put("FirstName", name);
        record.put("Country", "Italy");
        record.put("City", "Rome");
        record.put("Gender", gender);
        record.put("Interested_In", interestedIn);
        record.put("Email", name + "@mail.com");
        record.put("Image", "https://example.invalid/" + name + ".png");
        record.put("Online", true);
        db("users/" + uid).updateChildren(record);
        return uid;
    }

    /** The data at a path, as a single read through the database sees it. */
    protected static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
