/*
 * Drives MainActivity under Robolectric to check its main screen. The bottom navigation and the
 * view pager must stay in step. The users list must show only people who match the viewer's
 * interest, and it must load further pages while scrolling. Tapping a card must start ChatActivity
 * with the friend's details, search must filter names, and a destroyed activity must stop reacting
 * to database writes. The helpers openMain, card and names read the list through its adapter, and
 * ProfileTest reuses openMain to reach the same screen.
 */
package com.rentenia.rentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenia.rentenia.Activities.ChatActivity;
import com.rentenia.rentenia.Activities.MainActivity;
import com.rentenia.rentenia.Fragments.LiveFragment;
import com.rentenia.rentenia.Models.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MainScreenTest extends AppTest {

    /**
     * setup() takes the activity through create, start, resume and visible. idle() is then called
     * before returning, so callers can read views straight away.
     */
    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** A card of the list as its adapter makes it for a position. */
    static View card(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Creating and binding a holder by hand works for any position, including ones the
        // RecyclerView has not laid out. The returned view is new on each call and is not attached
        // to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Collects the name text of every item the adapter currently holds, in adapter order. The
     * result therefore reflects the adapter's data rather than what is visible on screen.
     */
    static List<String> names(MainActivity main) {
        RecyclerView recycler = main.findViewById(R.id.users_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(((TextView) card(recycler, i).findViewById(R.id.user_name_card)).getText().toString());
        }
        return names;
    }

    @Test
    public void navigationAndPagerFollowEachOther() {
        user("Anna", "Female", "Male");
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // Each menu item is paired with the page it should show: chats is page 1, me is page 3 and
        // all users is page 0. Page 2 has no menu item and is checked on its own below.
        int[] items = {R.id.chats_menu_main, R.id.me_menu_main, R.id.all_users_menu_main};
        int[] pages = {1, 3, 0};
        for (int i = 0; i < items.length; i++) {
            MainActivity.navigation.setSelectedItemId(items[i]);
            idle();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        // This loop checks the reverse direction: moving the pager must select the matching menu
        // item.
        for (int i = 0; i < items.length; i++) {
            pager.setCurrentItem(pages[i]);
            idle();
            assertEquals(items[i], MainActivity.navigation.getSelectedItemId());
        }
        pager.setCurrentItem(2);
        idle();
        // instantiateItem is used to get hold of the fragment behind page 2 so that its view can
        // be inspected.
        LiveFragment live = (LiveFragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals("Live", ((TextView) live.getView()).getText().toString());
        assertEquals(View.VISIBLE, live.getView().getVisibility());
    }

    @Test
    public void usersShownMatchTheInterestAndNeverTheUserThemself() {
        String bob = user("Bob", "Male", "Female");
        user("Cara", "Female", "Male");
        user("Dina", "Female", "Both");
        String[] viewers = {"Cara", "Bob", "Dina"};
        // A viewer sees users whose gender matches the viewer's interest, with Both matching
        // either gender, and never themself. Cara (interested in Male) sees only Bob. Bob
        // (interested in Female) sees Cara and Dina. Dina (Both) sees Bob and Cara, even though
        // Cara is not interested in a Female.
        String[][] expected = {{"Bob"}, {"Cara", "Dina"}, {"Bob", "Cara"}};
        for (int i = 0; i < viewers.length; i++) {
            signInAs(viewers[i]);
            List<String> names = names(openMain());
            // Sorting makes the comparison independent of the order in which the adapter lists
            // users.
            names.sort(null);
            assertEquals(Arrays.asList(expected[i]), names);
            assertEquals(viewers[i], MainActivity.CurrentUserName);
        }
        // Dina was the last to sign in, so her list holds Bob and Cara. Marking Bob offline should
        // give his card the offline dot and Cara's card the online dot.
        db("users/" + bob + "/Online").setValue(false);
        RecyclerView recycler = openMain().findViewById(R.id.users_recycler);
        for (int i = 0; i < 2; i++) {
            View card = card(recycler, i);
            boolean online = !((TextView) card.findViewById(R.id.user_name_card)).getText().toString().equals("Bob");
            // getCreatedFromResId reports which drawable resource the ImageView's image came from.
            assertEquals(online ? R.drawable.online_dot : R.drawable.offline_dot,
                    shadowOf(((ImageView) card.findViewById(R.id.online_or_offline_in_fb_friendcard)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void scrollingLoadsTheNextUsersByKeyWithNoneTwice() {
        // Every one of the 35 users is interested in Both, and so is the viewer, so all of them
        // match and the full list should reach 35 names.
        for (int i = 0; i < 35; i++) user("User" + i, i % 2 == 0 ? "Male" : "Female", "Both");
        user("Viewer", "Male", "Both");
        MainActivity main = openMain();
        ((RecyclerView) main.findViewById(R.id.users_recycler)).scrollBy(0, 100000);
        idle();
        List<String> names = names(main);
        // Scrolling far past the end should have fetched every page. A list size equal to its set
        // size proves that overlapping pages added no user twice.
        assertEquals(35, names.size());
        assertEquals(35, new HashSet<>(names).size());
        RecyclerView recycler = main.findViewById(R.id.users_recycler);
        // A short scroll back and forth once everything is loaded must leave the view avi_main
        // gone.
        recycler.scrollBy(0, -500);
        recycler.scrollBy(0, 500);
        assertEquals(View.GONE, main.findViewById(R.id.avi_main).getVisibility());
    }

    @Test
    public void closedMainScreenStopsFollowingTheDatabase() {
        String anna = user("Anna", "Female", "Both");
        // A controller is used instead of openMain so the activity can be driven through pause,
        // stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // These views are captured before destroy so their adapters and text can still be
        // inspected afterwards.
        RecyclerView users = main.findViewById(R.id.users_recycler), inbox = main.findViewById(R.id.inbox_recycler);
        TextView name = main.findViewById(R.id.user_name_in_me);
        controller.pause().stop().destroy();
        // Each write after destroy, a new matching user, a renamed Anna and an incoming chat
        // message, would reach one of the captured views if its listener were still registered.
        String bob = user("Bob", "Male", "Both");
        db("users/" + anna + "/Name").setValue("Anne");
        db("Chats/" + anna + "/" + bob).push().setValue(new Message("Hi", bob, "Bob"));
        idle();
        assertEquals(0, users.getAdapter().getItemCount());
        assertEquals("Anna", name.getText().toString());
        assertEquals(0, inbox.getAdapter().getItemCount());
    }

    @Test
    public void tappingACardOpensTheChatWithThatUsersDetails() {
        String bob = user("Bob", "Male", "Female");
        user("Cara", "Female", "Male");
        MainActivity main = openMain();
        // Cara is interested in Male, so Bob is the only card and sits at position 0.
        card((RecyclerView) main.findViewById(R.id.users_recycler), 0).findViewById(R.id.parent_id_user_card).performClick();
        Intent chat = next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("Receiver_Id"));
        assertEquals("Bob", chat.getStringExtra("Friend_Name"));
        // These values are expected to match the profile that user() wrote for Bob. Every field of
        // the friend, plus the viewer's name, travels to ChatActivity as an extra.
        assertEquals("https://example.invalid/Bob.png", chat.getStringExtra("Friend_Image"));
        assertEquals("Rome", chat.getStringExtra("Friend_City"));
        assertEquals("Italy", chat.getStringExtra("Friend_Country"));
        assertEquals("Bob@mail.com", chat.getStringExtra("Friend_Email"));
        assertEquals("Female", chat.getStringExtra("InterestedIn"));
        assertEquals("Cara", chat.getStringExtra("Name_Of_User"));
        assertTrue(MainActivity.first);
    }

    @Test
    public void searchShowsMatchingNamesAndTheBarHidesAgain() {
        user("Bob", "Male", "Both");
        user("Barbara", "Female", "Both");
        user("Carl", "Male", "Both");
        user("Dina", "Female", "Both");
        MainActivity main = openMain();
        View bar = main.findViewById(R.id.searchLayout);
        MainActivity.searchIcon.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Matching ignores case and looks at any part of the name: "AR" finds Barbara and Carl,
        // but not Bob or Dina.
        type(main, R.id.searchEdit, "AR");
        List<String> found = names(main);
        found.sort(null);
        assertEquals(Arrays.asList("Barbara", "Carl"), found);
        click(main, R.id.crossIconSearch);
        // The first cross tap only clears the text, restoring the three users other than the
        // viewer Dina, and the bar stays open. The second tap hides the bar.
        assertEquals(3, names(main).size());
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(main, R.id.crossIconSearch);
        assertEquals(View.GONE, bar.getVisibility());
        MainActivity.searchIcon.performClick();
        type(main, R.id.searchEdit, "bob");
        assertEquals(Arrays.asList("Bob"), names(main));
        // Tapping the search icon while the bar is open closes it and also brings back the full
        // list.
        MainActivity.searchIcon.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, names(main).size());
    }
}
