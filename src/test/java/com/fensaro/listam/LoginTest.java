/*
 * Drives the sign-in, register and forgot-password flows against the inherited test server. Each
 * test starts from MainActivity or RegisterActivity, types into views by id, clicks, and follows
 * the activity each screen starts. It then checks the next screen, the toast shown, the records
 * the server holds and what SaveSharedPreference saved.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fensaro.listam.login.CodeActivity;
import com.fensaro.listam.login.ForgotActivity;
import com.fensaro.listam.login.LoginActivity;
import com.fensaro.listam.login.RegisterActivity;
import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.utils.MyUtils.SaveSharedPreference;

import java.util.Map;

import org.junit.Test;

/** Jobs 2, 3, 4: SMS sign-in, register, forgot password. */
public class LoginTest extends AppTest {

    /**
     * Shifts each digit to the Extended Arabic-Indic digit at the same offset from U+06F0 and
     * passes other characters through, so '5' becomes U+06F5 and "09" becomes "۰۹".
     */
    private static String persian(String digits) {
        StringBuilder b = new StringBuilder();
        for (char c : digits.toCharArray()) b.append(Character.isDigit(c) ? (char) ('\u06F0' + c - '0') : c);
        return b.toString();
    }

    /**
     * Guest path: the login button on MainActivity starts LoginActivity.
     */
    private LoginActivity login() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_login);
        return follow(main, LoginActivity.class);
    }

    /** Sends the phone from the login screen and returns the code screen. */
    private CodeActivity sendPhone(String phone) {
        // The phone is typed in Persian digits, but the assertion below requires the extra to
        // arrive in ASCII digits, so the login screen must normalize them.
        LoginActivity login = login();
        type(login, R.id.edt_username, persian(phone));
        click(login, R.id.btn_login);
        CodeActivity code = follow(login, CodeActivity.class);
        assertEquals(phone, code.getIntent().getStringExtra("phone"));
        return code;
    }

    private static String className(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void knownPhoneSignsInWithPersianCode() {
        CodeActivity code = sendPhone("09120000001");
        // server.lastCode reads the code the server issued for this phone; typing it back in
        // Persian digits checks that the code screen accepts them.
        type(code, R.id.edt_code, persian(server.lastCode("09120000001")));
        click(code, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), className(nextStarted(code)));
        // 09120000001 is the account the server already holds, so a successful sign-in saves its
        // id "1", username and email.
        assertEquals("1", SaveSharedPreference.getString(context, "id"));
        assertEquals("demostore", SaveSharedPreference.getString(context, "username"));
        assertEquals("demo@example.com", SaveSharedPreference.getString(context, "email"));
    }

    /** A wrong code is refused; the right one for an unknown phone leads to RegisterActivity. */
    @Test
    public void wrongCodeRefusedThenNewPhoneGoesToRegister() {
        CodeActivity code = sendPhone("09125550000");
        // A guessed 00000 draws an error toast. The same CodeActivity then takes the real code as
        // a second try.
        type(code, R.id.edt_code, "00000");
        click(code, R.id.btn_login);
        waitForToast("کد وارد شده اشتباه است");
        type(code, R.id.edt_code, server.lastCode("09125550000"));
        click(code, R.id.btn_login);
        Intent next = nextStarted(code);
        assertEquals(RegisterActivity.class.getName(), className(next));
        assertEquals("09125550000", next.getStringExtra("phone"));
        // An unknown phone travels on as an extra only; no id is saved, so the stored id stays
        // empty.
        assertEquals("", SaveSharedPreference.getString(context, "id"));
    }

    /**
     * Starts RegisterActivity directly with the phone extra the code screen passes, skipping the
     * SMS step. Callers check the outcome through toasts, started activities and the server.
     */
    private RegisterActivity register(String name, String username) {
        RegisterActivity reg = start(RegisterActivity.class,
                new Intent(context, RegisterActivity.class).putExtra("phone", "09125550000"));
        type(reg, R.id.edt_name, name);
        type(reg, R.id.edt_username, username);
        click(reg, R.id.btn_register);
        return reg;
    }

    @Test
    public void registerCreatesAccountAndSignsIn() {
        // "shop۱۲" is stored as shop12, so registration normalizes Persian digits. The new user
        // sits at index 1, after the account the server starts with.
        RegisterActivity reg = register("فروشگاه تازه", "shop۱۲");
        assertEquals(MainActivity.class.getName(), className(nextStarted(reg)));
        waitForToast("ثبت نام با موفقیت انجام شد");
        Map<String, Object> user = server.users.get(1);
        assertEquals("09125550000", user.get("phone"));
        assertEquals("فروشگاه تازه", user.get("Name"));
        assertEquals("shop12", user.get("Username"));
        // The saved id must equal the one the server assigned to the new record.
        assertEquals(user.get("id"), SaveSharedPreference.getString(context, "id"));
        assertEquals("shop12", SaveSharedPreference.getString(context, "username"));
    }

    /** Blank name, 5-character username (after trim), taken username: refused, nobody signed in. */
    @Test
    public void registerRefusals() {
        register("  ", "newstore");
        waitForToast("نام واحد صنفی را وارد کنید");
        // " abcde " trims to five characters, one short of the six the message asks for.
        register("نام", " abcde ");
        waitForToast("نام کاربری باید حداقل 6 حرف یا عدد باشد");
        // Only this last attempt's activity is kept, to show that no screen was started.
        RegisterActivity reg = register("نام", "demostore");
        waitForToast("این نام کاربری قبلا ثبت شده است");
        assertNull(shadowOf(reg).getNextStartedActivity());
        // Still only the initial user, so none of the three attempts added a record.
        assertEquals(1, server.users.size());
        assertEquals("", SaveSharedPreference.getString(context, "id"));
    }

    @Test
    public void forgotPasswordShowsServerAnswer() {
        LoginActivity login = login();
        click(login, R.id.txt_forgot);
        ForgotActivity forgot = follow(login, ForgotActivity.class);
        type(forgot, R.id.edt_email, "nobody@example.com");
        click(forgot, R.id.btn_check);
        waitForToast("حسابی با این ایمیل یافت نشد");
        // The email is padded with spaces this time, so it matches only if the screen trims it.
        type(forgot, R.id.edt_email, " demo@example.com ");
        click(forgot, R.id.btn_check);
        waitForToast("رمز عبور به ایمیل شما ارسال شد");
    }
}
