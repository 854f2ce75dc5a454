/*
 * Robolectric tests of DashboardActivity's three feeds, each opened by a lock-screen button that
 * puts a fragment holding a RecyclerView in the container. Each test seeds Firestore, opens a feed
 * with open, then checks item counts, clicks row views and pulls to refresh; add inserts further
 * documents between pulls. open sets the dashboard field and pull reads it, so pull only works
 * after open.
 */
package com.project.newspay.screens;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.newspay.AppTest;
import com.project.newspay.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen's feeds: bookmarks, following, videos, with their ad cards. */
public class FeedsTest extends AppTest {
    DashboardActivity dashboard;

    @Before
    public void setUp() {
        signedIn("key1");
    }

    /**
     * Idling after the click lets the fragment's Firestore query answer before the list is read.
     */
    RecyclerView open(int button, int list) {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(button).performClick();
        idle();
        return dashboard.findViewById(list);
    }

    /**
     * Only laid-out rows have a view holder; for an off-screen position this throws.
     */
    View row(RecyclerView list, int position, int view) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    /** What a pull on the list does: the layout's refresh listener runs. */
    void pull(int swipeLayout) throws Exception {
        // The listener sits in a private field, so reflection reads it and calls onRefresh
        // directly, with no touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(swipeLayout))).onRefresh();
        idle();
    }

