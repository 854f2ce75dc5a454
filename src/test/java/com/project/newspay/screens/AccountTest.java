/*
 * Robolectric tests of HomeActivity: its three tabs, the account tab's name, animated coin count
 * and update time, the ad that credits a coin in Firestore, and the pay tab's history button. Each
 * test starts from seeded users in which the signed-in apikey belongs to user1, with the name also
 * stored in prefs.
 */
package com.project.newspay.screens;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.project.newspay.AppTest;
import com.project.newspay.R;
import com.project.newspay.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home tabs, the account tab, the account tab's ad and its coin, coin history. */
public class AccountTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // user1 matches the signed-in key and has a coin total and a time; user2 has neither,
        // which the second half of the account-tab test relies on.
        seed("{users:{user1:{apikey:'key1',name:'Asha Rao',totalcoins:42,time:'Mon Dec 14 09:30:00 UTC 2026'},"
                + "user2:{apikey:'key2',name:'Ben'}}}");
        signedIn("key1");
        pref().edit().putString("name", "Asha Rao").commit();
    }

    String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAccountPayAndStoriesTabsInOrder() {
        TabLayout tabs = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Account", tabs.getTabAt(0).getText());
        assertEquals("Pay", tabs.getTabAt(1).getText());
        assertEquals("Stories", tabs.getTabAt(2).getText());
    }

    @Test
    public void accountTabShowsNameCoinsCountedUpAndTheirTime() {
        // frames follow the clock, so the count-up can be seen half way
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With choreographer frames paused, 45 idles of 16 ms advance the clock 720 ms, enough for
        // the count to start moving but not to reach 42.
        for (int frame = 0; frame < 45; frame++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        int countingUp = Integer.parseInt(text(home, R.id.fa_totalcoins));
        assertTrue("was " + countingUp, countingUp > 0 && countingUp < 42);
        ShadowChoreographer.setPaused(false);
        // Unpausing and idling lets the count-up finish at the stored total.
        idle();
        assertEquals("42", text(home, R.id.fa_totalcoins));
        assertEquals("Asha Rao", text(home, R.id.fa_name));
        assertEquals("TOTAL COINS", text(home, R.id.fa_totalcoinstext));
        ((TextView) home.findViewById(R.id.fa_totalcoinstext)).setText(null);
        // Setting null text reads back as the empty string.
        assertEquals("", text(home, R.id.fa_totalcoinstext));
        assertTrue(text(home, R.id.fa_time).startsWith("As of "));
        assertEquals(View.GONE, home.findViewById(R.id.fa_loading_spinner).getVisibility());

        signedIn("key2");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // user2 has no time field, so the time line shows this text instead.
        assertEquals("No Updates found", text(home, R.id.fa_time));

        // no single user has the stored apikey: the user is logged out
        signedIn("key3");
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(pref().getString("apikey", null));
    }

    @Test
    public void shownAdCreditsOneCoin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        LinearLayout banner = home.findViewById(R.id.banner_container);
        // Once loading finishes, one native ad view fills the banner.
        assertEquals(1, banner.getChildCount());
        assertEquals("Stand-in ad", ((TextView) banner.findViewById(R.id.native_ad_title)).getText().toString());

        DocumentSnapshot user = documents("users").get(0);
        // The shown ad adds one coin to user1's 42, stored as a long, and stamps the user's time.
        assertEquals(43L, user.get("totalcoins"));
        assertTrue(user.get("time") instanceof Date);
        DocumentSnapshot count = documents("counts").get(0);
        // Each credit also writes a counts record for user1 with status 0, sharing the user's new
        // time.
        assertEquals("user1", count.get("userid"));
        assertEquals(1, count.get("count"));
        assertEquals(0, count.get("status"));
        assertEquals(user.get("time"), count.get("time"));

        // two credits saved at once both count
        Global.storeScrollCount(1, pref(), db, app);
        Global.storeScrollCount(1, pref(), db, app);
        idle();
        // 43 plus two credits of one gives 45, so the second store does not overwrite the first.
        assertEquals(45L, documents("users").get(0).get("totalcoins"));
    }

    @Test
    public void payTabOpensTheCoinHistory() {
        // Pager index 1 is the Pay tab, per the tab order asserted in the first test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        home.findViewById(R.id.pay_history).performClick();
        assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
