/*
 * Checks that Fire_Base_Notification turns a push message's data into a notification on channel
 * "1". Its title is the sender's name and its text is the message. Tapping it opens ChatActivity
 * with the remaining fields as extras. The first test serves a 30 by 30 PNG from a local HTTP
 * server so that the Friend_Image address can really be downloaded for the large icon. The second
 * test sends only a name and a message and expects a notification with no large icon.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rentenia.rentenia.Activities.ChatActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public class NotificationTest extends AppTest {

    @Test
    public void pushMessageBecomesANotificationThatOpensTheChat() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is generated at a known width of 30 so that it can be recognised later in
        // the notification's large icon.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        // Binding to port 0 on the loopback address lets the system pick a free port, which
        // getAddress() reads back when the image address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bob.png", exchange -> {
            // The exact byte count is sent as the content length, so the client reads exactly the
            // PNG and then the stream closes.
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        server.start();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/bob.png";
        String[] keys = {"Receiver_Id", "Friend_Name", "Name_Of_User", "Message", "Friend_Image", "Friend_City",
                "Friend_Country", "Friend_Email", "InterestedIn"};
        String[] values = {"bob-id", "Bob", "Anna", "Hello Bob", image, "Rome", "Italy", "Bob@mail.com", "Female"};
        Bundle data = new Bundle();
        for (int i = 0; i < keys.length; i++) data.putString(keys[i], values[i]);
        // onMessageReceived is called directly with a RemoteMessage built from the bundle. The
        // server stops in finally, so the port is freed even on failure, and the picture has to be
        // fetched during this call.
        try {
            Robolectric.buildService(Fire_Base_Notification.class).create().get().onMessageReceived(new RemoteMessage(data));
        } finally {
            server.stop(0);
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("1", notification.getChannelId());
        assertEquals("Anna", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(30, notification.getLargeIcon().getBitmap().getWidth());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // getSavedIntents gives the intents wrapped by the PendingIntent, and the last one is
        // taken as the screen the tap opens.
        Intent chat = opened[opened.length - 1];
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Every data field except Message is expected to reach ChatActivity unchanged.
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].equals("Message")) assertEquals(values[i], chat.getStringExtra(keys[i]));
        }
    }

    @Test
    public void pushMessageWithoutAPictureStillNotifies() {
        Bundle data = new Bundle();
        data.putString("Name_Of_User", "Anna");
        data.putString("Message", "Hello Bob");
        Robolectric.buildService(Fire_Base_Notification.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Hello Bob", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without a Friend_Image, no large icon is set, yet the notification still appears.
        assertNull(notifications.get(0).getLargeIcon());
    }
}
