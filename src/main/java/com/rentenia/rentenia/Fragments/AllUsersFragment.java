/*
 * Shows other users in a three-column grid, loading them from users in pages of 30 ordered by key.
 * It first reads the current user's record to learn their name and the gender they are interested
 * in, and only then requests the first page. Each page keeps users who have every field present,
 * are not the current user, are not yet loaded and match that interest; accepted users go into
 * allUsersModel and the adapter. A scroll listener asks for the next page near the end of the
 * grid, gated by mIsLoading, and the search box filters allUsersModel into the adapter.
 */
package com.rentenia.rentenia.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Adapters.UsersAdapter;
import com.rentenia.rentenia.Models.UsersModel;
import com.rentenia.rentenia.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AllUsersFragment extends Fragment {

    GridLayoutManager gridLayoutManager;
    AVLoadingIndicatorView avi;
    RecyclerView usersRecycler;
    /**
     * allUsersModel collects every accepted user across pages and serves both as the duplicate
     * check and as the source for search, while usersList and tempList hold only the latest page.
     */
    List<UsersModel> usersList = new ArrayList<>(),tempList = new ArrayList<>(),allUsersModel = new ArrayList<>();
    UsersAdapter usersAdapter;
    String genderInterested = "";
    FirebaseAuth mAuth;
    DatabaseReference mDatabaseForUsers;
    /**
     * Starts true so that scrolling requests no page until the first page's result has come back.
     */
    boolean mIsLoading = true;
    /**
     * Refreshed on each scroll and compared in the paging check.
     */
    int mTotalItemCount = 0, mLastVisibleItemPosition = 0;
    EditText searchEdit;
    RelativeLayout searchLayout;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Marks the all-users item in the bottom navigation when the pager shows this page.
        if (visible) MainActivity.navigation.setSelectedItemId(R.id.all_users_menu_main);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all_users, container, false);


        mAuth = FirebaseAuth.getInstance();

        avi = v.findViewById(R.id.avi_main);

        searchEdit = v.findViewById(R.id.searchEdit);
        searchLayout = v.findViewById(R.id.searchLayout);


        usersList = new ArrayList<>();
        usersRecycler = v.findViewById(R.id.users_recycler);

        // The adapter keeps this list object; later reassignments of usersList in the page
        // callback do not change what the adapter shows.
        usersAdapter = new UsersAdapter(usersList, getContext());
        usersRecycler.setAdapter(usersAdapter);

        gridLayoutManager = new GridLayoutManager(getContext(), 3);//3 is the number of columns that are coming.
        usersRecycler.setLayoutManager(gridLayoutManager);
        usersRecycler.setItemAnimator( new DefaultItemAnimator());

        // Without a signed-in user nothing is loaded and the grid stays empty.
        if (mAuth.getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Both fields must exist, as each getValue() result is converted with
                    // toString(); CurrentUserName is what both adapters pass to the chat screen.
                    genderInterested = dataSnapshot.child("Interested_In").getValue().toString();
                    MainActivity.CurrentUserName = dataSnapshot.child("Name").getValue().toString();
                    // Paging waits for the interest value, because every page is filtered by it.
                    getUsersData(genderInterested, "");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }


        MainActivity.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before hiding fires the text watcher, so the grid is
                // refiltered as the search box closes.
                if(searchLayout.getVisibility() == View.VISIBLE){

                    searchEdit.setText("");
                    searchLayout.setVisibility(View.GONE);

                }else {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

       v.findViewById(R.id.crossIconSearch).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // The cross clears a non-empty box on the first tap and hides the search bar on a
               // tap with nothing typed.
               if(searchEdit.getText().toString().isEmpty()){

                   searchLayout.setVisibility(View.GONE);

               }else {
                   searchEdit.setText("");
               }

           }
       });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and replaces the adapter's contents with the matches
                // among all loaded users.
                usersAdapter.filter(s.toString(), allUsersModel);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    private void getUsersData(String genderInterested, String lastItemId) {

        Query query = null;

        // startAt is inclusive, so a later page begins with the user that ended the previous one;
        // the duplicate check drops that user, so each following page adds at most 29 new ones.
        if (lastItemId == null) {
            query = FirebaseDatabase.getInstance().getReference().child("users").orderByKey().limitToFirst(30);
        } else {
            query = FirebaseDatabase.getInstance().getReference().child("users").orderByKey().startAt(lastItemId).limitToFirst(30);
        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // Fresh lists hold only this page; the adapter receives it through addAll below.
                usersList = new ArrayList<>();
                tempList = new ArrayList<>();

                for (DataSnapshot snapshots : dataSnapshot.getChildren()) {

                    try {

                        // A record is used only when all ten children are present, with Online
                        // read as a Boolean; other records are skipped without a card.
                        if (snapshots.child("Id").getValue() != null && snapshots.child("Name").getValue() != null
                                && snapshots.child("Gender").getValue() != null && snapshots.child("City").getValue() != null &&
                                snapshots.child("Country").getValue() != null && snapshots.child("Image").getValue() != null &&
                                snapshots.child("Interested_In").getValue() != null && snapshots.child("FirstName").getValue() != null &&
                                snapshots.child("Email").getValue() != null && snapshots.child("Online").getValue(Boolean.class) != null) {


                            String id = snapshots.child("Id").getValue().toString();
                            String name = snapshots.child("Name").getValue().toString();
                            String gender = snapshots.child("Gender").getValue().toString();
                            String city = snapshots.child("City").getValue().toString();
                            String country = snapshots.child("Country").getValue().toString();
                            String image = snapshots.child("Image").getValue().toString();
                            String interestedIn = snapshots.child("Interested_In").getValue().toString();
                            String firstName = snapshots.child("FirstName").getValue().toString();
                            String email = snapshots.child("Email").getValue().toString();

                            Boolean online = snapshots.child("Online").getValue(Boolean.class);

                          // Leaves out the current user by comparing the record's Id with the
                          // signed-in uid.
                          if(!id.equals(mAuth.getUid())) {

                              final UsersModel model = new UsersModel(name, firstName, country, gender, city, id, image, interestedIn, email,online);

                              // An interest of "Male" or "Female" keeps only users of that gender;
                              // any other interest keeps every gender. Each branch scans
                              // allUsersModel so that a user already loaded is not added twice.
                              if(genderInterested.equals("Male")) {


                                  if (gender.equals(genderInterested)) {

                                      boolean containsUser = false;

                                      for(UsersModel existing: allUsersModel){

                                          if(existing.getUserId().equals(model.getUserId())) containsUser = true;

                                      }

                                      if(!containsUser) {

                                          usersList.add(model);
                                          tempList.add(model);
                                          allUsersModel.add(model);

                                      }

                                  }

                              }else if(genderInterested.equals("Female")){

                                  if (gender.equals(genderInterested)) {

                                      boolean containsUser = false;

                                      for(UsersModel existing: allUsersModel){

                                          if(existing.getUserId().equals(model.getUserId())) containsUser = true;

                                      }

                                      if(!containsUser) {

                                          usersList.add(model);
                                          tempList.add(model);
                                          allUsersModel.add(model);

                                      }

                                  }


                              }else {


                                  boolean containsUser = false;

                                  for(UsersModel existing: allUsersModel){

                                      if(existing.getUserId().equals(model.getUserId())) containsUser = true;

                                  }

                                  if(!containsUser) {

                                      usersList.add(model);
                                      tempList.add(model);
                                      allUsersModel.add(model);

                                  }

                              }

                          }

                        }
                    }catch (Exception e){

                        // A failure while reading one record is logged, and the loop moves on to
                        // the next.
                        e.printStackTrace();

                    }

                }

                Log.v("HereSearchidng__","UsersSize : "+usersList.size());


                // Appends only this page's new users, so cards already shown stay in place.
                usersAdapter.addAll(usersList);
                avi.setVisibility(View.GONE);
                // A page cut short by the end of the users means that all of them are loaded
                mIsLoading = dataSnapshot.getChildrenCount() < 30;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Clearing the flag lets the next scroll try the load again.
                mIsLoading = false;
                avi.setVisibility(View.GONE);
            }
        });


        usersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalItemCount = gridLayoutManager.getItemCount();
                mLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible position is within 30 of the item
                // count: with 60 items and position 35 visible, 60 <= 65 passes. mIsLoading is set
                // right after the request so that further scroll events wait until the result
                // arrives.
                if (!mIsLoading && mTotalItemCount <= (mLastVisibleItemPosition + 30)) {
                    // The next page starts at the Id of the last user in the adapter.
                    getUsersData(genderInterested, usersAdapter.getLastItemId());
                    mIsLoading = true;
                    avi.setVisibility(View.VISIBLE);

                }
            }
        });


    }

}
