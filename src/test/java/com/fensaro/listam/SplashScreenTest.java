/*
 * Checks where the splash screen leads. A guest, a signed-in user and a start with no reachable
 * server all go on to the main screen, while a newer version on the server raises an update
 * dialog.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.splash.SplashScreen;
import com.fensaro.listam.utils.MyUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: start and version check. */
public class SplashScreenTest extends AppTest {

    @Test
    public void guestGoesToMainActivity() {
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void signedInUserHasProfileRefreshed() {
        signIn();
        // Changing the name on the server after sign-in shows that the splash reloads the profile
        // into the preferences.
        seedUser().put("Name", "نام تازه");
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("نام تازه", MyUtils.SaveSharedPreference.getString(context, "name"));
        assertEquals("demostore", MyUtils.SaveSharedPreference.getString(context, "username"));
    }

    @Test
    public void newerVersionShowsUpdateDialog() {
        // A version code of 6 from the server is enough to raise the update dialog.
        server.versionCode = 6;
        SplashScreen splash = start(SplashScreen.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens a view intent for the store page of the app's package id.
        assertTrue(store.getData().toString().endsWith("id=com.fensaro.listam"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button closes the app by finishing the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noServerShowsToastAndGoesOn() {
        server.stop();
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The move to the main screen happens even though the version check failed.
        waitForToast("عدم اتصال به سرور");
    }
}
