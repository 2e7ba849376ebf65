/*
 * Checks the main screen against the database. The users record's Online flag follows the
 * activity's start and stop. The inbox shows one card per chat with an online dot, and a card
 * opens ChatActivity with the friend's details. Each user created with AppTest.user is left signed
 * in, and chats are written directly under Chats/<anna>/<friend>.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenia.rentenia.Activities.ChatActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Fragments.AllChatsFragment;
import com.rentenia.rentenia.Models.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

public class InboxTest extends AppTest {

    @Test
    public void mainScreenKeepsTheUsersOnlineFlag() {
        String anna = user("Anna", "Female", "Male");
        // The flag is first set to false, so reading true after setup shows that the main screen's
        // start wrote it.
        db("users/" + anna + "/Online").setValue(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(true, read("users/" + anna + "/Online").getValue());
        main.pause().stop();
        assertEquals(false, read("users/" + anna + "/Online").getValue());
    }

    @Test
    public void inboxHasACardPerChatWithItsOnlineDotAndOpensTheChat() {
        String bob = user("Bob", "Male", "Female");
        // Starting and stopping a main screen while Bob is signed in sets his flag to false, while
        // Cara keeps the true that user wrote. The dots should then show Bob offline and Cara
        // online.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        String cara = user("Cara", "Female", "Male");
        String anna = user("Anna", "Female", "Both");
        String dina = user("Dina", "Female", "Both");
        // Dina was created last and is signed in, so Anna is signed in again before her chats are
        // written.
        signInAs("Anna");
        for (String friend : new String[]{bob, cara}) {
            db("Chats/" + anna + "/" + friend).push().setValue(new Message("Hi", anna, "Anna"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView inbox = main.findViewById(R.id.inbox_recycler);
        Map<String, Integer> dots = new HashMap<>();
        // Cards are collected into a map keyed by name, so the check does not depend on card
        // order. Dina has no chat yet, so she must not appear.
        for (int i = 0; i < inbox.getAdapter().getItemCount(); i++) {
            View card = MainScreenTest.card(inbox, i);
            dots.put(((TextView) card.findViewById(R.id.inbox_user_name)).getText().toString(),
                    shadowOf(((ImageView) card.findViewById(R.id.online_offline_dot_in_inbox_card)).getDrawable()).getCreatedFromResId());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Bob", R.drawable.offline_dot);
        expected.put("Cara", R.drawable.online_dot);
        assertEquals(expected, dots);

        // A chat arriving while the screen is open adds a third card.
        db("Chats/" + anna + "/" + dina).push().setValue(new Message("Hello", dina, "Dina"));
        idle();
        assertEquals(3, inbox.getAdapter().getItemCount());
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // instantiateItem returns the fragment the pager already holds for position 1, so the load
        // is called on the inbox that is on screen.
        AllChatsFragment chats = (AllChatsFragment) pager.getAdapter().instantiateItem(pager, 1);
        // Loading twice more must not duplicate cards; the count must stay at three.
        chats.getInboxContent();
        chats.getInboxContent();
        idle();
        assertEquals(3, inbox.getAdapter().getItemCount());

        // The card's touch area starts ChatActivity with that friend's stored values as extras and
        // Anna's own name as Name_Of_User.
        MainScreenTest.card(inbox, 0).findViewById(R.id.card_for_touch).performClick();
        Intent chat = next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String friend = chat.getStringExtra("Receiver_Id");
        assertEquals(read("users/" + friend + "/Name").getValue(), chat.getStringExtra("Friend_Name"));
        assertEquals(read("users/" + friend + "/Image").getValue(), chat.getStringExtra("Friend_Image"));
        assertEquals("Rome", chat.getStringExtra("Friend_City"));
        assertEquals("Italy", chat.getStringExtra("Friend_Country"));
        assertEquals(read("users/" + friend + "/Email").getValue(), chat.getStringExtra("Friend_Email"));
        assertEquals(read("users/" + friend + "/Interested_In").getValue(), chat.getStringExtra("InterestedIn"));
        assertEquals("Anna", chat.getStringExtra("Name_Of_User"));
    }
}
