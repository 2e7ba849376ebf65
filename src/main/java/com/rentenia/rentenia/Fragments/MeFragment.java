/*
 * Shows the signed-in user's profile, read live from the Firebase Realtime Database node
 * users/<uid>, and lets the user edit its fields. onCreateView binds the views and hides the
 * per-field edit buttons. It then registers a value listener that copies Name, Image, City,
 * Country, Gender and Interested_In into String fields and TextViews, and loads the image with
 * Glide. The edit dialogs write back to that same node, so each accepted change returns through
 * the listener and refreshes the screen. The listener is removed in onDestroyView, and the image
 * change is handed to the crop library.
 */
package com.rentenia.rentenia.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentenia.rentenia.Activities.LoginActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

public class MeFragment extends Fragment {

    TextView userName , userCity , userCountry , userGender , userInterestedIn;
    /**
     * Plain-string copies of the latest snapshot, used to prefill the edit dialogs. They stay null
     * until the first onDataChange arrives.
     */
    String userNameString , userCityString , userCountryString , userGenderString , userInterestedInString ,userImageString ;
    ImageView userImage ;
    Button Edit_Profile , change_name , change_image , change_city , change_country , change_interested ,change_gender , Log_Out_Button ;
    AVLoadingIndicatorView avi;
    Uri resultUri;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            MainActivity.navigation.setSelectedItemId(R.id.me_menu_main);
        }
    }

    FirebaseAuth mAuth ;
    private DatabaseReference mDatabaseForUserDetail;
    private ValueEventListener mUserDetailListener;

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each time the view is created, a rewarded ad is shown if one has finished loading.
        // Otherwise nothing is shown.
        if (MainActivity.mRewardedVideoAd.isLoaded()) {
            MainActivity.mRewardedVideoAd.show();
        }
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        mAuth = FirebaseAuth.getInstance();

        userImage = view.findViewById(R.id.user_image_in_me);
        userName = view.findViewById(R.id.user_name_in_me);
        userCity = view.findViewById(R.id.user_city_me);
        userCountry = view.findViewById(R.id.user_country_me);
        userGender = view.findViewById(R.id.user_gender_me);
        userInterestedIn = view.findViewById(R.id.user_interested_in_me);
        avi = view.findViewById(R.id.avi_user_image_me);
        change_name = view.findViewById(R.id.change_name_btn_edit_detail);
        change_image = view.findViewById(R.id.change_image_btn_edit_detail);
        change_city = view.findViewById(R.id.change_city_me_btn);
        change_country = view.findViewById(R.id.change_country_me_btn);
        change_gender = view.findViewById(R.id.change_gender_me_btn);
        change_interested = view.findViewById(R.id.change_interested_in_me_btn);
        Edit_Profile = view.findViewById(R.id.Edit_Profile_Button);
        // The edit buttons start hidden, and Edit_Profile toggles them.
        All_Change_Gone();
        Edit_Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the only record of the edit mode. "Edit Profile" shows the
                // buttons and switches the label to "Done", and "Done" does the reverse. Any other
                // label does nothing, so the layout's starting text must match "Edit Profile"
                // exactly.
                String btn_text = Edit_Profile.getText().toString();
                if(btn_text.equals("Edit Profile")) {
                    All_Change_Shown();
                    Edit_Profile.setText("Done");
                } else if(btn_text.equals("Done")){
                    All_Change_Gone();
                    Edit_Profile.setText("Edit Profile");
                }
            }
        });

        Log_Out_Button = view.findViewById(R.id.Logout_Button_Id);
        Log_Out_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out first, then opens the login screen with CLEAR_TOP and finishes the
                // host activity, so Back does not lead back into the signed-in screens.
                mAuth.signOut();
                Intent goHome = new Intent(getContext(), LoginActivity.class);
                startActivity(goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                getActivity().finish();
            }
        });

        change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached value, which is null if no snapshot has arrived yet. In that
                // case the dialog starts with an empty field and only the hint shows.
                changeing("Change Name" , userNameString , "Enter new name");
            }
        });

        change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeing("Change City" , userCityString , "Enter new city");
            }
        });
        change_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeing("Change Country" , userCountryString , "Enter new Country");
            }
        });

        change_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop screen is started on the host activity with a 1:1 aspect ratio, so the
                // cropped result is delivered to that activity rather than to this fragment.
                CropImage.activity().setAspectRatio(1,1).start(getActivity());
            }
        });

        change_interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInterested();
            }
        });
        change_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGender();
            }
        });

        // Requires a signed-in user, because getCurrentUser() is used without a check. The
        // reference is kept in a field so that changeing() can write to it and onDestroyView() can
        // detach from it.
        mDatabaseForUserDetail = FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid());

        // A value listener fires once with the current data and again after every change,
        // including this fragment's own writes. That is how edits show up on screen without any
        // explicit refresh.
        mUserDetailListener = mDatabaseForUserDetail.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every one of the six children must exist. A missing child's getValue() returns
                // null, and calling toString() on it would throw inside the callback.
                userNameString = dataSnapshot.child("Name").getValue().toString();
                userName.setText(userNameString);

                userImageString = dataSnapshot.child("Image").getValue().toString();

                userCityString = dataSnapshot.child("City").getValue().toString();
                userCity.setText(userCityString);

                userCountryString = dataSnapshot.child("Country").getValue().toString();
                userCountry.setText(userCountryString);

                userGenderString = dataSnapshot.child("Gender").getValue().toString();
                userGender.setText(userGenderString);

                userInterestedInString = dataSnapshot.child("Interested_In").getValue().toString();
                userInterestedIn.setText(userInterestedInString);

                // The database callback can arrive after the fragment has been detached, when
                // getActivity() returns null and Glide cannot be given a context.
                if(getActivity() != null) {
                    Glide.with(getActivity()).load(userImageString).
                            listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            userImage.setImageResource(R.drawable.ic_person_black_24dp);
                            avi.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide still put the drawable into userImage;
                            // this callback only hides the spinner.
                            avi.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(userImage);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addValueEventListener in onCreateView. Without this, snapshots would keep
        // arriving and writing to views that no longer exist.
        mDatabaseForUserDetail.removeEventListener(mUserDetailListener);
    }

    private void All_Change_Gone() {
        change_image.setVisibility(View.GONE);
        change_name.setVisibility(View.GONE);
        change_city.setVisibility(View.GONE);
        change_country.setVisibility(View.GONE);
        change_gender.setVisibility(View.GONE);
        change_interested.setVisibility(View.GONE);
    }
    private void All_Change_Shown() {
        change_image.setVisibility(View.VISIBLE);
        change_name.setVisibility(View.VISIBLE);
        change_city.setVisibility(View.VISIBLE);
        change_country.setVisibility(View.VISIBLE);
        change_gender.setVisibility(View.VISIBLE);
        change_interested.setVisibility(View.VISIBLE);
    }
    /**
     * Builds a single-field text dialog. The heading string also selects which child is written:
     * "Change City" writes City, "Change Country" writes Country, and "Change Name" writes Name.
     * Any other heading writes nothing and leaves the dialog open.
     */
    private void changeing(final String heading , String input    , String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.editing_profile_dialog ,null,false);
        builder.setView(mView);
        TextView headingTV = mView.findViewById(R.id.heading_edit_dialog);
        headingTV.setText(heading);
        final EditText editingEditText = mView.findViewById(R.id.changing_edit_text);
        editingEditText.setHint(hint);
        editingEditText.setText(input);
        // The positive button gets a null listener here and a real one after show(). This stops
        // the dialog from closing automatically, and getButton() returns the button only once the
        // dialog is shown.
        builder.setPositiveButton("Accept" , null);
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(heading.equals("Change City")) {
                    // The write is asynchronous, and the dialog closes right away without waiting
                    // for it. The new value reaches the screen through the value listener.
                    mDatabaseForUserDetail.child("City").setValue(editingEditText.getText().toString());
                    dialog.dismiss();
                } else if (heading.equals("Change Country")){
                    mDatabaseForUserDetail.child("Country").setValue(editingEditText.getText().toString());
                    dialog.dismiss();
                }
                else if (heading.equals("Change Name")){
                    mDatabaseForUserDetail.child("Name").setValue(editingEditText.getText().toString());
                    dialog.dismiss();
                }
            }
        });

    }
    /**
     * Shows a radio-group dialog for the Interested_In field. The chosen button's label text is
     * what gets stored, so the labels in the layout are the values saved.
     */
    private void changeInterested() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View mView = LayoutInflater.from(getContext()).inflate(R.layout.change_interested_in_dialog ,null,false);
        builder.setView(mView);
        final RadioGroup radioGrp = mView.findViewById(R.id.radioInterestedIn);
        builder.setPositiveButton("Change" , null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is dismissed only in the success callback. If the write fails, it stays open
        // with no message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes an option is checked. With none checked, the id is -1 and findViewById
                // finds no RadioButton.
                int selectedId = radioGrp.getCheckedRadioButtonId();
                final RadioButton radioButton = mView.findViewById(selectedId);
                // Builds the same users/<uid> path as mDatabaseForUserDetail, but from a fresh
                // reference, and writes only the Interested_In child.
                FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("Interested_In")
                        .setValue(radioButton.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getContext(),"Interest Updated Successfully",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Same flow as changeInterested, but it reads the radioGrp group in the gender layout and
     * writes the chosen label to the Gender child. A toast and dismissal follow only once the
     * write succeeds.
     */
    private void changeGender() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View mView = LayoutInflater.from(getContext()).inflate(R.layout.change_gender_in_dialog ,null,false);
        builder.setView(mView);
        final RadioGroup radioGrp = mView.findViewById(R.id.radioGrp);
        builder.setPositiveButton("Change" , null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the interest dialog, this assumes a button is checked. An id of -1 would
                // match no view.
                int selectedId = radioGrp.getCheckedRadioButtonId();
                final RadioButton radioButton = mView.findViewById(selectedId);
                FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("Gender")
                        .setValue(radioButton.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getContext(),"Gender Updated Successfully",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });

    }
}
