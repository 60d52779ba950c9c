/*
 * Drives the profile screen, opened from the settings, against the test server. Each test signs in
 * first and keeps the returned user map, the server-side row that the asserts read after each
 * save.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fensaro.listam.setting.SettingActivity;
import com.fensaro.listam.setting.UserActivity;
import com.fensaro.listam.utils.MyUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the profile screen, reached from the settings. */
public class ProfileTest extends StoreScreens {

    /**
     * Reaches the profile as a user does, by tapping the user row in the settings.
     */
    private UserActivity profile() {
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_user);
        return follow(setting, UserActivity.class);
    }

    /**
     * Taps a button of the newest dialog, which must be an AlertDialog, and then lets queued work
     * run.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Name (Persian digits sent as ASCII) and about go to the server; the counter follows; a reopened profile shows them. */
    @Test
    public void changeNameAndAbout() {
        Map<String, Object> user = signIn();
        UserActivity profile = profile();
        assertEquals("0 / 300", text(profile, R.id.txt_count));
        type(profile, R.id.edt_name, " فروشگاه ۲ ");
        type(profile, R.id.edt_about, "ابزار و یراق");
        // The counter follows only the about text: its 12 characters give 12 / 300, where the
        // name's would give 11.
        assertEquals("12 / 300", text(profile, R.id.txt_count));
        click(profile, R.id.btn_send);
        waitForToast("اطلاعات با موفقیت ذخیره شد");
        // The spaces around the name are dropped too.
        assertEquals(List.of("فروشگاه 2", "ابزار و یراق"), List.of(user.get("Name"), user.get("about")));
        profile = profile();
        assertEquals("ابزار و یراق", text(profile, R.id.edt_about));
        assertEquals("12 / 300", text(profile, R.id.txt_count));
    }

    /** Photo: positive -> cropper -> upload served by the server; negative -> photo removed. */
    @Test
    public void profilePhoto() throws Exception {
        Map<String, Object> user = signIn();
        UserActivity profile = profile();
        click(profile, R.id.img_logo);
        answer(DialogInterface.BUTTON_POSITIVE);
        // crop hands the picker a 40x30 PNG, which the cropper cuts to a centred 30x30 square
        // before the upload.
        crop(profile);
        waitForToast("تصویر پروفایل ذخیره شد");
        String url = (String) user.get("image");
        assertTrue(url.startsWith(server.apiUrl() + "uploads/"));
        assertEquals(url, MyUtils.SaveSharedPreference.getString(context, "image"));
        // A 200 shows that the server serves the uploaded file at the stored URL.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        click(profile, R.id.img_logo);
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitForToast("تصویر پروفایل حذف شد");
        assertEquals("", user.get("image"));
        // Removal deletes the upload row as well as the user's link.
        assertTrue(server.uploads.isEmpty());
    }
}
