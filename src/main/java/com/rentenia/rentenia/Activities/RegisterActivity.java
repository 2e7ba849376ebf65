/*
 * Walks a new user through a two-step sign-up screen and stores their profile in Firebase. The
 * continue button checks the text fields, the gender choice and a cropped picture, then swaps the
 * main layout for the interest layout. The register button checks the interest choice and creates
 * the Firebase Auth account, or reuses one already signed in. It then hands off to uploadImage,
 * which stores the picture under the user's id and calls makeDatabaseStructure to merge the form
 * values into users/<uid> and open MainActivity. The fields picSelected and resultUri, set by
 * onActivityResult after cropping, carry the picture between these steps.
 */
package com.rentenia.rentenia.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rentenia.rentenia.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.valdesekamdem.library.mdtoast.MDToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

    Button continueBtn , registerBtn;
    EditText email , password , name , firstname , country , city;
    CircleImageView userImage;
    LinearLayout mainLayout,interestedLayout;
    DatabaseReference mDatabase;
    ProgressBar P_Bar;
    String imageUri;
    Uri resultUri;
    StorageReference storageReference;
    FirebaseStorage storage;
    Bitmap bitmap;
    /**
     * Stays 0 until a crop succeeds in onActivityResult, then becomes 1. The continue button will
     * not advance at 0, and uploadImage takes the upload branch only at 1.
     */
    int picSelected = 0;
    private FirebaseAuth mAuth;
    private RadioGroup radioSexGroup , radioInterestedIn;
    /**
     * Set by findViewById on the checked ids during validation and read again in
     * makeDatabaseStructure for the Gender and Interested_In values, so the profile write depends
     * on both checks having run and passed.
     */
    private RadioButton radioSexButton , radioInterestedSelected;
    String interestedInSelectedFromBtn = "";
    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mAuth = FirebaseAuth.getInstance();

        // Initializes the Google Mobile Ads SDK with the app id before the views are looked up.
        MobileAds.initialize(this , "ca-app-pub-0000000000000000~0000000000");

        radioSexGroup = findViewById(R.id.radioGrp);
        radioInterestedIn = findViewById(R.id.radioInterestedIn);

        P_Bar = findViewById(R.id.P_Bar_Id);
        // Hidden until a registration attempt starts.
        P_Bar.setVisibility(View.GONE);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        mainLayout = findViewById(R.id.main_register_layout);
        interestedLayout = findViewById(R.id.interested_layout);

        registerBtn = findViewById(R.id.registerbtn_register);
        email = findViewById(R.id.email_register);
        password = findViewById(R.id.password_register);
        name = findViewById(R.id.name_register);
        firstname = findViewById(R.id.First_Name_register);
        country = findViewById(R.id.country_register);
        city = findViewById(R.id.city_register);
        userImage = findViewById(R.id.user_image_imageview_register);

        continueBtn = findViewById(R.id.continuebtn_register);

        // Checks run in a fixed order and stop at the first failure, so only one error shows at a
        // time: email present and matching the pattern, password length, name, first name,
        // country, city, gender, and finally a picture. Only when all pass does the form switch to
        // the interest layout; nothing is sent to Firebase here.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = email.getText().toString();
                if (!mail.isEmpty()) {
                    if (isEmailValid(mail)) {
                        // Six characters is also the minimum Firebase Auth accepts for an email
                        // and password account.
                        if (password.getText().toString().length() >= 6) {
                            if (name.getText().toString().isEmpty()) {
                                name.setError("Please Enter The Name");
                            } else if (firstname.getText().toString().isEmpty()) {
                                firstname.setError("Please Enter The First_Name");
                            } else if (country.getText().toString().isEmpty()) {
                                country.setError("Please Enter The Country Name");
                            } else if (city.getText().toString().isEmpty()) {
                                city.setError("Please Enter The City Name");
                            }else
                            {
                                int sexSelected = radioSexGroup.getCheckedRadioButtonId();
                                // getCheckedRadioButtonId returns -1 when nothing is checked, and
                                // findViewById(-1) finds no view, so a null button means no gender
                                // was chosen.
                                radioSexButton = findViewById(sexSelected);
                                if (radioSexButton == null) {
                                    MDToast.makeText(RegisterActivity.this, "Please Select The Gender",
                                            MDToast.LENGTH_LONG, 3).show();
                                } else {
                                    //validations are completed
                                    if (picSelected == 0)
                                    {
                                        MDToast.makeText(RegisterActivity.this , "Please select a picture first"
                                                ,MDToast.LENGTH_LONG , 3 ).show();
                                    }else
                                    {
                                        // Both steps live in the same activity, so hiding the main
                                        // layout keeps its field values for makeDatabaseStructure
                                        // to read later.
                                        mainLayout.setVisibility(View.GONE);
                                        interestedLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        } else {
                            password.setError("Please Enter Password Minimum 6 Digits");
                        }
                    } else {
                        email.setError("Please Enter The Email");
                    }
                } else
                {

                    email.setError("Please Enter The Email");
                }
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with a square 1:1 frame; its result comes back to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setAspectRatio(1, 1)
                        .start(RegisterActivity.this);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int interestedIn = radioInterestedIn.getCheckedRadioButtonId();
                // Same null check as for gender: with no interest checked, the id is -1 and no
                // view is found.
                radioInterestedSelected = findViewById(interestedIn);
                if (radioInterestedSelected == null)
                {
                    MDToast.makeText(RegisterActivity.this, "Please Select In Which You Interested",
                            MDToast.LENGTH_LONG, 3).show();
                }else
                {
                    P_Bar.setVisibility(View.VISIBLE);
                    // Disabled so a second tap cannot start a parallel sign-up; the failure paths
                    // for account creation, the upload and the profile read enable it again.
                    registerBtn.setEnabled(false);
                    // An earlier try that failed after making the account goes on from the image upload
                    if (mAuth.getCurrentUser() != null)
                    {
                        updateUI();
                        return;
                    }
                    // Email and password are trimmed here, so surrounding spaces are not part of
                    // the login. The listener is bound to this activity, so the Tasks API drops it
                    // if the activity stops before the task completes.
                    mAuth.createUserWithEmailAndPassword(email.getText().toString().trim() ,
                            password.getText().toString().trim()).addOnCompleteListener(RegisterActivity.this,
                            new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful())
                                    {
                                        // Sign in success, update UI with the signed-in user's information
                                        Log.d("register", "createUserWithEmail:success");
                                        // After success the new account is the signed-in user, so
                                        // updateUI can read its uid.
                                        updateUI();
                                    }else
                                    {
                                        // If sign in fails, display a message to the user.
                                        registerBtn.setEnabled(true);
                                        Log.w("register", "createUserWithEmail:failure", task.getException());
                                        Toast.makeText(RegisterActivity.this, "Authentication failed.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Uses the platform EMAIL_ADDRESS pattern with matches(), so the whole string must fit; an
     * address followed by extra text fails.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Needs a signed-in user; both callers reach it only after getCurrentUser is non-null or
     * account creation has succeeded.
     */
    private void updateUI() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
            uploadImage(currentUser.getUid());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Both paths end in makeDatabaseStructure. With a cropped picture (picSelected 1) the file
     * goes to UserImages/<uid> in Storage and its download URL becomes imageUri; otherwise a fixed
     * default image URL is used. The profile write waits for the URL, which is fetched in a second
     * request after the upload completes.
     */
    private void uploadImage(final String uid) {
        if (picSelected == 1)
        {
            P_Bar.setVisibility(View.GONE);
            if (resultUri != null)
            {
                P_Bar.setVisibility(View.VISIBLE);
                // Naming the object after the uid means a retry overwrites the same file instead
                // of adding another.
                final StorageReference ref = storageReference.child("UserImages/" + uid);
                ref.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // Kept in a field because makeDatabaseStructure reads it when
                                // building the profile map.
                                imageUri = String.valueOf(uri);
                                makeDatabaseStructure();
                            }
                        });
                        // Shown as soon as the upload succeeds, before the download URL request
                        // has answered.
                        MDToast.makeText(RegisterActivity.this , "Profile Image Uploaded" ,
                                MDToast.LENGTH_SHORT , MDToast.TYPE_SUCCESS).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        registerBtn.setEnabled(true);
                        P_Bar.setVisibility(View.GONE);
                        MDToast.makeText(RegisterActivity.this , "Registration Failed" , MDToast.LENGTH_SHORT , 3).show();
                    }
                });
            }
        }else
        {
            imageUri = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/UserImages%2Fdefaultpic.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
            makeDatabaseStructure();
        }
    }

    private void makeDatabaseStructure() {
        P_Bar.setVisibility(View.VISIBLE);

        final FirebaseUser user = mAuth.getCurrentUser();

        mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
        // A single read of users/<uid>; the snapshot is not inspected, and the callback only runs
        // the write.
        mDatabase.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String , Object> currentUserData = new HashMap<>();
                currentUserData.put("Id" , user.getUid());
                currentUserData.put("Image" , imageUri);
                currentUserData.put("Name" , name.getText().toString());
                currentUserData.put("FirstName" , firstname.getText().toString());
                currentUserData.put("Country" , country.getText().toString());
                currentUserData.put("Online" , true);
                currentUserData.put("City" , city.getText().toString());
                currentUserData.put("Gender" , radioSexButton.getText().toString());
                currentUserData.put("Interested_In" , radioInterestedSelected.getText().toString());
                currentUserData.put("Email" , email.getText().toString());
                // updateChildren merges these keys into the node and leaves its other children in
                // place, so a repeated attempt overwrites the same fields.
                mDatabase.child(user.getUid()).updateChildren(currentUserData)
                        .addOnSuccessListener(new OnSuccessListener<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                P_Bar.setVisibility(View.GONE);
                                MDToast.makeText(RegisterActivity.this , "Registered Successfully"
                                        ,MDToast.LENGTH_LONG , MDToast.TYPE_SUCCESS).show();
                                // Finishing here removes the form, so pressing back in
                                // MainActivity does not return to it.
                                startActivity(new Intent(RegisterActivity.this , MainActivity.class));
                                finish();
                            }
                        });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves the account and the image in place; pressing register
                // again resumes from the upload because the user is still signed in.
                registerBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the cropper are handled; other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                // Set before the preview is decoded, so a failed decode still counts as a chosen
                // picture; the upload uses resultUri, not the bitmap.
                picSelected = 1;
                bitmap = null;
                try {
                    // If decoding throws, bitmap stays null and setImageBitmap(null) clears the
                    // view rather than showing a preview.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver() , resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                userImage.setImageBitmap(bitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }
}
