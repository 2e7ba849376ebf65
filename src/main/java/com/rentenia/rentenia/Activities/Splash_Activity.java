/*
 * Shows an animated splash image for about four seconds, then opens MainActivity when a Firebase
 * user is already signed in, or LoginActivity otherwise. The delay runs on a background thread,
 * which posts the routing step back to the UI thread and then finishes the splash so back does not
 * return to it.
 */
package com.rentenia.rentenia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.rentenia.rentenia.R;

public class Splash_Activity extends AppCompatActivity {
    private ImageView splash_image;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_);

        mAuth = FirebaseAuth.getInstance();

        splash_image = findViewById(R.id.splash_love);
        Animation myanim = AnimationUtils.loadAnimation(this, R.anim.mytransition);
        splash_image.startAnimation(myanim);
        Splash_screen_listener();
    }

    private void Splash_screen_listener() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // wait needs the monitor of the object it is called on, which is why it
                        // sits in a block synchronized on the thread itself; with no notify it
                        // acts as a 4000 ms pause.
                        wait(4000);
                        // startActivity and finish must run on the UI thread. The sign-in check
                        // also runs there, after the delay, so it reflects the state at that
                        // moment.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mAuth.getCurrentUser() !=  null)
                                {
                                    startActivity(new Intent(Splash_Activity.this , MainActivity.class));
                                }else
                                {
                                    startActivity(new Intent(Splash_Activity.this, LoginActivity.class));
                                }
                                finish();

                            }
                        });
                    }
                } catch (InterruptedException E) {
                    E.printStackTrace();
                }
            }
        };
        t.start();
    }
}
