/*
 * Base class for the Robolectric tests. Before each test it clears the static instance field of
 * the three Firebase service classes and resets MainActivity.first, so state from one test does
 * not reach the next. type, click and read act on the UI and the database and then drain the main
 * looper, so their effects have happened before the test asserts. user and signInAs build
 * accounts; pickPhoto feeds the cropper a picture; glideModel and next show what the app loaded or
 * started.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.rentenia.rentenia.Activities.MainActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Starts each test with empty Firebase stand-ins, as a newly installed app would have. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() throws Exception {
        // Each class's static field named instance is set to null through reflection, dropping the
        // object that getInstance returned in the previous test. setAccessible lets the write
        // succeed whatever the field's access modifier is.
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // first is static on MainActivity, so a value set in one test would otherwise still be
        // there in the next.
        MainActivity.first = true;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so callbacks posted by clicks and database
        // calls complete before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener at once; idle then runs any work it posted, such as
        // completion callbacks.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Signs up a user with a complete users record and leaves them signed in; returns the uid. */
    protected static String user(String name, String gender, String interestedIn) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The returned task is not awaited. The next line reads getUid straight away, which relies
        // on the new account already being signed in when the call returns.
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
        // Every user gets the password secret1, the address <name>@mail.com, Italy and Rome. Tests
        // can therefore sign in with signInAs(name) and expect those city and country values.
        record.put("Image", "https://example.invalid/" + name + ".png");
        record.put("Online", true);
        // updateChildren writes the ten keys under users/<uid> without removing other children
        // already there.
        db("users/" + uid).updateChildren(record);
        return uid;
    }

    protected static void signInAs(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.com", "secret1");
    }

    /** The data at a path, as a single read through the database sees it. */
    protected static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener store its snapshot where the method can
        // return it after idle.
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
        // Returns null when the listener has not fired or the read was cancelled, because
        // onCancelled stores nothing.
        return result[0];
    }

    /** Taps a view that starts the cropper and answers the cropper's image request with a small picture. */
    protected static void pickPhoto(Activity host, int viewId) throws Exception {
        click(host, viewId);
        // The click must have started the cropper for a result with its request code; the cropper
        // activity is then built from that same intent.
        ShadowActivity.IntentForResult cropRequest = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // The cropper asks for content with ACTION_GET_CONTENT, and the helper answers with a 40
        // by 20 PNG written to the cropper's cache directory.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(crop.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(crop.isFinishing());
        // The cropper's result code and data are passed back to the host under the cropper's
        // request, which runs the host's onActivityResult.
        shadowOf(host).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    /** What Glide was asked to load into a view. */
    protected static Object glideModel(View view) throws Exception {
        // Reads the field named model from the object stored as the view's tag, such as the URL
        // string that was passed to load.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    protected static Intent next(Activity activity) {
        // Removes and returns the next recorded started intent, or null if none is left, so each
        // call uses up one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
