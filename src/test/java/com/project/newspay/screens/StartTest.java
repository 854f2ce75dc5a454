/*
 * Robolectric tests of the entry screens: SplashActivity routing to LoginActivity or HomeActivity
 * by the stored apikey, sign-in by email against seeded users, SettingsActivity's notification
 * toggle, and logout from HomeActivity. signIn types an email, clicks the login button and idles
 * so the Firestore query can answer.
 */
package com.project.newspay.screens;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.project.newspay.AppTest;
import com.project.newspay.R;
import com.project.newspay.utils.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in, settings screen, logout. */
public class StartTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // One user with an apikey, email and name, matched by email on sign-in.
        seed("{users:{user1:{apikey:'key1',email:'asha@example.com',name:'Asha Rao',totalcoins:3}}}");
    }

    LoginActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return login;
    }

    @Test
    public void newStartSignsInAndReachesHomeWithTheName() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no apikey in prefs, the splash screen goes to sign-in.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("asha@example.com");
        // Sign-in copies the matched user's apikey and name into prefs before starting
        // HomeActivity.
        assertEquals("key1", pref().getString("apikey", null));
        assertEquals("Asha Rao", pref().getString("name", null));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name on home comes from the pref that sign-in just stored.
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.fa_name)).getText().toString());
    }

    @Test
    public void storedApikeyGoesStraightHome() {
        signedIn("key1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAnEmailOfNoSingleUser() throws Exception {
        LoginActivity empty = signIn("");
        // An empty field only sets an error on the EditText; no dialog is shown.
        assertNotNull(((EditText) empty.findViewById(R.id.login_email)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signIn("nobody@example.com");
        // An email that matches no user shows the nouser string in a dialog.
        assertEquals(empty.getString(R.string.nouser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Two users sharing one email count as no single match: nothing is stored and no screen
        // starts.
        seed("{users:{a:{apikey:'k1',email:'twin@example.com'},b:{apikey:'k2',email:'twin@example.com'}}}");
        signIn("twin@example.com");
        assertTrue(pref().getAll().isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void settingsScreenTurnsNotificationsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ToggleButton toggle = settings.findViewById(R.id.settings_notification);
        // Notifications start on, with no pref stored.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("off", pref().getString("notification", null));
        toggle.performClick();
        assertEquals("on", pref().getString("notification", null));
    }

    @Test
    public void logoutClearsPrefsStopsTheLockScreenAndShowsSignInAgain() {
        signedIn("key1");
        pref().edit().putString("lockscreen", "on").commit();
        // Granting the permission up front lets HomeActivity start the service from the stored
        // lockscreen pref.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.imb_home_logout).performClick();
        // Logout empties every pref, stops the service and returns to the splash screen.
        assertTrue(pref().getAll().isEmpty());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With prefs cleared, the splash screen now sends the user to sign-in.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
