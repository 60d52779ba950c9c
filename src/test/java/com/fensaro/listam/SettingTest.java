/*
 * Tests the app lock, the settings screen and the password change against the test server. Lock
 * tests set the lock flag, start the splash screen and drive Robolectric's biometric prompt.
 * Settings tests check both the server's user row and the stored preferences after each change.
 * Stopping the server partway through a test shows that a failed request leaves local state as it
 * was.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.setting.PasswordChange;
import com.fensaro.listam.setting.SettingActivity;
import com.fensaro.listam.setting.UserActivity;
import com.fensaro.listam.splash.SplashScreen;
import com.fensaro.listam.utils.MyUtils.SaveSharedPreference;
import com.fensaro.listam.utils.RetrofitClient;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 11, 13: app lock, settings, change password. */
public class SettingTest extends AppTest {

    /**
     * Reaches the settings as a user does, through the main screen's settings button.
     */
    private SettingActivity settings() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_setting);
        return follow(main, SettingActivity.class);
    }

    private static CompoundButton sw(SettingActivity s, int id) {
        return s.findViewById(id);
    }

    /**
     * Resets the shadow prompt first, so a prompt left from an earlier start is not taken for the
     * new one. It then waits until the splash shows its prompt, and that wait is what proves the
     * lock held.
     */
    private SplashScreen lockedStart() {
        ShadowBiometricPrompt.reset();
        SplashScreen splash = start(SplashScreen.class);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return splash;
    }

    @Test
    public void lockAsksCredentialAtNextStart() {
        signIn();
        sw(settings(), R.id.switch_lock).performClick();
        assertTrue(SaveSharedPreference.getBoolean(context, "lock"));
        SplashScreen splash = lockedStart();
        // Only after a successful authentication does the splash move on to the main screen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** The lock holds when the server can't be reached, when it refuses the profile, and with no fingerprint enrolled. */
    @Test
    public void lockHoldsWhenStartGoesWrong() {
        // Each lockedStart below must reach the prompt. Only the last one is authenticated, to
        // check that the splash still leads to the main screen afterwards.
        SaveSharedPreference.set(context, "lock", true);
        server.stop();
        lockedStart();
        startServer();
        signIn();
        // Overwrites the stored phone, so the profile request at start is refused.
        SaveSharedPreference.set(context, "phone", "09129999999");
        lockedStart();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class)))
                .setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        SplashScreen splash = lockedStart();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** Guest start with the lock on: a failed try toasts, an error closes the app; the switch shows the lock on and turns it off. */
    @Test
    public void lockFailureAndErrorAndUnlock() {
        SaveSharedPreference.set(context, "lock", true);
        SplashScreen splash = lockedStart();
        // A single failed try only toasts, and the splash keeps running with the same session
        // open.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        waitForToast("خطا در ورود");
        assertFalse(splash.isFinishing());
        // An error, by contrast, finishes the splash without starting any screen.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "لغو");
        waitFor(splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The settings screen, started directly with no sign-in, still reads the lock flag for its
        // switch.
        CompoundButton lock = sw(start(SettingActivity.class), R.id.switch_lock);
        assertTrue(lock.isChecked());
        lock.performClick();
        assertFalse(SaveSharedPreference.getBoolean(context, "lock"));
    }

    @Test
    public void settingsChangeServerAndOpenScreens() {
        signIn();
        SaveSharedPreference.set(context, "listPrivate", "0");
        SettingActivity s = settings();
        CompoundButton priv = sw(s, R.id.switch_view);
        assertFalse(priv.isChecked());
        priv.performClick();
        waitForToast("لیست خصوصی شد");
        assertEquals("1", seedUser().get("ListPrivate"));
        assertEquals("1", SaveSharedPreference.getString(context, "listPrivate"));
        // The list password is trimmed and its Persian digits are turned to ASCII before it is
        // saved, so " رمز۱۲۳ " becomes "رمز123".
        type(s, R.id.edt_list_pass, " رمز۱۲۳ ");
        click(s, R.id.img_list_pass);
        waitForToast("رمز لیست با موفقیت ذخیره شد");
        assertEquals("رمز123", seedUser().get("ListPass"));
        click(s, R.id.ll_user);
        assertEquals(UserActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        click(s, R.id.txt_password);
        assertEquals(PasswordChange.class.getName(), nextStarted(s).getComponent().getClassName());
        // With the server stopped, the tap toggles the switch, but the failed request puts it back
        // to checked and leaves the preference at 1.
        server.stop();
        priv.performClick();
        waitForToast("عدم اتصال به سرور");
        assertTrue(priv.isChecked());
        assertEquals("1", SaveSharedPreference.getString(context, "listPrivate"));
    }

    /** A private list shows checked; unchecking makes it public; an empty list password is refused. */
    @Test
    public void settingsPublicAndEmptyPassRefused() {
        signIn();
        // The server row and the preferences are seeded alike, so the screen opens on a private
        // list whose password is old.
        seedUser().put("ListPrivate", "1");
        seedUser().put("ListPass", "old");
        SaveSharedPreference.set(context, "listPrivate", "1");
        SaveSharedPreference.set(context, "listPass", "old");
        SettingActivity s = settings();
        assertEquals("old", ((EditText) s.findViewById(R.id.edt_list_pass)).getText().toString());
        CompoundButton priv = sw(s, R.id.switch_view);
        assertTrue(priv.isChecked());
        priv.performClick();
        waitForToast("لیست عمومی شد");
        assertEquals("0", seedUser().get("ListPrivate"));
        assertEquals("0", SaveSharedPreference.getString(context, "listPrivate"));
        // Two spaces count as empty, so the password is refused and the server keeps old.
        type(s, R.id.edt_list_pass, "  ");
        click(s, R.id.img_list_pass);
        waitForToast("رمز لیست نمی تواند خالی باشد");
        assertEquals("old", seedUser().get("ListPass"));
    }

    private PasswordChange passwordChange() {
        SettingActivity s = settings();
        click(s, R.id.txt_password);
        return follow(s, PasswordChange.class);
    }

    private static void fill(PasswordChange p, String old, String pass, String repeat) {
        type(p, R.id.edt_old_pass, old);
        type(p, R.id.edt_new_pass, pass);
        type(p, R.id.edt_new_pass_repeat, repeat);
    }

    /**
     * Toast shown for a too-short new password: abc1234, with 7 characters, gets it, while the 8
     * characters of abc12345 pass this check.
     */
    private static final String SHORT = "کلمه عبور باید حداقل 8 حرف یا عدد باشد";

    @Test
    public void changePassword() {
        signIn();
        PasswordChange p = passwordChange();
        // Persian digits in the new password are stored as ASCII, so newpass۱۲ becomes newpass12.
        fill(p, "demopass1", "newpass۱۲", "newpass۱۲");
        click(p, R.id.btn_send);
        waitForToast("رمز عبور با موفقیت تغییر یافت");
        assertEquals("newpass12", seedUser().get("password"));
        // Builds the password-change request without sending it and checks that neither password
        // is in its URL, so both travel in the body. The URL itself serves as the failure message.
        String url = RetrofitClient.ApiUtils.getUserService().passwordChange("1", "demopass1", "newpass12", 6).request().url().toString();
        assertFalse(url, url.contains("demopass1") || url.contains("newpass12"));
    }

    /** Short and mismatched passwords are refused locally; a wrong old one (sent by the done key) by the server. */
    @Test
    public void changePasswordRefusals() {
        signIn();
        PasswordChange p = passwordChange();
        fill(p, "demopass1", "abc1234", "abc1234");
        click(p, R.id.btn_send);
        waitForToast(SHORT);
        // A blank old password draws the same toast. The toast count shows that a second toast was
        // raised, which waitForToast could not tell apart from the first.
        fill(p, " ", "abc12345", "abc12345");
        click(p, R.id.btn_send);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(SHORT, ShadowToast.getTextOfLatestToast());
        fill(p, "demopass1", "abc12345", "abc123456");
        click(p, R.id.btn_send);
        waitForToast("کلمه عبور جدید و تکرار آن همخوانی ندارد");
        // Pressing done on the repeat field submits the form, and the refusal leaves the stored
        // password at demopass1.
        fill(p, "wrongpass", "abc12345", "abc12345");
        ((EditText) p.findViewById(R.id.edt_new_pass_repeat)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("رمز عبور فعلی اشتباه است");
        assertEquals("demopass1", seedUser().get("password"));
    }
}
