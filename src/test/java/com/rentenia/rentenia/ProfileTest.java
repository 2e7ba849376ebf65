/*
 * Checks the "me" page of MainActivity. It must show the signed-in user's profile and follow later
 * database writes, and Edit Profile must toggle the change buttons. The text and radio dialogs
 * must write to the user's record only when accepted, and picking a photo must store an upload
 * address. Every test starts from openMePage, which creates Anna, opens the main screen and
 * selects the me tab.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentenia.rentenia.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * Anna's key as returned by user(), used to build the users/<key>/<field> paths read back in
     * the checks.
     */
    String me;
    MainActivity main;

    @Before
    public void openMePage() {
        me = user("Anna", "Female", "Male");
        main = MainScreenTest.openMain();
        MainActivity.navigation.setSelectedItemId(R.id.me_menu_main);
        idle();
    }

    String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    AlertDialog dialogOf(int buttonId) {
        click(main, buttonId);
        // Returns whichever dialog Robolectric saw shown last, so each call must follow a click
        // that actually shows a new dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void pageShowsTheProfileAndFollowsItsChanges() throws Exception {
        assertEquals("Anna", shown(R.id.user_name_in_me));
        assertEquals("Rome", shown(R.id.user_city_me));
        assertEquals("Italy", shown(R.id.user_country_me));
        assertEquals("Female", shown(R.id.user_gender_me));
        assertEquals("Male", shown(R.id.user_interested_in_me));
        assertEquals("https://example.invalid/Anna.png", glideModel(main.findViewById(R.id.user_image_in_me)));
        // The write goes straight to the database rather than through the UI. The page showing it
        // proves the page keeps listening instead of reading the profile once.
        db("users/" + me + "/City").setValue("Milan");
        idle();
        assertEquals("Milan", shown(R.id.user_city_me));
    }

    @Test
    public void editProfileShowsAndHidesTheChangeButtons() {
        int[] buttons = {R.id.change_name_btn_edit_detail, R.id.change_image_btn_edit_detail, R.id.change_city_me_btn,
                R.id.change_country_me_btn, R.id.change_gender_me_btn, R.id.change_interested_in_me_btn};
        // The first click turns the label to Done and shows all six change buttons. The second
        // click turns it back to Edit Profile and hides them again.
        for (String label : new String[]{"Done", "Edit Profile"}) {
            click(main, R.id.Edit_Profile_Button);
            assertEquals(label, ((Button) main.findViewById(R.id.Edit_Profile_Button)).getText().toString());
            for (int button : buttons) {
                assertEquals(label.equals("Done") ? View.VISIBLE : View.GONE, main.findViewById(button).getVisibility());
            }
        }
    }

    @Test
    public void textDialogsWriteOnAcceptOnly() {
        // Each row pairs a change button with the text view it updates. The same index in keys
        // names the field under users/<me> that the row writes.
        int[][] changes = {{R.id.change_name_btn_edit_detail, R.id.user_name_in_me},
                {R.id.change_city_me_btn, R.id.user_city_me}, {R.id.change_country_me_btn, R.id.user_country_me}};
        String[] keys = {"Name", "City", "Country"};
        for (int i = 0; i < changes.length; i++) {
            String before = shown(changes[i][1]);
            AlertDialog dialog = dialogOf(changes[i][0]);
            EditText value = dialog.findViewById(R.id.changing_edit_text);
            // The dialog's edit text starts filled with the value currently shown.
            assertEquals(before, value.getText().toString());
            value.setText("Declined");
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // Cancelling after typing must leave the stored value as it was.
            assertEquals(before, read("users/" + me + "/" + keys[i]).getValue());

            // A fresh dialog is opened for the accept case because the cancelled one has closed.
            dialog = dialogOf(changes[i][0]);
            ((EditText) dialog.findViewById(R.id.changing_edit_text)).setText("New " + keys[i]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Accepting writes the typed text, and the page then shows it as well.
            assertEquals("New " + keys[i], read("users/" + me + "/" + keys[i]).getValue());
            assertEquals("New " + keys[i], shown(changes[i][1]));
        }
    }

    @Test
    public void radioDialogsWriteTheChosenGenderAndInterest() {
        AlertDialog dialog = dialogOf(R.id.change_gender_me_btn);
        ((RadioButton) dialog.findViewById(R.id.gender_male)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Gender is stored under Gender but the interest under Interested_In, and each accepted
        // choice shows its own toast.
        assertEquals("Male", read("users/" + me + "/Gender").getValue());
        assertEquals("Gender Updated Successfully", ShadowToast.getTextOfLatestToast());

        dialog = dialogOf(R.id.change_interested_in_me_btn);
        ((RadioButton) dialog.findViewById(R.id.interested_both)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Both", read("users/" + me + "/Interested_In").getValue());
        assertEquals("Interest Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhotoUploadsItAndStoresItsAddress() throws Exception {
        pickPhoto(main, R.id.change_image_btn_edit_detail);
        String image = read("users/" + me + "/Image").getValue().toString();
        assertNotEquals("https://example.invalid/Anna.png", image);
        // The stored address must be new and must point at the object UserImages/<me> in Firebase
        // Storage's download form, with the slash encoded as %2F.
        assertTrue(image.startsWith("https://firebasestorage.googleapis.com/v0/b/"));
        assertTrue(image.contains("/o/UserImages%2F" + me + "?alt=media"));
        // The profile image view is then loaded from that same address.
        assertEquals(image, glideModel(main.findViewById(R.id.user_image_in_me)));
    }
}
