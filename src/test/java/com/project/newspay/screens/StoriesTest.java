/*
 * Runs the stories list of HomeActivity and ChannelActivity against an in-memory Firestore seeded
 * in setUp with fifteen stories, then reads the fragment's newsList, where null entries are ad
 * slots. setUp seeds the data, signs in and stores the region list before each test. storiesTab
 * builds HomeActivity and moves to the stories page, and pick runs a picker activity and hands its
 * result back by hand. The tests cover paging with ad slots, filtering by the stored category and
 * region, the story card's actions and a channel screen that filters by source.
 */
package com.project.newspay.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.project.newspay.AppTest;
import com.project.newspay.R;
import com.project.newspay.adapter.NewsFeedRvAdapter;
import com.project.newspay.models.NewsFeed;
import com.project.newspay.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stories tab and its pickers, story card, channel, the list's scroll log. */
public class StoriesTest extends AppTest {

    /**
     * Each entry is keyed n<n>, the articleid the tests read back, and ends in a comma; its url
     * ends in n and its site is source plus ".localhost", so story 13 gives url .../news/13 and
     * channel source2.localhost.
     */
    static String story(int n, String category, String region, String source) {
        return "n" + n + ":{title:'Story " + n + "',description:'About " + n + "',urlimage:'',url:'http://localhost/news/" + n
                + "',site:'" + source + ".localhost',category:'" + category + "',region:'" + region + "',source:'" + source + "'},";
    }

    @Before
    public void setUp() throws Exception {
        StringBuilder news = new StringBuilder();
        for (int n = 1; n <= 12; n++) {
            news.append(story(n, "Business", "India", "source1"));
        }
        // n1 to n12 are Business/India from source1, and each other category and region pair gets
        // one story: n13 Sports/India, n14 Business/USA, n15 Sports/USA, with n13 and n15 from
        // source2.
        news.append(story(13, "Sports", "India", "source2")).append(story(14, "Business", "USA", "source1"))
                .append(story(15, "Sports", "USA", "source2"));
        // Drops the trailing comma of the last entry so the news object parses.
        news.setLength(news.length() - 1);
        seed("{users:{user1:{apikey:'key1'}},news:{" + news + "}}");
        signedIn("key1");
        // The region picker lists these in this order, so its row 1 is USA.
        pref().edit().putString("regions", "[\"India\",\"USA\"]").commit();
        // Reset because this static value would otherwise carry over from an earlier test in the
        // same run.
        Global.channelSelected = null;
    }

