/*
 * Fills a grid with user cards showing a name, a picture with a loading spinner, and an online
 * dot; tapping a card opens the chat screen for that user, with the same extras and one-time ad as
 * the inbox cards. Besides binding, it gives AllUsersFragment three ways to work with its list:
 * appending a page, replacing the contents with search matches, and reading the last user's Id as
 * the key for the next page. The list is held by reference, so these methods change the list
 * object the fragment passed in.
 */
package com.rentenia.rentenia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rentenia.rentenia.Activities.ChatActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Models.UsersModel;
import com.rentenia.rentenia.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UsersViewHolder> {

    List<UsersModel> list;
    Context context;
    private boolean isLoadingAdded = false;

    public UsersAdapter(List<UsersModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.user_card,parent,false);
        return new UsersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final UsersViewHolder holder, int position) {

        final UsersModel model = list.get(position);


        holder.userName.setText(model.getUserName());

    // The listener hides the card's spinner whether the image loads or fails, and on failure puts
    // a generic person icon in its place; returning false leaves Glide to finish its usual
    // handling of the target.
    Glide.with(context).load(model.getUserImage())
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.userImage.setImageResource(R.drawable.ic_person_black_24dp);
                    holder.avi.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.avi.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.userImage);

        // Both branches set an image so that a recycled card does not keep the previous user's
        // dot.
        if(model.getOnlineOrOffline()){
            holder.onlineOrOfflineUser.setImageResource(R.drawable.online_dot);
        }else {
            holder.onlineOrOfflineUser.setImageResource(R.drawable.offline_dot);
        }


        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                context.startActivity(new Intent(context,ChatActivity.class).
                        putExtra("Receiver_Id",model.getUserId()).putExtra("Friend_Name",model.getUserName())
                        .putExtra("Friend_Image",model.getUserImage()).putExtra("Friend_City",model.getUserCity())
                        .putExtra("Friend_Country",model.getUserCountry()).putExtra("Friend_Email",model.getUserEmail())
                        .putExtra("InterestedIn",model.getUserInterestedIn()).putExtra("Name_Of_User",MainActivity.CurrentUserName));

                // As in InboxAdapter, the ad shows once while first is set, and clearing first
                // stops both adapters from showing it again.
                if(MainActivity.mInterstitialAd.isLoaded()&MainActivity.first){
                    MainActivity.mInterstitialAd.show();
                    MainActivity.first = false;
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * The inserted range starts at the old size, so with 30 users shown and 12 added, positions 30
     * to 41 are announced and existing cards are not rebound. The parameter shadows the field, so
     * list.size() in the notify call is the size of the new page.
     */
    public void addAll(List<UsersModel> list) {
        int scrollPosition = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(scrollPosition, list.size());
    }

    /**
     * Rebuilds the shown list from allUsers with a case-insensitive substring match on the name,
     * so "an" keeps both "Anna" and "Dan"; the paged contents are dropped, so allUsers must hold
     * every loaded user for the filter to be complete.
     */
    public void filter(String text, List<UsersModel> allUsers) {
        list.clear();
        for (UsersModel model : allUsers) {
            if (model.getUserName().toLowerCase().contains(text.toLowerCase())) list.add(model);
        }
        notifyDataSetChanged();
    }

    /**
     * Expects at least one item; on an empty list, list.get(-1) throws.
     */
    public String getLastItemId() {
        return list.get(list.size() - 1).getUserId();
    }


    public class UsersViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        ImageView userImage,onlineOrOfflineUser;
        AVLoadingIndicatorView avi;
        LinearLayout parentLayout;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);

            avi = itemView.findViewById(R.id.avi_user_card);
            userImage = itemView.findViewById(R.id.user_image_card);
            userName = itemView.findViewById(R.id.user_name_card);
            onlineOrOfflineUser = itemView.findViewById(R.id.online_or_offline_in_fb_friendcard);
            parentLayout = itemView.findViewById(R.id.parent_id_user_card);

        }
    }
}
