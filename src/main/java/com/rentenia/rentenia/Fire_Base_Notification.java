/*
 * Turns an incoming push message into a system notification that opens the chat with the sender.
 * The data payload supplies the same extras ChatActivity reads, and they are copied into an
 * intent. The sender's picture is fetched over HTTP for the large icon. The intent is wrapped with
 * its parent stack in a PendingIntent, and the notification is posted on channel "1", which is
 * created first on Android O and later.
 */
package com.rentenia.rentenia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rentenia.rentenia.Activities.ChatActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fire_Base_Notification extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage message)
    {

        super.onMessageReceived(message);

        Log.v("Here__"  , "Here 1");

        // Every field comes from the data map, and a missing key gives null, which flows into the
        // extras unchanged.
        String Receiver_Id = message.getData().get("Receiver_Id");
        String Friend_Name = message.getData().get("Friend_Name");
        String Name_Of_User = message.getData().get("Name_Of_User");
        String Message = message.getData().get("Message");
        String FriendImage = message.getData().get("Friend_Image");
        String FriendCity = message.getData().get("Friend_City");
        String FriendCountry = message.getData().get("Friend_Country");
        String FriendEmail = message.getData().get("Friend_Email");
        String FriendInterest = message.getData().get("InterestedIn");

        Log.v("Noti__" , "ReceiverId : " + Receiver_Id);
        Log.v("Noti__", "Friend Name : " + Friend_Name);
        Log.v("Noti__","Friend City : "  + FriendCity);
        Log.v("Noti__","Friend Country : " + FriendCountry);

        // The extra keys match those ChatActivity.onCreate reads, so a tap opens the conversation
        // with Receiver_Id.
        Intent intent = new Intent(Fire_Base_Notification.this , ChatActivity.class);
        intent.putExtra("Receiver_Id" , Receiver_Id);
        intent.putExtra("Friend_Name" , Friend_Name);
        intent.putExtra("Name_Of_User" , Name_Of_User);
        intent.putExtra("Friend_Image" , FriendImage);
        intent.putExtra("Friend_City" , FriendCity);
        intent.putExtra("Friend_Country" , FriendCountry);
        intent.putExtra("Friend_Email" , FriendEmail);
        intent.putExtra("InterestedIn" , FriendInterest);


        HttpURLConnection conn = null;
        Bitmap Thumnail = null;
        try {
            // The friend's picture is downloaded to serve as the large icon
            conn = (HttpURLConnection) new URL(FriendImage).openConnection();
            conn.setDoInput(true);
            conn.connect();
            // decodeStream returns null when the bytes are not a decodable image, which leaves the
            // notification without a large icon.
            Thumnail = BitmapFactory.decodeStream(conn.getInputStream());
        } catch (IOException e) {
            // Without the picture the notification is still shown, with no large icon
            e.printStackTrace();
        }
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);



        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds ChatActivity together with any parent activities declared for it, so back
        // navigation from the opened chat goes through that parent stack.
        stackBuilder.addNextIntentWithParentStack(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the sender of the newest message.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);


        // Channel id "1" must match the channel created below. On Android O and later that
        // channel's importance applies, and setPriority only matters on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(Fire_Base_Notification.this , "1")
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle(Name_Of_User)
                .setContentText(Message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setLargeIcon(Thumnail)
                .setContentIntent(resultPendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists has no effect, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String description = " ";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
