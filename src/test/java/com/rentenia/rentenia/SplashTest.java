/*
 * Checks that the launcher intent opens Splash_Activity, which animates its logo, waits, then
 * finishes. It starts LoginActivity when nobody is signed in, or MainActivity for a signed-in
 * user. openedAfterWait runs the shared launch and returns the class of the activity started next.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.rentenia.rentenia.Activities.LoginActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Activities.Splash_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashTest extends AppTest {

    private String openedAfterWait() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rentenia.rentenia");
        assertEquals(Splash_Activity.class.getName(), launch.getComponent().getClassName());
        ActivityController<Splash_Activity> splash = Robolectric.buildActivity(Splash_Activity.class, launch).create();
        assertNotNull(((ImageView) splash.get().findViewById(R.id.splash_love)).getAnimation());
        splash.start().resume().visible();
        // A real 4.5-second sleep is taken before idling, so the splash must have finished within
        // that time, as the next check demands.
        Thread.sleep(4500);
        idle();
        assertTrue(splash.get().isFinishing());
        return next(splash.get()).getComponent().getClassName();
    }

    @Test
    public void opensLoginWhenNobodyIsSignedIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), openedAfterWait());
    }

    @Test
    public void opensMainScreenForSignedInUserAndItsPagesLoad() throws Exception {
        user("Anna", "Female", "Male");
        assertEquals(MainActivity.class.getName(), openedAfterWait());
        // The main screen is then built directly to confirm it loads the signed-in user's name.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("Anna", MainActivity.CurrentUserName);
    }
}
