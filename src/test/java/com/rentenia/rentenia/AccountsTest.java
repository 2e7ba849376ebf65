/*
 * Drives registration, sign-in and logout end to end through Robolectric-built activities,
 * checking toasts, field errors and the next started activity at each step. The helpers build on
 * each other: openRegister reaches the register screen from the login button, and fillIn types
 * valid text into the six fields. readyToRegister then adds a gender and a cropped photo and
 * presses continue, which leaves the screen at the interest step. The tests cover the users record
 * written on success, a retry after a failed photo upload, each validation stop, and sign-in with
 * wrong and right credentials.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.firebase.auth.FirebaseAuth;
import com.rentenia.rentenia.Activities.LoginActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Activities.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class AccountsTest extends AppTest {

    /**
     * Returns the error text set on the EditText, or null when none is shown.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static RegisterActivity openRegister() {
        // setup runs create, start and resume, so the click listeners are attached before the
        // button is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.registerbtn_login);
        // Robolectric only records started intents. The recorded one is checked and then passed to
        // buildActivity to create the register screen.
        Intent register = next(login);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
    }

    private static void fillIn(RegisterActivity register, String email) {
        type(register, R.id.email_register, email);
        // The password has six characters; the validation test shows that a five-character one is
        // rejected.
        type(register, R.id.password_register, "secret1");
        type(register, R.id.name_register, "Anna");
        type(register, R.id.First_Name_register, "Anna");
        type(register, R.id.country_register, "Italy");
        type(register, R.id.city_register, "Rome");
    }

    /** A registration filled in with a photo, at the step that asks for the interest. */
    private static RegisterActivity readyToRegister() throws Exception {
        RegisterActivity register = openRegister();
        fillIn(register, "anna@mail.com");
        ((RadioButton) register.findViewById(R.id.gender_female)).setChecked(true);
        // pickPhoto completes the cropper round trip and leaves a cropped file in the cache
        // directory, which the second registration test moves aside to make the upload fail.
        pickPhoto(register, R.id.user_image_imageview_register);
        click(register, R.id.continuebtn_register);
        return register;
    }

    @Test
    public void registerCreatesAccountPhotoAndUserRecordThenOpensMainScreen() throws Exception {
        RegisterActivity register = readyToRegister();
        // After continue, the form layout is hidden and the interest layout is shown; the account
        // is created only when the second button is pressed.
        assertEquals(View.GONE, register.findViewById(R.id.main_register_layout).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.interested_layout).getVisibility());
        ((RadioButton) register.findViewById(R.id.interested_both)).setChecked(true);
        click(register, R.id.registerbtn_register);

        String uid = FirebaseAuth.getInstance().getUid();
        Map<?, ?> record = (Map<?, ?>) read("users/" + uid).getValue();
        assertEquals(uid, record.get("Id"));
        assertEquals("Anna", record.get("Name"));
        assertEquals("Female", record.get("Gender"));
        assertEquals("Both", record.get("Interested_In"));
        assertEquals("anna@mail.com", record.get("Email"));
        assertEquals(true, record.get("Online"));
        // The Image value must be a Storage download URL whose encoded path contains
        // UserImages/<uid>, with the slash escaped as %2F.
        assertTrue(record.get("Image").toString().startsWith("https://firebasestorage.googleapis.com/"));
        assertTrue(record.get("Image").toString().contains("UserImages%2F" + uid));
        // Ten equals the number of keys that AppTest.user writes for a complete record.
        assertEquals(10, record.size());
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        // Registration finishes the register screen once it has started the main one.
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerAgainAfterAFailedPhotoUploadUsesTheAccountAlreadyMade() throws Exception {
        RegisterActivity register = readyToRegister();
        ((RadioButton) register.findViewById(R.id.interested_both)).setChecked(true);
        // Renaming the cropped photo makes the upload fail. The test name and the later read under
        // the current uid show that the account made by this first attempt is kept.
        File photo = register.getCacheDir().listFiles((dir, name) -> name.startsWith("cropped"))[0];
        File aside = new File(photo.getPath() + ".aside");
        assertTrue(photo.renameTo(aside));
        click(register, R.id.registerbtn_register);
        assertEquals("Registration Failed", ShadowToast.getTextOfLatestToast());
        // After the failure the register button is enabled again, which makes the second click
        // possible.
        assertTrue(register.findViewById(R.id.registerbtn_register).isEnabled());

        // With the file restored, the second click must complete registration; the record is read
        // under the uid that is signed in now.
        assertTrue(aside.renameTo(photo));
        click(register, R.id.registerbtn_register);
        assertEquals("Anna", read("users/" + FirebaseAuth.getInstance().getUid() + "/Name").getValue());
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
    }

    @Test
    public void registerStopsAtEachMissingOrWrongField() throws Exception {
        RegisterActivity register = openRegister();
        // Each pass refills every field with valid text and then spoils one: the password gets
        // five characters and every other field is emptied. The error must then appear on that
        // field.
        int[] fields = {R.id.email_register, R.id.password_register, R.id.name_register, R.id.First_Name_register,
                R.id.country_register, R.id.city_register};
        for (int field : fields) {
            fillIn(register, "anna@mail.com");
            type(register, field, field == R.id.password_register ? "12345" : "");
            click(register, R.id.continuebtn_register);
            assertNotNull(error(register, field));
            ((EditText) register.findViewById(field)).setError(null);
        }
        // An address with no dot after the @ must also be rejected.
        fillIn(register, "anna@mail");
        click(register, R.id.continuebtn_register);
        assertNotNull(error(register, R.id.email_register));

        fillIn(register, "anna@mail.com");
        click(register, R.id.continuebtn_register);
        // Valid fields are not enough: first the gender check, then the photo check, stops the
        // continue step with a toast, and the interest layout stays hidden.
        assertEquals("Please Select The Gender", ShadowToast.getTextOfLatestToast());
        ((RadioButton) register.findViewById(R.id.gender_female)).setChecked(true);
        click(register, R.id.continuebtn_register);
        assertEquals("Please select a picture first", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, register.findViewById(R.id.interested_layout).getVisibility());

        // The register button is clicked while the interest step is still hidden. With no interest
        // chosen it refuses with a toast and signs no one in.
        click(register, R.id.registerbtn_register);
        assertEquals("Please Select In Which You Interested", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        user("anna", "Female", "Male");
        FirebaseAuth.getInstance().signOut();
        ((RadioButton) register.findViewById(R.id.interested_male)).setChecked(true);
        click(register, R.id.registerbtn_register);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.registerbtn_register).isEnabled());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInOpensMainScreenOnlyWithTheRightPassword() {
        user("anna", "Female", "Male");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One attempt uses the right email with a wrong password, the other an unknown email. Both
        // must give the same toast, leave the login screen open and start nothing.
        String[][] wrong = {{"anna@mail.com", "wrong12"}, {"nobody@mail.com", "secret1"}};
        for (String[] attempt : wrong) {
            type(login, R.id.email_login, attempt[0]);
            type(login, R.id.password_login, attempt[1]);
            click(login, R.id.loginbtn_login);
            assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            assertNull(next(login));
        }
        // After the loop the email field still holds the unknown address, so both fields are typed
        // again.
        type(login, R.id.password_login, "secret1");
        type(login, R.id.email_login, "anna@mail.com");
        click(login, R.id.loginbtn_login);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutSignsOutAndOpensLogin() {
        user("anna", "Female", "Male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle lets pending callbacks run before the logout button is clicked.
        idle();
        click(main, R.id.Logout_Button_Id);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