    HomeActivity storiesTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        return home;
    }

    static String ids(List<NewsFeed> stories) {
        StringBuilder ids = new StringBuilder();
        for (NewsFeed story : stories) {
            // A null entry is an ad slot and prints as "ad"; a story prints its articleid, the
            // seeded document key.
            ids.append(ids.length() == 0 ? "" : ",").append(story == null ? "ad" : story.articleid);
        }
        return ids.toString();
    }

    @Test
    public void chosenCategoryAndRegionShowTenStoriesAtATimeWithAnAdCardEveryFive() {
        pref().edit().putString("catselected", "Business").putString("currentregion", "India").commit();
        HomeActivity home = storiesTab();
        // Ten stories fill the first page with an ad slot after every fifth, giving eleven
        // entries.
        assertEquals("n1,n2,n3,n4,n5,ad,n6,n7,n8,n9,n10", ids(home.dashboardFragment.newsList));
        RecyclerView rv = home.findViewById(R.id.fragdash_rv);
        assertNotEquals(rv.getAdapter().getItemViewType(0), rv.getAdapter().getItemViewType(5));

        // System.out is swapped for a buffer to catch the list's log line, and finally restores it
        // even if scrolling throws, so later tests print normally.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try {
            rv.scrollBy(0, 100);
        } finally {
            System.setOut(console);
        }
        assertTrue(log.toString().contains("No Horizontal Scrolled"));

        // Reaching position 10, the last entry, loads the next page: only n11 and n12 remain,
        // again after an ad slot.
        rv.scrollToPosition(10);
        idle();
        assertEquals("n1,n2,n3,n4,n5,ad,n6,n7,n8,n9,n10,ad,n11,n12", ids(home.dashboardFragment.newsList));

        // With the region removed, getData rebuilds the list from the first page instead of
        // appending to it.
        pref().edit().remove("currentregion").commit();
        home.dashboardFragment.getData();
        idle();
        assertEquals("n1,n2,n3,n4,n5,ad,n6,n7,n8,n9,n10", ids(home.dashboardFragment.newsList));
    }

    /**
     * Checks that the button started the picker for a result with requestCode, clicks the picker's
     * list row, then hands the picker's result to home itself, since Robolectric does not deliver
     * it.
     */
    Intent pick(HomeActivity home, int button, Class<? extends Activity> picker, int requestCode, int row) {
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Activity pickerActivity = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView list = pickerActivity.findViewById(R.id.lstView);
        // performItemClick needs the row's view, which getView creates here.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(home).receiveResult(started.intent, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        idle();
        return shadowOf(pickerActivity).getResultIntent();
    }

    @Test
    public void pickingARegionOrACategoryStoresItAndReloadsTheTab() {
        HomeActivity home = storiesTab();
        assertEquals("n1,n2,n3,n4,n5,ad,n6,n7,n8,n9,n10", ids(home.dashboardFragment.newsList));

        assertEquals("USA", pick(home, R.id.fragdash_region, RegionActivity.class, Global.CAPTURE_REGION_CODE, 1).getStringExtra("currentregion"));
        assertEquals("USA", pref().getString("currentregion", null));
        // With no category stored, both USA stories show, whatever their category.
        assertEquals("n14,n15", ids(home.dashboardFragment.newsList));

        assertEquals("Sports", pick(home, R.id.fragdash_category, CategoriesActivity.class, Global.CAPTURE_CATEGORY_CODE, 4).getStringExtra("name"));
        assertEquals("Sports", pref().getString("catselected", null));
        // Sports and USA together match only n15.
        assertEquals("n15", ids(home.dashboardFragment.newsList));
    }

    @Test
    public void storyCardOpensSharesBookmarksAndFollows() {
        // Sports/India matches only n13, so card 0 is story 13.
        pref().edit().putString("catselected", "Sports").putString("currentregion", "India").commit();
        HomeActivity home = storiesTab();
        NewsFeed story = home.dashboardFragment.newsList.get(0);
        RecyclerView rv = home.findViewById(R.id.fragdash_rv);
        View card = rv.findViewHolderForAdapterPosition(0).itemView;

        card.performClick();
        Intent page = nextStarted();
        assertEquals(UrlWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/news/13", page.getStringExtra("url"));
        card.findViewById(R.id.rnfc_share).performClick();
        // Share starts a chooser, and the intent inside it carries the url as its text.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost/news/13", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Bookmark toggles: the first click adds a bookmark document for n13 and keeps its id in
        // story.bookmarked, the second deletes it and clears the field, the third adds one again.
        card.findViewById(R.id.rnfc_bookmark).performClick();
        idle();
        assertEquals("n13", documents("bookmark").get(0).get("articleid"));
        assertEquals(documents("bookmark").get(0).getId(), story.bookmarked);
        card.findViewById(R.id.rnfc_bookmark).performClick();
        idle();
        assertEquals(0, documents("bookmark").size());
        assertNull(story.bookmarked);
        card.findViewById(R.id.rnfc_bookmark).performClick();
        idle();
        assertEquals(1, documents("bookmark").size());

        NewsFeedRvAdapter adapter = (NewsFeedRvAdapter) rv.getAdapter();
        // followChannel toggles the same way, keyed by the story's site.
        adapter.followChannel(story, 0);
        idle();
        assertEquals("source2.localhost", documents("followchannels").get(0).get("channel"));
        assertEquals(documents("followchannels").get(0).getId(), story.following);
        adapter.followChannel(story, 0);
        idle();
        assertEquals(0, documents("followchannels").size());
        assertNull(story.following);
    }

    @Test
    public void channelShowsOnlyItsSourcesStories() {
        pref().edit().putString("catselected", "Business").putString("currentregion", "India").commit();
        // source2 owns n13 and n15, so the channel shows both despite the stored Business/India
        // choice.
        Intent intent = new Intent(app, ChannelActivity.class).putExtra("channelid", "source2");
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        ChannelActivity channel = controller.get();
        idle();
        DashboardFragment stories = (DashboardFragment) channel.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("n13,n15", ids(stories.newsList));
        // no picker whose choice the channel screen would drop
        assertFalse(channel.findViewById(R.id.fragdash_category).isShown());
        assertFalse(channel.findViewById(R.id.fragdash_region).isShown());

        // After the channel screen is paused and stopped, a fresh stories tab goes back to the
        // stored Business/India filter rather than source2's stories.
        controller.pause().stop();
        assertEquals("n1,n2,n3,n4,n5,ad,n6,n7,n8,n9,n10", ids(storiesTab().dashboardFragment.newsList));
    }
}
