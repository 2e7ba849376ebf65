/*
 * Exercises the one-to-one chat screen between Bob and Anna, who are set up before each test. Anna
 * is signed in, because user leaves the last account it creates signed in. openChat builds the
 * activity from the extras a user card sends, row renders one list position through the adapter,
 * and send types into the message field and taps send. The tests cover the details panel and image
 * viewer, messages stored for both users and their row styling, the single notification record,
 * picture messages, blocking in both directions, and a destroyed screen ignoring database changes.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.rentenia.rentenia.Activities.ChatActivity;
import com.rentenia.rentenia.Activities.Image_View;
import com.rentenia.rentenia.Models.Message;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

public class ChatTest extends AppTest {

    String friend, me;
    /**
     * Kept so that the closed-chat test can drive the same activity through pause, stop and
     * destroy.
     */
    ActivityController<ChatActivity> controller;

    @Before
    public void twoUsers() {
        friend = user("Bob", "Male", "Female");
        // Anna is created second, so she is the signed-in user and me holds her uid.
        me = user("Anna", "Female", "Male");
    }

    /** The chat as a user card opens it. */
    ChatActivity openChat() {
        // These are the same extra keys that InboxTest expects the inbox card to put in its
        // intent, including Name_Of_User for the sender's name.
        Intent intent = new Intent().putExtra("Receiver_Id", friend).putExtra("Friend_Name", "Bob")
                .putExtra("Friend_Image", "https://example.invalid/Bob.png").putExtra("Friend_City", "Rome")
                .putExtra("Friend_Country", "Italy").putExtra("Friend_Email", "Bob@mail.com")
                .putExtra("InterestedIn", "Female").putExtra("Name_Of_User", "Anna");
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        // idle delivers the first database reads, such as block state and existing messages,
        // before the test looks at the screen.
        idle();
        return chat;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.List_View_Id);
        // Builds the row straight from the adapter instead of relying on the ListView's laid-out
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    static void send(ChatActivity chat, String message) {
        type(chat, R.id.Massage_here, message);
        click(chat, R.id.Send_Data);
    }

    @Test
    public void screenShowsTheFriendAndTheirDetails() throws Exception {
        ChatActivity chat = openChat();
        assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.Friend_Name_View_ID));
        View details = chat.findViewById(R.id.user_detail_layout);
        assertEquals(View.GONE, details.getVisibility());
        // The details panel toggles: one tap shows it and the next tap hides it.
        click(chat, R.id.info_user_btn);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Rome", text(chat.getWindow().getDecorView(), R.id.city_user));
        assertEquals("Italy", text(chat.getWindow().getDecorView(), R.id.country_user));
        assertEquals("Bob@mail.com", text(chat.getWindow().getDecorView(), R.id.email_user));
        assertEquals("Interested In : Female", text(chat.getWindow().getDecorView(), R.id.interested_in_user));
        click(chat, R.id.info_user_btn);
        assertEquals(View.GONE, details.getVisibility());

        // Tapping the friend's picture opens Image_View with the address in Image_Link, and
        // Image_View passes that same address to Glide.
        click(chat, R.id.friend_image_in_chat);
        Intent viewer = next(chat);
        assertEquals(Image_View.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://example.invalid/Bob.png", viewer.getStringExtra("Image_Link"));
        Image_View imageView = Robolectric.buildActivity(Image_View.class, viewer).setup().get();
        assertEquals("https://example.invalid/Bob.png", glideModel(imageView.findViewById(R.id.image_view_full)));
    }

    @Test
    public void textMessagesAreWrittenForBothAndListedMineAtTheEnd() {
        ChatActivity chat = openChat();
        // An empty message writes nothing, so no Chats node exists afterwards.
        send(chat, "");
        assertFalse(read("Chats").exists());
        send(chat, "Hello Bob");
        assertEquals("", ((EditText) chat.findViewById(R.id.Massage_here)).getText().toString());
        // One send must store exactly one message on each side, Chats/me/friend and
        // Chats/friend/me, each carrying the text, the sender's uid and the sender's name.
        for (String path : new String[]{"Chats/" + me + "/" + friend, "Chats/" + friend + "/" + me}) {
            Iterator<DataSnapshot> messages = read(path).getChildren().iterator();
            Message message = messages.next().getValue(Message.class);
            assertEquals("Hello Bob", message.getMessage());
            assertEquals(me, message.getSender_id());
            assertEquals("Anna", message.getName());
            assertFalse(messages.hasNext());
        }
        // A message written only to Anna's copy appears in her list, so the list follows
        // Chats/me/friend.
        db("Chats/" + me + "/" + friend).push().setValue(new Message("Hi Anna", friend, "Bob"));
        idle();

        // Row 0 is Anna's earlier message and row 1 is Bob's reply, in the order they were pushed.
        View mine = row(chat, 0), theirs = row(chat, 1);
        assertEquals("Hello Bob", text(mine, R.id.Message_View_Id));
        // Masking with END here, and START below, tests only those gravity bits and ignores any
        // vertical gravity on the layout.
        assertEquals(Gravity.END, ((LinearLayout) mine.findViewById(R.id.Message_Layout_Control)).getGravity() & Gravity.END);
        // Own messages have white text on a #9932CC card at the end; the friend's have black text
        // on a white card at the start.
        assertEquals(Color.parseColor("#9932CC"), ((CardView) mine.findViewById(R.id.message_row_message_bg_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((TextView) mine.findViewById(R.id.Message_View_Id)).getCurrentTextColor());
        assertEquals("Hi Anna", text(theirs, R.id.Message_View_Id));
        assertEquals(Gravity.START, ((LinearLayout) theirs.findViewById(R.id.Message_Layout_Control)).getGravity() & Gravity.START);
        assertEquals(Color.WHITE, ((CardView) theirs.findViewById(R.id.message_row_message_bg_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.BLACK, ((TextView) theirs.findViewById(R.id.Message_View_Id)).getCurrentTextColor());
    }

    @Test
    public void onlyTheFirstMessageOfAChatScreenWritesANotificationRecord() {
        ChatActivity chat = openChat();
        send(chat, "Hello Bob");
        send(chat, "Are you there?");
        // Two sends on the same open screen must leave exactly one Notifications child. It holds
        // To, From and Type under me and then friend, and Type is the first message's text.
        Iterator<DataSnapshot> records = read("Notifications").getChildren().iterator();
        DataSnapshot record = records.next().child(me).child(friend);
        assertFalse(records.hasNext());
        assertEquals(friend, record.child("To").getValue());
        assertEquals(me, record.child("From").getValue());
        assertEquals("Hello Bob", record.child("Type").getValue());
    }

    @Test
    public void aPickedPictureIsUploadedAndSentAsAnImageMessage() throws Exception {
        ChatActivity chat = openChat();
        pickPhoto(chat, R.id.thumbnail_chat_activity);
        // The message stored in the friend's copy is the uploaded picture's download URL, whose
        // encoded path lies under UserMessages/<me>/Images/.
        String address = read("Chats/" + friend + "/" + me).getChildren().iterator().next().getValue(Message.class).getMessage();
        assertTrue(address.startsWith("https://firebasestorage.googleapis.com/"));
        assertTrue(address.contains("UserMessages%2F" + me + "%2FImages%2F"));
        // For a picture, the notification Type is the word Image rather than the address.
        assertEquals("Image", read("Notifications").getChildren().iterator().next().child(me).child(friend).child("Type").getValue());

        View row = row(chat, 0);
        // Image rows show the picture view and hide the text view. Tapping the picture opens the
        // viewer with the same address.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_id_message_row).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.Message_View_Id).getVisibility());
        row.findViewById(R.id.image_id_message_row).performClick();
        Intent viewer = next(chat);
        assertEquals(Image_View.class.getName(), viewer.getComponent().getClassName());
        assertEquals(address, viewer.getStringExtra("Image_Link"));
    }

    @Test
    public void blockAndUnblock() {
        ChatActivity chat = openChat();
        Button block = chat.findViewById(R.id.block_user_btn);
        EditText field = chat.findViewById(R.id.Massage_here);
        click(chat, R.id.block_user_btn);
        // Blocking writes a flag on both sides: BlockedUsers/<friend> under Anna and
        // BlockedBy/<me> under Bob. It then changes the button label to Unblock and disables
        // typing.
        assertEquals(true, read("users/" + me + "/BlockedUsers/" + friend).getValue());
        assertEquals(true, read("users/" + friend + "/BlockedBy/" + me).getValue());
        assertEquals("Unblock", block.getText().toString());
        assertFalse(field.isEnabled());

        // A second chat screen opened afterwards reads the stored block and starts in the blocked
        // state.
        ChatActivity reopened = openChat();
        assertEquals("Unblock", ((Button) reopened.findViewById(R.id.block_user_btn)).getText().toString());
        assertFalse(reopened.findViewById(R.id.Massage_here).isEnabled());

        // After unblocking, neither BlockedUsers nor BlockedBy exists, since each held only this
        // one entry; the label and the field are restored.
        click(chat, R.id.block_user_btn);
        assertFalse(read("users/" + me + "/BlockedUsers").exists());
        assertFalse(read("users/" + friend + "/BlockedBy").exists());
        assertEquals("Block", block.getText().toString());
        assertTrue(field.isEnabled());
    }

    @Test
    public void blockedByTheFriendShowsTheBlockedLayout() {
        // Here Bob has blocked Anna before the screen opens, so the screen shows the blocked
        // layout and hides her block button.
        db("users/" + friend + "/BlockedUsers/" + me).setValue(true);
        ChatActivity chat = openChat();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.blocked_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.block_user_btn).getVisibility());
        // Removing the flag while the screen is open must switch it back, so the screen must keep
        // following the value rather than read it once.
        db("users/" + friend + "/BlockedUsers/" + me).removeValue();
        idle();
        assertEquals(View.GONE, chat.findViewById(R.id.blocked_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.block_user_btn).getVisibility());
    }

    @Test
    public void closedChatStopsFollowingTheDatabase() {
        ChatActivity chat = openChat();
        // After destroy, a new block flag and a new message must cause no toast and add no list
        // row.
        controller.pause().stop().destroy();
        db("users/" + friend + "/BlockedUsers/" + me).setValue(true);
        db("Chats/" + me + "/" + friend).push().setValue(new Message("Hi Anna", friend, "Bob"));
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.List_View_Id)).getAdapter().getCount());
    }
}
