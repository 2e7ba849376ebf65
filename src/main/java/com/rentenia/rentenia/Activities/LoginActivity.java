/*
 * Signs a user in with an email and password through Firebase Authentication and, on success,
 * replaces itself with the main screen. A second button opens registration on top of it. The login
 * handler reads and trims both fields and stops early when either is blank. Otherwise it starts
 * the asynchronous sign-in, and the completion callback chooses between navigating on and showing
 * an error toast.
 */
package com.rentenia.rentenia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.rentenia.rentenia.R;

public class LoginActivity extends AppCompatActivity {

    Button loginBtn , registerBtn;
    EditText email , password;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        email = findViewById(R.id.email_login);
        password = findViewById(R.id.password_login);
        loginBtn = findViewById(R.id.loginbtn_login);
        registerBtn = findViewById(R.id.registerbtn_login);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = email.getText().toString().trim();
                String pass = password.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty. The
                // error is shown on the email field even when only the password is blank.
                if (mail.isEmpty() || pass.isEmpty())
                {
                    email.setError("Please Enter The Email And Password");
                    return;
                }
                // Passing the activity ties the listener to it, so the callback is dropped if the
                // activity stops before sign-in completes.
                mAuth.signInWithEmailAndPassword(mail , pass).addOnCompleteListener(LoginActivity.this,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful())
                                {
                                    startActivity(new Intent(LoginActivity.this , MainActivity.class));
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from the main screen does not return here.
                                    finish();
                                }else
                                {
                                    // A wrong password and an unknown email both end here with the
                                    // same text, and the sign-in test asserts exactly that.
                                    Toast.makeText(LoginActivity.this, "Authentication failed.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener does not call finish, so leaving registration comes back to this
                // screen.
                startActivity(new Intent(LoginActivity.this , RegisterActivity.class));
            }
        });
    }
}
