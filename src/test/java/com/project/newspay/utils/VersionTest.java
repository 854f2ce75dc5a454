/*
 * Global.compareversion takes the app version, then the min version, and checks the installed
 * 1.0.0 against them. It gives 2 when the installed version is below the min version, else 1 when
 * it is below the app version, else 0. HomeActivity turns these results into a forced or an
 * optional update dialog, and it shows an optional one at most once per day stamp kept in
 * "versionDialogTime".
 */
package com.project.newspay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.project.newspay.AppTest;
import com.project.newspay.screens.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/** Update check; the installed versionName is 1.0.0. */
public class VersionTest extends AppTest {

    @Test
    public void installedVersionIsComparedWithMinVersionThenAppVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(2, Global.compareversion("1.0.0", "1.1.0", activity));
        // The min version 1.0.1 is above 1.0.0, so the result is 2 even though the app version is
        // higher too.
        assertEquals(2, Global.compareversion("2.0.0", "1.0.1", activity));
        assertEquals(1, Global.compareversion("1.2.0", "1.0.0", activity));
        assertEquals(1, Global.compareversion("1.0.1", "0.9", activity));
        assertEquals(0, Global.compareversion("1.0.0", "1.0.0", activity));
        assertEquals(0, Global.compareversion("0.9.9", "0.0.5", activity));
        // Empty strings give 0, so no update is asked for.
        assertEquals(0, Global.compareversion("", "", activity));
    }

    /**
     * getLatestDialog returns the newest dialog of the whole test, so an unchanged result means
     * this call showed none.
     */
    Dialog accountTabDialog(String appVersion, String minVersion) throws Exception {
        seed("{users:{user1:{apikey:'key1'}}}");
        signedIn("key1");
        pref().edit().putString("appVersion", appVersion).putString("minVersion", minVersion).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void accountTabAsksForAForcedOrAnOptionalUpdateOnceADay() throws Exception {
        AlertDialog forced = (AlertDialog) accountTabDialog("1.1.0", "1.1.0");
        assertEquals("Close app", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        AlertDialog optional = (AlertDialog) accountTabDialog("1.1.0", "1.0.0");
        assertEquals("Remind me Later", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(optional, accountTabDialog("1.1.0", "1.0.0"));

        // An earlier day's stamp lets the optional dialog show again.
        pref().edit().putString("versionDialogTime", "01/01/2020shown").commit();
        Dialog nextDay = accountTabDialog("1.1.0", "1.0.0");
        assertNotSame(optional, nextDay);
        // An app version equal to the installed one gives 0, so no new dialog appears.
        assertSame(nextDay, accountTabDialog("1.0.0", "1.0.0"));
    }
}
