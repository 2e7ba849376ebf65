/*
 * Hosts the four-page main screen: a ViewPager whose adapter builds a new fragment for each
 * position, switched by a bottom navigation bar. At creation it also loads one interstitial and
 * one rewarded ad. It exposes those ads, the navigation bar, the search icon, a current user name
 * and a first flag through public static fields. On start and stop it sets the signed-in user's
 * users record Online flag to true or false. After a successful crop it uploads the image to
 * Firebase Storage and writes the download URL into the same record's Image field.
 */
package com.rentenia.rentenia.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rentenia.rentenia.Fragments.AllChatsFragment;
import com.rentenia.rentenia.Fragments.AllUsersFragment;
import com.rentenia.rentenia.Fragments.LiveFragment;
import com.rentenia.rentenia.Fragments.MeFragment;
import com.rentenia.rentenia.R;
import com.theartofdev.edmodo.cropper.CropImage;

public class MainActivity extends AppCompatActivity {

    /**
     * Static fields outlive any one activity and hold the views and ads of whichever MainActivity
     * last ran onCreate. The tests reset first to true before each test, because a static value
     * would otherwise carry over between them.
     */
    public static BottomNavigationView navigation;
    public static TextView searchIcon;
    public static String CurrentUserName;
    public static InterstitialAd mInterstitialAd;
    public static RewardedVideoAd mRewardedVideoAd;
    public static boolean first = true;

    ViewPager viewPager;
    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAuth = FirebaseAuth.getInstance();

        // The Mobile Ads SDK is initialised before the two ads are created and loaded. Loading is
        // asynchronous, so an ad may not be ready yet when code elsewhere reads these fields.
        MobileAds.initialize(this , "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000" , new AdRequest.Builder().build());

        searchIcon = findViewById(R.id.search_icon_main);
        navigation = findViewById(R.id.navigation_main);
        viewPager = findViewById(R.id.view_pager_main);

        // A limit of 3 keeps up to three pages alive on each side of the current one. With four
        // pages, none of them is destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 3, and any other value, falls through to the default branch and gets a
                // MeFragment. A getCount of 4 keeps positions in the range 0 to 3.
                switch (position) {
                    case 0: return new AllUsersFragment();
                    case 1: return new AllChatsFragment();
                    case 2: return new LiveFragment();
                    default: return new MeFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each handled item moves the pager and returns true, so the bar highlights that
                // item. An unhandled id returns false and leaves the selection as it was.
                switch (item.getItemId()) {
                    case R.id.all_users_menu_main: viewPager.setCurrentItem(0); return true;
                    case R.id.chats_menu_main: viewPager.setCurrentItem(1); return true;
                    case R.id.me_menu_main: viewPager.setCurrentItem(3); return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop are paired, so the flag follows whether the screen is visible.
        // InboxTest stops the activity and then reads Online as false.
        setOnline(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setOnline(false);
    }

    private void setOnline(boolean online) {
        // Nothing is written when no user is signed in. The path users/<uid>/Online is the same
        // record that registration and the tests fill in.
        if (mAuth.getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid())
                    .child("Online").setValue(online);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the image cropper is handled; a cancelled crop or any
        // other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            final String uid = mAuth.getCurrentUser().getUid();
            // The storage path depends only on the uid, so each new upload replaces the user's
            // earlier picture at UserImages/<uid>.
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child("UserImages/" + uid);
            ref.putFile(CropImage.getActivityResult(data).getUri()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The download URL can be requested only after the upload has succeeded. If
                    // either step fails, nothing is written and the record's Image stays as it
                    // was.
                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                                    .child("Image").setValue(String.valueOf(uri));
                        }
                    });
                }
            });
        }
    }
}
