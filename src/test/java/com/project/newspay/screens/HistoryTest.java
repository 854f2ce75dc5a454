/*
 * Robolectric tests of HistoryActivity, which shows the signed-in user's counts from seeded
 * Firestore in an ExpandableListView. Each group and child item is a string of label, total and
 * income joined by underscores, and the group row shows these as the label, "Total" and "Income"
 * texts.
 */
package com.project.newspay.screens;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.project.newspay.AppTest;
import com.project.newspay.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Coin history: "counts" grouped by month, then by week of month, each with its total and its status-1 income. */
public class HistoryTest extends AppTest {

    @Before
    public void setUp() {
        signedIn("key1");
    }

    HistoryActivity history() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Idling lets the counts query answer before the views are read.
        idle();
        return history;
    }

    @Test
    public void countsAreGroupedByMonthThenByWeekOfThatMonthOnly() throws Exception {
        // c6 is user2's, so its 99 appears in no total.
        seed("{users:{user1:{apikey:'key1'},user2:{apikey:'key2'}},counts:{"
                + "c1:{userid:'user1',count:5,status:1,time:'Tue Nov 03 12:00:00 UTC 2026'},"
                + "c2:{userid:'user1',count:10,status:1,time:'Tue Nov 10 12:00:00 UTC 2026'},"
                + "c3:{userid:'user1',count:7,status:0,time:'Wed Nov 11 12:00:00 UTC 2026'},"
                + "c4:{userid:'user1',count:8,status:1,time:'Tue Dec 08 12:00:00 UTC 2026'},"
                + "c5:{userid:'user1',count:12,status:0,time:'Mon Dec 14 12:00:00 UTC 2026'},"
                + "c6:{userid:'user2',count:99,status:1,time:'Mon Dec 14 12:00:00 UTC 2026'}}}");
        ExpandableListView list = history().findViewById(R.id.lvExp);
        ExpandableListAdapter months = list.getExpandableListAdapter();
        assertEquals(2, months.getGroupCount());
        // The first month sums 5, 10 and 7 to 22; only c1 and c2 have status 1, giving an income
        // of 15.
        assertEquals("November 2026_22_15", months.getGroup(0));
        assertEquals(" Week 1_5_5", months.getChild(0, 0));
        // c2 and c3 fall in the same week: the total is 10 + 7 = 17, and the income is 10, from c2
        // alone.
        assertEquals(" Week 2_17_10", months.getChild(0, 1));
        assertEquals("December 2026_20_8", months.getGroup(1));
        // Weeks are numbered within their month and only weeks with records appear, so the second
        // month's list starts at week 2.
        assertEquals(" Week 2_8_8", months.getChild(1, 0));
        // c5 has status 0, so this week's income is 0.
        assertEquals(" Week 3_12_0", months.getChild(1, 1));

        View row = months.getGroupView(0, false, null, list);
        assertEquals("November 2026", ((TextView) row.findViewById(R.id.history_label)).getText().toString());
        assertEquals("Total 22", ((TextView) row.findViewById(R.id.history_total)).getText().toString());
        assertEquals("Income 15", ((TextView) row.findViewById(R.id.history_income)).getText().toString());
    }

    @Test
    public void noRecordsShowsTheErrorText() throws Exception {
        seed("{users:{user1:{apikey:'key1'}}}");
        HistoryActivity history = history();
        assertEquals(View.VISIBLE, history.findViewById(R.id.actvhistory_error).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.lvExp).getVisibility());
    }
}
