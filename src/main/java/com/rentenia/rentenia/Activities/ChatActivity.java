/*
 * Runs a one-to-one chat between the signed-in user and the friend named in the launching intent's
 * extras. Every message is written twice: under Chats/<self>/<friend> and under
 * Chats/<friend>/<self>. A message is either typed text or the download link of an uploaded image.
 * The list reads back only the self copy, through a live FirebaseListAdapter. Two value listeners
 * on both users' BlockedUsers nodes switch the blocked banner, the block button label and the
 * input field, and the button writes or removes those entries. The first send in the screen also
 * writes one record under Notifications, and onDestroy detaches the listeners and the adapter.
 */
package com.rentenia.rentenia.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rentenia.rentenia.Models.Message;
import com.rentenia.rentenia.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class ChatActivity extends AppCompatActivity {

    private Button Send_Message;
    private EditText Edit_Message;
    /**
     * Path Chats/<own uid>/<Receiver_Id>. It is the copy this screen lists, and the first of the
     * two write targets for each message.
     */
    private DatabaseReference Database_For_My_Message;
    /**
     * Path Chats/<Receiver_Id>/<own uid>. It is the friend's copy, written next to every own
     * message so both sides hold the same history.
     */
    private DatabaseReference Database_For_Other_Person_Message;
    private ListView Message_List;
    private FirebaseAuth mAuth;

    /**
     * Uid of the signed-in user, set only inside the extras branch of onCreate. It is stored as
     * the sender id of each message and is compared against it to tell own rows from the friend's.
     */
    String Self_Id;

    DatabaseReference Notification_Reference;

    String Friend_Name;
    /**
     * Sender name stored in every Message written from this screen.
     */
    String Name_Of_User;
    /**
     * Uid of the chat partner taken from the extras. It keys the two chat paths, both block nodes
     * and the notification record.
     */
    String Receiver_Id;

    String FriendImage;
    String FriendCity;
    String FriendCountry;
    String FriendInterest;
    String FriendEmail;

    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Cropped image returned by the crop screen; onActivityResult sets it before it calls
     * uploadImage, which reads it.
     */
    Uri resultUri;

    TextView UserInfo;
    private CardView userDetailsLayout;
    private ImageView thumnailImage;
    RelativeLayout rootView;

    TextView UserCity , UserCountry , UserEmail , UserInterest;

    Button blockBtn;
    RelativeLayout blockedLayout;

    /**
     * Kept as fields so onDestroy can remove exactly the references and listeners added in
     * onCreate.
     */
    DatabaseReference Friend_Blocked_Reference, My_Blocked_Reference;
    ValueEventListener Friend_Blocked_Listener, My_Blocked_Listener;
    /**
     * Live adapter over the own chat path; its database listener is released by cleanup() in
     * onDestroy.
     */
    FirebaseListAdapter<Message> adapter;

    // Only the first message sent in this screen triggers a notification
    private boolean Notif_Message_Sent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Notif_Message_Sent = false;

        mAuth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        rootView = findViewById(R.id.root_chat);
        Send_Message = findViewById(R.id.Send_Data);
        Edit_Message = findViewById(R.id.Massage_here);

        Message_List = findViewById(R.id.List_View_Id);

        userDetailsLayout = findViewById(R.id.user_detail_layout);

        UserCity = findViewById(R.id.city_user);
        UserCountry = findViewById(R.id.country_user);
        UserEmail = findViewById(R.id.email_user);
        UserInterest = findViewById(R.id.interested_in_user);
        UserInfo = findViewById(R.id.info_user_btn);

        thumnailImage = findViewById(R.id.thumbnail_chat_activity);

        blockBtn = findViewById(R.id.block_user_btn);
        blockedLayout = findViewById(R.id.blocked_layout);

        // The extra keys here must match the ones the caller puts; the notification service fills
        // exactly these keys.
        Bundle extras = getIntent().getExtras();

        TextView TitleName = findViewById(R.id.Friend_Name_View_ID);

        CircleImageView imageView = findViewById(R.id.friend_image_in_chat);

        if (extras != null)
        {

            Receiver_Id = extras.getString("Receiver_Id");
            Friend_Name = extras.getString("Friend_Name");
            Name_Of_User = extras.getString("Name_Of_User");
            FriendImage = extras.getString("Friend_Image");
            FriendCity = extras.getString("Friend_City");
            FriendCountry = extras.getString("Friend_Country");
            FriendEmail = extras.getString("Friend_Email");
            FriendInterest = extras.getString("InterestedIn");
            Self_Id = mAuth.getCurrentUser().getUid();


            UserCity.setText(FriendCity);
            UserCountry.setText(FriendCountry);
            UserEmail.setText(FriendEmail);
            UserInterest.setText("Interested In : " + FriendInterest);

            Glide.with(ChatActivity.this).load(FriendImage).into(imageView);

            // Tapping the avatar opens the full-screen image viewer with the friend's image link.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatActivity.this , Image_View.class).putExtra("Image_Link" , FriendImage));
                }
            });

            TitleName.setText(Friend_Name);

        }

        // Watches the friend's BlockedUsers list. If the list holds the own uid, a toast appears,
        // the block button is hidden and the blocked banner is shown. If the node is missing or
        // lacks that child, the banner is hidden and the button comes back. Example: {ownUid:
        // true} under the friend's BlockedUsers yields the banner.
        Friend_Blocked_Reference = FirebaseDatabase.getInstance().getReference().child("users").child(Receiver_Id).child("BlockedUsers");
        Friend_Blocked_Listener = Friend_Blocked_Reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists())
                {
                    if(dataSnapshot.hasChild(mAuth.getCurrentUser().getUid()))
                    {
                        Toast.makeText(ChatActivity.this, "Blocked by other person", Toast.LENGTH_SHORT).show();
                        blockBtn.setVisibility(View.GONE);
                        blockedLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        blockedLayout.setVisibility(View.GONE);
                        blockBtn.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    blockedLayout.setVisibility(View.GONE);
                    blockBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Watches the own BlockedUsers list so the button label and the input follow the database.
        // A child keyed by Receiver_Id means the label reads 'Unblock' and typing is disabled, and
        // any other children mean 'Block' and typing is enabled. If the node does not exist at
        // all, nothing changes, so the label last set by the click handler stays.
        My_Blocked_Reference = FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("BlockedUsers");
        My_Blocked_Listener = My_Blocked_Reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    if(dataSnapshot.hasChild(Receiver_Id))
                    {
                        Toast.makeText(ChatActivity.this, "Blocked Other Person", Toast.LENGTH_SHORT).show();
                        blockBtn.setText("Unblock");
                        Edit_Message.setEnabled(false);
                    }
                    else
                    {
                        blockBtn.setText("Block");
                        Edit_Message.setEnabled(true);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The button's current text decides the action, so the label doubles as the block state.
        // 'Block' writes true under own BlockedUsers/<friend> and under the friend's
        // BlockedBy/<self>, and any other text removes both entries. The UI changes at once
        // without waiting for the writes; the listeners above later report the same state.
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(blockBtn.getText().toString().equals("Block"))
                {
                    FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("BlockedUsers").child(Receiver_Id).setValue(true);

                    FirebaseDatabase.getInstance().getReference().child("users").child(Receiver_Id).child("BlockedBy").child(mAuth.getCurrentUser().getUid()).setValue(true);
                    Edit_Message.setEnabled(false);
                    // Disabling the picture button stops image picking, and so image sends, while
                    // the friend is blocked.
                    thumnailImage.setEnabled(false);
                    blockBtn.setText("Unblock");
                }
                else
                {
                    FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("BlockedUsers").child(Receiver_Id).removeValue();
                    FirebaseDatabase.getInstance().getReference().child("users").child(Receiver_Id).child("BlockedBy").child(mAuth.getCurrentUser().getUid()).removeValue();
                    Edit_Message.setEnabled(true);
                    thumnailImage.setEnabled(true);
                    blockBtn.setText("Block");

                }
            }
        });


        // The friend's details card starts hidden; UserInfo toggles it, and each text send hides
        // it again.
        userDetailsLayout.setVisibility(View.GONE);



        UserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userDetailsLayout.getVisibility()==View.VISIBLE)
                    userDetailsLayout.setVisibility(View.GONE);
                else
                    userDetailsLayout.setVisibility(View.VISIBLE);
            }
        });

        // The two mirrored paths are fixed for the screen's lifetime, since Receiver_Id and the
        // signed-in user do not change here.
        Database_For_My_Message = FirebaseDatabase.getInstance().getReference("Chats").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(Receiver_Id);

        Database_For_Other_Person_Message = FirebaseDatabase.getInstance().getReference().child("Chats").child(Receiver_Id).child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        thumnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CropImage.activity().start(ChatActivity.this);
            }
        });

        Send_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is ignored; whitespace-only text is still sent.
                if(!Edit_Message.getText().toString().equals(""))
                {
                    // The text is captured before the field is cleared, so the notification can
                    // carry the message body.
                    String Message_Body = Edit_Message.getText().toString();
                    userDetailsLayout.setVisibility(View.GONE);
                    // Each push() makes a fresh chronologically ordered key, so the two copies get
                    // separate keys but sort in send order under their own paths.
                    Database_For_My_Message.push().setValue(new Message(Edit_Message.getText().toString() , Self_Id , Name_Of_User));

                    Database_For_Other_Person_Message.push().setValue(new Message(Edit_Message.getText().toString() , Self_Id , Name_Of_User));

                    Edit_Message.setText("");

                    // Only the first send in this screen, text or image, writes a notification;
                    // later sends skip it until the activity is created again.
                    if(!Notif_Message_Sent)
                    {
                        Send_Notification(Message_Body);
                        Notif_Message_Sent = true;
                    }

                }

            }
        });

        // Binds every child of the own chat path to a message_row view. Rows are recycled, so each
        // branch sets the visibility of the parts it uses.
        adapter = new FirebaseListAdapter<Message>(this , Message.class , R.layout.message_row , Database_For_My_Message) {
            @Override
            protected void populateView(View v, Message model, int position) {

                TextView message_user = v.findViewById(R.id.Message_View_Id);
                LinearLayout Message_Control = v.findViewById(R.id.Message_Layout_Control);
                CardView card = v.findViewById(R.id.message_row_message_bg_card);
                ImageView imageView = v.findViewById(R.id.image_id_message_row);
                final AVLoadingIndicatorView avi = v.findViewById(R.id.avi_message_row);
                // The spinner and the image area start hidden on every bind, and only the image
                // branches show them again.
                avi.setVisibility(View.GONE);

                RelativeLayout Image_Message_Layout = v.findViewById(R.id.rlchat_message_row);
                Image_Message_Layout.setVisibility(View.GONE);

                // Own messages get end alignment, a coloured card and white text; images are
                // recognised by the storage host prefix in the text.
                if (model.getSender_id().equals(Self_Id))
                {

                    // Messages holding a storage link are shown as images
                    if(model.getMessage().contains("https://firebasestorage"))
                    {
                        Image_Message_Layout.setVisibility(View.VISIBLE);
                        avi.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                        message_user.setVisibility(View.GONE);

                        // Glide loads the stored link. The listener hides the spinner on either
                        // outcome, and on failure it sets the addpic placeholder. Returning false
                        // lets Glide go on to place the result in the view as usual.
                        Glide.with(ChatActivity.this).load(model.getMessage())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        avi.setVisibility(View.GONE);
                                        imageView.setImageResource(R.drawable.addpic);
                                        return false;                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                        avi.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(imageView);
                        // Copied into a final local so this row's click listener opens this row's
                        // link, not one from a recycled row.
                        final String Image_Link = model.getMessage();
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ChatActivity.this , Image_View.class).putExtra("Image_Link" , Image_Link));
                            }
                        });
                    }
                    else
                    {
                        imageView.setVisibility(View.GONE);
                        message_user.setVisibility(View.VISIBLE);
                        message_user.setText(model.getMessage());
                        message_user.setTextColor(Color.parseColor("#ffffff"));
                    }

                    Message_Control.setGravity(Gravity.END);
                    card.setCardBackgroundColor(Color.parseColor("#9932CC"));

                }
                else
                {
                    // Friend messages are drawn on a white card with black text. A sender id that
                    // matches neither party skips both branches.
                    if (model.getSender_id().equals(Receiver_Id))
                    {
                        // Friend image messages are handled the same way as own images: spinner,
                        // placeholder on failure and a tap to open full screen.
                        if(model.getMessage().contains("https://firebasestorage"))
                        {
                            Image_Message_Layout.setVisibility(View.VISIBLE);
                            avi.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                            message_user.setVisibility(View.GONE);

                            Glide.with(ChatActivity.this).load(model.getMessage())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                            avi.setVisibility(View.GONE);
                                            imageView.setImageResource(R.drawable.addpic);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            avi.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(imageView);
                            final String Image_Link = model.getMessage();
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ChatActivity.this , Image_View.class).putExtra("Image_Link" , Image_Link));
                                }
                            });
                        }
                        else
                        {
                            imageView.setVisibility(View.GONE);
                            message_user.setVisibility(View.VISIBLE);
                            message_user.setText(model.getMessage());
                            message_user.setGravity(Gravity.START);
                            // Start alignment is set only for friend text rows, in contrast to the
                            // end alignment of own rows.
                            Message_Control.setGravity(Gravity.START);
                        }

                        card.setCardBackgroundColor(Color.parseColor("#ffffff"));
                        message_user.setTextColor(Color.parseColor("#000000"));
                    }
                }

            }
        };
        Message_List.setAdapter(adapter);

    }

    /**
     * Detaches both block listeners and the adapter's database listener, so no callbacks reach the
     * finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Friend_Blocked_Reference.removeEventListener(Friend_Blocked_Listener);
        My_Blocked_Reference.removeEventListener(My_Blocked_Listener);
        adapter.cleanup();
    }

    /**
     * Writes one record at Notifications/<new push key>/<self>/<friend> holding To, From and the
     * message text under Type. Image sends pass the literal 'Image' as that text. updateChildren
     * merges these three fields, so any other children at that path stay.
     */
    private void Send_Notification(String Message_Text) {
        Notification_Reference = FirebaseDatabase.getInstance().getReference("Notifications");

        // getKey() on a new push() only creates a unique key on the device; nothing is stored
        // until updateChildren runs.
        String UUID = Notification_Reference.push().getKey();

        HashMap<String , Object> not = new HashMap<>();
        not.put("To" , Receiver_Id);
        not.put("From" , Self_Id);
        not.put("Type" , Message_Text);
        Notification_Reference.child(UUID).child(Self_Id).child(Receiver_Id).updateChildren(not);
    }


    /**
     * Reacts only to the crop screen's request code, and only a RESULT_OK result stores the Uri
     * and starts an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                resultUri = result.getUri();
                uploadImage();
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Exception error = result.getError();
            }
        }
    }


    /**
     * Uploads the cropped file to UserMessages/<own uid>/Images/<millis>, then fetches its
     * download URL. That URL is sent as an ordinary message to both chat paths. The list later
     * shows it as an image because it contains the storage host prefix. A progress dialog follows
     * the upload.
     */
    private void uploadImage()
    {

        // Current time in milliseconds names the stored file, so successive uploads from one user
        // land under different names.
        String currentTimeStap = String.valueOf(System.currentTimeMillis());

        if(resultUri != null)
        {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            final StorageReference ref = storageReference.child("UserMessages/" + mAuth.getCurrentUser().getUid() + "/Images/" + currentTimeStap);
            ref.putFile(resultUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The download URL is asked for only after the upload succeeds, and
                            // the messages are written inside this inner callback because the URL
                            // is not known earlier.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String FinalUri = String.valueOf(uri);

                                Database_For_My_Message.push().setValue(new Message(FinalUri , Self_Id , Name_Of_User));
                                Database_For_Other_Person_Message.push().setValue(new Message(FinalUri , Self_Id , Name_Of_User));
                                Edit_Message.setText("");

                                if(!Notif_Message_Sent)
                                {
                                    Send_Notification("Image");
                                    Notif_Message_Sent = true;
                                }

                                }
                            });
                            // The dialog closes and 'Uploaded' shows as soon as the upload
                            // finishes, without waiting for the URL lookup above.
                            progressDialog.dismiss();
                            Toast.makeText(ChatActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(ChatActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percent uploaded. For example, 250000 of 1000000 bytes gives 25.0,
                            // shown as 'Uploaded 25%', because the int cast drops any fraction.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded " + (int)progress + "%");
                        }
                    });
        }
    }

}
