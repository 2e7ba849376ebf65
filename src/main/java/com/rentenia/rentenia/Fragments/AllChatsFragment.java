/*
 * Lists the people the current user has chats with. A live listener on the user's node under Chats
 * collects its child keys into people on every change. Then getInboxContent clears the shown list
 * and reads each person's record from users once, adding a card per record. The lookups finish in
 * any order and may overlap with those from an earlier change, so each result checks for the user
 * before adding. The live listener is removed when the view is destroyed.
 */
package com.rentenia.rentenia.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Adapters.InboxAdapter;
import com.rentenia.rentenia.Models.UsersModel;
import com.rentenia.rentenia.R;

import java.util.ArrayList;
import java.util.List;

public class AllChatsFragment extends Fragment {

    RecyclerView inboxRecycler;
    DatabaseReference mDatabaseForInbox,mDatabaseForChatHeads;
    ValueEventListener mChatHeadsListener;
    List<UsersModel> list;
    InboxAdapter adapter;
    FirebaseAuth mAuth;
    String IDS = "";
    ArrayList<String> people = new ArrayList<>();

    /**
     * Selecting the matching bottom navigation item keeps the menu in step when the pager shows
     * this page.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) MainActivity.navigation.setSelectedItemId(R.id.chats_menu_main);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all_chats, container, false);

        list = new ArrayList<>();
        mAuth =  FirebaseAuth.getInstance();

        inboxRecycler = v.findViewById(R.id.inbox_recycler);

        adapter = new InboxAdapter(list,getContext());
        inboxRecycler.setAdapter(adapter);
        inboxRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Expects a signed-in user, since the path is built from getCurrentUser().
        mDatabaseForChatHeads = FirebaseDatabase.getInstance().getReference().child("Chats")
                .child(mAuth.getCurrentUser().getUid());


        mChatHeadsListener = mDatabaseForChatHeads.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // people is rebuilt from scratch so that partners removed from Chats drop out.
                people.clear();

            for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                people.add(snapshot.getKey());
            }


                // getInboxContent runs on every change, so the card list is rebuilt each time a
                // chat is added or removed.
                getInboxContent();


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        return  v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops chat changes from reaching a list and adapter whose view is gone; onCreateView
        // adds a new listener when the view is made again.
        mDatabaseForChatHeads.removeEventListener(mChatHeadsListener);
    }


    public void getInboxContent(){


        // Clearing first means the list shows only users looked up after this point, though older
        // lookups still in flight may add to it.
        list.clear();


        Log.d("Called:","Called--------- "+people.size());
        for(String s : people){

                mDatabaseForInbox = FirebaseDatabase.getInstance().getReference().child("users").child(s);
                mDatabaseForInbox.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                        // Each of these fields must be present, since each getValue() result is
                        // converted with toString(); a user record lacking one throws here and
                        // adds no card.
                        String id = dataSnapshot.child("Id").getValue().toString();
                        String name = dataSnapshot.child("Name").getValue().toString();
                        String gender = dataSnapshot.child("Gender").getValue().toString();
                        String city = dataSnapshot.child("City").getValue().toString();
                        String country = dataSnapshot.child("Country").getValue().toString();
                        String image = dataSnapshot.child("Image").getValue().toString();
                        String interestedIn = dataSnapshot.child("Interested_In").getValue().toString();
                        String firstName = dataSnapshot.child("FirstName").getValue().toString();
                        String email = dataSnapshot.child("Email").getValue().toString();

                        Boolean online = dataSnapshot.child("Online").getValue(Boolean.class);


                        UsersModel model = new UsersModel(name,firstName,country,gender,city,id,image,interestedIn,email,online);

                        // A lookup from before the chat heads last changed may already have added this user
                        for(UsersModel existing: list){
                            if(existing.getUserId().equals(id)) return;
                        }

                        // Each card added triggers a full refresh, so n partners cause n refreshes
                        // as their records arrive.
                        list.add(model);
                        adapter.notifyDataSetChanged();

                        Log.v("inboxnumber",""+list.size());

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });



            }



    }

}