    void add(String collection, String... fields) {
        Map<String, Object> document = new HashMap<>();
        // Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            document.put(fields[i], fields[i + 1]);
        }
        db.collection(collection).add(document);
    }

    @Test
    public void bookmarksShowWithAdCardsAndLeaveOnUnbookmarkOrRefresh() throws Exception {
        StringBuilder bookmarks = new StringBuilder();
        // Builds seven user1 bookmarks, b1 to b7, as lenient JSON, each with an empty description
        // and an empty image except the seventh, whose image is null.
        for (int n = 1; n <= 7; n++) {
            bookmarks.append(n == 1 ? "" : ",").append("b").append(n).append(":{title:'Story ").append(n)
                    .append("',description:'',site:'dailynews.localhost',url:'http://localhost/news/").append(n)
                    .append("',urlimage:").append(n == 7 ? "null" : "''").append(",userid:'user1',articleid:'n").append(n).append("'}");
        }
        // bookmark 7's story has no image
        seed("{users:{user1:{apikey:'key1'}},bookmark:{" + bookmarks + "}}");
        RecyclerView list = open(R.id.dash_bookmarks, R.id.fragbook_rv);
        // Seven bookmarks plus one ad card give eight items.
        assertEquals(8, list.getAdapter().getItemCount());
        // Position 5 holds the ad card, so its view type differs from a story row's.
        assertNotEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(5));

        row(list, 0, R.id.rnfc_bookmark).performClick();
        idle();
        // Unbookmarking the first row deletes its document and drops the row, leaving six
        // bookmarks plus the ad card.
        assertEquals(6, documents("bookmark").size());
        assertEquals(7, list.getAdapter().getItemCount());

        add("bookmark", "title", "Story 8", "description", "", "site", "dailynews.localhost", "url", "http://localhost/news/8",
                "urlimage", "", "userid", "user1", "articleid", "n8");
        // The refresh queries again, so the added eighth bookmark appears.
        pull(R.id.fragbook_swipe_refresh_layout);
        list = dashboard.findViewById(R.id.fragbook_rv);
        assertEquals(8, list.getAdapter().getItemCount());

        // Reseeding with no bookmark collection empties the feed, and the refresh then shows the
        // error view.
        seed("{users:{user1:{apikey:'key1'}}}");
        pull(R.id.fragbook_swipe_refresh_layout);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.fragbook_error).getVisibility());
    }

    @Test
    public void followedChannelsOpenByTheirSourceAndLeaveOnUnfollow() throws Exception {
        seed("{users:{user1:{apikey:'key1'},user2:{apikey:'key2'}},followchannels:{f1:{channel:'dailynews.localhost',userid:'user1'},"
                + "f2:{channel:'sportsdesk.localhost',userid:'user1'},f3:{channel:'dailynews.localhost',userid:'user2'}}}");
        // The stored site has a scheme and trailing slash while the followed channel is a bare
        // host, yet the click below must still resolve it to source1.
        pref().edit().putString("sources", "[{\"site\":\"http://dailynews.localhost/\",\"id\":\"source1\"}]").commit();
        RecyclerView list = open(R.id.dash_following, R.id.fragfollowing_rv);
        // Only user1's two follows, f1 and f2, are listed; f3 belongs to user2.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent channel = nextStarted();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("source1", channel.getStringExtra("channelid"));

        row(list, 0, R.id.following_unfollow).performClick();
        idle();
        // Unfollowing removes the row at once, leaving one of user1's follows and user2's follow
        // in Firestore.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, documents("followchannels").size());

        pref().edit().remove("sources").commit();
        pull(R.id.fragfoll_swipe_refresh_layout);
        // With no sources pref, the remaining follow's channel can't be resolved, so a dialog
        // shows instead of ChannelActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Unable to find source", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        seed("{users:{user1:{apikey:'key1'}}}");
        pull(R.id.fragfoll_swipe_refresh_layout);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.fragfollowing_error).getVisibility());
    }

    @Test
    public void feedsLeftBeforeTheirAnswersArriveStayQuiet() throws Exception {
        // With no users, no user has key1, the case that sends the app to sign-in; once the
        // activity is destroyed, that start must not happen.
        seed("{users:{}}");
        for (int button : new int[]{R.id.dash_bookmarks, R.id.dash_following}) {
            ActivityController<DashboardActivity> left = Robolectric.buildActivity(DashboardActivity.class).setup();
            left.get().findViewById(button).performClick();
            // Runs the fragment transaction now, so the feed is attached before the activity is
            // torn down.
            left.get().getSupportFragmentManager().executePendingTransactions();
            left.pause().stop().destroy();
            idle();
            assertNull(nextStarted());
        }
    }

    @Test
    public void videosPlayCreditAShownAdAndRefreshToTheCurrentList() throws Exception {
        StringBuilder videos = new StringBuilder();
        for (int n = 1; n <= 6; n++) {
            // Video 6 gets no description field: only its closing quote is appended.
            videos.append(n == 1 ? "" : ",").append("v").append(n).append(":{title:'Video ").append(n)
                    .append(n == 6 ? "'" : "',description:''").append(",thumbnail:'',source:'http://localhost/videos/").append(n)
                    .append("',region:'India',category:'Sports'}");
        }
        seed("{users:{user1:{apikey:'key1'}},videos:{" + videos + "}}");
        RecyclerView list = open(R.id.dash_videos, R.id.fragvideo_rv);
        // Six videos plus one ad card give seven items.
        assertEquals(7, list.getAdapter().getItemCount());
        assertNotEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(5));

        row(list, 0, R.id.video_play_button).performClick();
        Intent page = nextStarted();
        assertEquals(UrlWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/videos/1", page.getStringExtra("url"));

        // the ad card at 5 is shown: its coin is stored off the main thread
        list.scrollToPosition(5);
        // Polls up to 100 times, idling the main looper and sleeping 20 ms of real time each
        // round, until the background write lands.
        for (int wait = 0; wait < 100 && documents("counts").isEmpty(); wait++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, documents("counts").get(0).get("count"));
        // user1 starts with no totalcoins, so one credit yields 1.
        assertEquals(1L, documents("users").get(0).get("totalcoins"));

        add("videos", "title", "Video 7", "description", "", "thumbnail", "", "source", "http://localhost/videos/7",
                "region", "India", "category", "Sports");
        pull(R.id.fragvideo_swipe_refresh_layout);
        assertEquals(8, list.getAdapter().getItemCount());
    }
}
