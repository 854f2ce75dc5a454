/*
 * Robolectric tests of the lock-screen flow: HomeActivity's toggle asking for READ_PHONE_STATE and
 * starting or stopping LockScreenService, the service's screen-off receiver, DashboardActivity's
 * buttons and panel, and HomeActivitywithNoHistory closing on unlock. The drag helper feeds raw
 * touch events to the dashboard's window and steps the panel's scroller frame by frame, so the
 * panel test depends on its timing and move sizes.
 */
package com.project.newspay.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.project.newspay.AppTest;
import com.project.newspay.R;
import com.project.newspay.utils.DraggingPanel;
import com.project.newspay.utils.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock-screen toggle, lock screen with its panel, and home opened from it. */
public class LockScreenTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        seed("{users:{user1:{apikey:'key1'}}}");
        signedIn("key1");
    }

    String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void toggleAsksForPhoneStateThenRunsOrStopsTheLockScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ToggleButton toggle = home.findViewById(R.id.fa_lockscreentoggle);
        toggle.performClick();
        // The pref turns on as soon as the toggle is clicked, before the permission answer
        // arrives.
        assertEquals("on", pref().getString("lockscreen", null));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(HomeActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, asked.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, asked.requestedPermissions);

        // The result callback is invoked directly with a grant, which starts the service.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStartedService()));

        // Clicking again turns the pref off and stops the service, with no permission step.
        toggle.performClick();
        assertEquals("off", pref().getString("lockscreen", null));
        assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void deniedPhoneStateTurnsTheToggleAndThePrefOff() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ToggleButton toggle = home.findViewById(R.id.fa_lockscreentoggle);
        toggle.performClick();
        // An empty results array counts as a denial, as when the request is cancelled.
        home.onRequestPermissionsResult(HomeActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, new String[]{READ_PHONE_STATE}, new int[0]);
        assertFalse(toggle.isChecked());
        assertEquals("off", pref().getString("lockscreen", null));
        assertNull(shadowOf(app).getNextStartedService());

        // after a rotation the answer reaches the account tab that is shown
        home = controller.recreate().get();
        // The recreated activity has new views, so the toggle is looked up again.
        toggle = home.findViewById(R.id.fa_lockscreentoggle);
        toggle.performClick();
        home.onRequestPermissionsResult(HomeActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, new String[]{READ_PHONE_STATE}, new int[0]);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void screenTurningOffShowsTheLockScreenWhileTheServiceRuns() {
        // setupService runs onCreate, which registers the screen-off receiver.
        LockScreenService service = Robolectric.setupService(LockScreenService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent shown = nextStarted();
        assertEquals(DashboardActivity.class.getName(), shown.getComponent().getClassName());
        // The flag must be set, since the start comes from a receiver rather than an activity.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // onDestroy unregisters the receiver, so a second screen-off starts nothing.
        service.onDestroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void lockScreenButtonsOpenEachFeedAndCloseIconsReturn() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View lockscreenlayout = dashboard.findViewById(R.id.lockscreenlayout);
        View container = dashboard.findViewById(R.id.container);
        int[] buttons = {R.id.dash_following, R.id.dash_bookmarks, R.id.dash_videos};
        // buttons and feeds are parallel arrays: each button must put the fragment at the same
        // index into the container.
        Class<?>[] feeds = {FollowingFragment.class, BookMarkFragment.class, VideoFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals(View.GONE, lockscreenlayout.getVisibility());
            assertEquals(feeds[i], dashboard.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // imageView7 is the close icon inside the shown feed; it hides the container and
            // brings the lock-screen layout back.
            container.findViewById(R.id.imageView7).performClick();
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(View.VISIBLE, lockscreenlayout.getVisibility());
        }
        dashboard.findViewById(R.id.dash_home).performClick();
        assertEquals(HomeActivitywithNoHistory.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeFromTheLockScreenFinishesWhenTheDeviceIsUnlocked() {
        HomeActivitywithNoHistory home = Robolectric.buildActivity(HomeActivitywithNoHistory.class).setup().get();
        // ACTION_USER_PRESENT is the unlock broadcast this activity finishes on.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(home.isFinishing());
    }

    /** Drags from the handle's middle by dy in four whole-pixel moves over the given time, then settles. */
    void drag(DashboardActivity dashboard, DraggingPanel panel, int dy, long millis) {
        int[] handle = new int[2];
        View centerbut = dashboard.findViewById(R.id.centerbut);
        centerbut.getLocationOnScreen(handle);
        // Vertical centre of the handle in screen coordinates; x stays at 10 throughout.
        float y = handle[1] + centerbut.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = dashboard.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Integer division keeps each move on whole pixels, e.g. a dy of 100 gives 25, 50, 75
            // and 100, with the times spread evenly over millis.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * step / 4, MotionEvent.ACTION_MOVE, 10, y + dy * step / 4, 0));
        }
        // The up event comes 1 ms after the last move, at the final position.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + millis + 1, MotionEvent.ACTION_UP, 10, y + dy, 0));
        // Sixty 16 ms frames, close to a second, calling computeScroll each frame to advance the
        // settle.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }

    @Test
    public void panelSettlesOpenOrClosedByPositionOrFling() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dash_videos).performClick();
        idle();
        View container = dashboard.findViewById(R.id.container);
        DraggingPanel panel = (DraggingPanel) container.getParent();
        // The test expects the open position at 84% of the panel's height, truncated to whole
        // pixels.
        int open = (int) (panel.getHeight() * 0.84);

        // Dragging past the open position stops at it; dragging back by that amount closes the
        // panel.
        drag(dashboard, panel, open + 100, 2000);
        assertEquals(open, container.getTop());
        assertTrue(panel.isOpen());
        drag(dashboard, panel, -open, 2000);
        assertEquals(0, container.getTop());
        assertFalse(panel.isOpen());

        // A slow drag of 60% of the way settles open, and 60% back settles closed.
        drag(dashboard, panel, open * 6 / 10, 2000);
        assertEquals(open, container.getTop());
        assertTrue(panel.isOpen());
        drag(dashboard, panel, -open * 6 / 10, 2000);
        assertEquals(0, container.getTop());

        // A slow 40% drag falls back closed, but a 30% drag done in 40 ms counts as a fling and
        // opens.
        drag(dashboard, panel, open * 4 / 10, 2000);
        assertEquals(0, container.getTop());
        drag(dashboard, panel, open * 3 / 10, 40);
        assertEquals(open, container.getTop());
        assertTrue(panel.isOpen());
    }
}
