/*
 * Shows each chat partner as a card with a name, a picture and an online dot, and opens the chat
 * screen for that partner when a card is tapped. It renders the list it was given by reference, so
 * the owner changes that list and then notifies the adapter. A tap may also show the interstitial
 * ad held by MainActivity, sharing the static first flag with UsersAdapter.
 */
package com.rentenia.rentenia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentenia.rentenia.Activities.ChatActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Models.UsersModel;
import com.rentenia.rentenia.R;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    /**
     * This is the same list object the owner passed in; the adapter only reads it.
     */
    List<UsersModel> list;
    Context context;

    public InboxAdapter(List<UsersModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.inbox_message_card,parent,false);
        return new InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull InboxViewHolder holder, final int position) {

        final UsersModel model = list.get(position);

        holder.inboxUserName.setText(model.getUserName());
        Glide.with(context).load(model.getUserImage()).into(holder.inboxUserImage);

        holder.cardForTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras give the chat screen the partner's profile plus the current user's
                // name, read from MainActivity.CurrentUserName, which AllUsersFragment fills when
                // it loads the current user's record.
                context.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("Receiver_Id",model.getUserId()).putExtra("Friend_Name",model.getUserName())
                        .putExtra("Friend_Image",model.getUserImage()).putExtra("Friend_City",model.getUserCity())
                        .putExtra("Friend_Country",model.getUserCountry()).putExtra("Friend_Email",model.getUserEmail())
                        .putExtra("InterestedIn",model.getUserInterestedIn()).putExtra("Name_Of_User",MainActivity.CurrentUserName));

                // The ad shows only when it is loaded and the shared first flag is set; clearing
                // the flag keeps later taps in either adapter from showing it again.
                if(MainActivity.mInterstitialAd.isLoaded()&MainActivity.first){
                    MainActivity.mInterstitialAd.show();
                    MainActivity.first = false;
                }

            }
        });


        // Both branches set an image because a recycled holder still shows the dot of the user it
        // held before.
        if(model.getOnlineOrOffline()){
            holder.onlineOrOfflineDot.setImageResource(R.drawable.online_dot);
        }else {
            holder.onlineOrOfflineDot.setImageResource(R.drawable.offline_dot);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class InboxViewHolder extends RecyclerView.ViewHolder {

        ImageView inboxUserImage,onlineOrOfflineDot;
        TextView inboxUserName;
        RelativeLayout cardForTouch;

        public InboxViewHolder(@NonNull View itemView) {
            super(itemView);

            inboxUserImage = itemView.findViewById(R.id.inbox_user_image);
            inboxUserName = itemView.findViewById(R.id.inbox_user_name);
            cardForTouch = itemView.findViewById(R.id.card_for_touch);
            onlineOrOfflineDot = itemView.findViewById(R.id.online_offline_dot_in_inbox_card);

        }
    }
}
