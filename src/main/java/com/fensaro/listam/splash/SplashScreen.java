/*
 * Runs the startup sequence: it checks the server's latest version code, refreshes the stored
 * profile when one exists, then opens MainActivity, behind a biometric or device-credential prompt
 * when the "lock" preference is set. CheckVersion either shows an update dialog or calls
 * SetupView. SetupView branches on whether a stored "id" exists: FetchData refreshes the
 * preferences from the server, and otherwise it goes straight to the lock or to MainActivity.
 * Network failures, non-200 replies and parse errors in CheckVersion and FetchData all still end
 * in OpenMain, so a server problem alone does not stop startup.
 */
package com.fensaro.listam.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonElement;
import com.fensaro.listam.BuildConfig;
import com.fensaro.listam.R;
import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.utils.MyUtils.BackgroundManager;
import com.fensaro.listam.utils.MyUtils.CustomView.CustomToast;
import com.fensaro.listam.utils.MyUtils.SaveSharedPreference;
import com.fensaro.listam.utils.RetrofitClient;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the window background before any layout, because no content view is set until the
        // version check answers.
        BackgroundManager.FullTheme(this, getResources().getDrawable(R.drawable.back_theme_default));

        // Everything after this point is driven by the network callbacks.
        CheckVersion();
    }

    private void CheckVersion(){
        RetrofitClient.ApiUtils.getUserService().versionCode(11)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.code() == 200) {
                                String json = response.body().getAsJsonObject().toString();
                                JSONObject json_data = new JSONObject(json);

                                // "data" holds the latest version code, which is compared with
                                // this build's. For example, a server value of 15 against build 14
                                // shows the dialog, while 14 or lower goes on to SetupView.
                                // Neither dialog button calls SetupView.
                                if(json_data.getInt("data")>BuildConfig.VERSION_CODE){
                                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                                            .setMessage("خبر های خوب! نسخه جدید اپلیکیشن اومد. نسخه جدید رو نصب کن")
                                            .setPositiveButton("باشه", (dialog, which) -> Update())
                                            .setNegativeButton("بیخیال",
                                                    (dialog, which) -> {
                                                        // finishAndRemoveTask needs API 21 or later. Older
                                                        // devices use finishAffinity, which finishes this
                                                        // activity and those below it in the task.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                                            finishAndRemoveTask();
                                                        else
                                                            finishAffinity();
                                                    })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();

                                    // As in the profile screen, fonts can only be applied once
                                    // show() has created the views.
                                    TextView textView = alertDialog.findViewById(android.R.id.message);
                                    Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                                    textView.setTypeface(face);
                                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(face);
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(face);
                                }
                                else{
                                    SetupView();
                                }
                            }
                            else{
                                // A non-200 reply skips both the version decision and the profile
                                // refresh and goes straight to OpenMain.
                                OpenMain();
                                new CustomToast().Create(context, "عدم اتصال به سرور").show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OpenMain();
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        OpenMain();
                        new CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
    }

    private void Update(){
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market scheme opens the store app. If no activity handles it,
            // ActivityNotFoundException triggers the https store page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void SetupView(){
        // A non-empty stored id means a signed-in user, whose profile is fetched again before
        // entering.
        if(SaveSharedPreference.getString(context, "id").length()>0){
            setContentView(R.layout.activity_splash_screen);
            FetchData();
        }
        else {
            // Without an id, the lock layout is shown before the prompt, unlike the OpenMain path,
            // which prompts with no layout set.
            if(SaveSharedPreference.getBoolean(context, "lock")){
                setContentView(R.layout.activity_splash_lock);
                SetupBiometric();
            }
            else
                startActivity(new Intent(context, MainActivity.class));
        }
    }

    private void FetchData(){
        // The profile is looked up by the stored phone number, not by id.
        RetrofitClient.ApiUtils.getUserService().fetchData(
                SaveSharedPreference.getString(context, "phone"), 2)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.code() == 200) {
                                String json = response.body().getAsJsonObject().toString();
                                JSONObject json_data = new JSONObject(json);

                                if(json_data.getInt("status")==1){
                                    JSONArray jsonArray =  json_data.getJSONArray("data");
                                    // Only the first element of "data" is used. An empty array
                                    // throws JSONException, and the catch then still calls
                                    // OpenMain.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    // Each key is read with getString, so a missing key throws
                                    // partway through. Keys written before it stay updated, and
                                    // the catch still calls OpenMain.
                                    SaveSharedPreference.set(context, "id",jsonObject.getString("id"));
                                    SaveSharedPreference.set(context, "phone", jsonObject.getString("phone"));
                                    SaveSharedPreference.set(context, "name", jsonObject.getString("Name"));
                                    SaveSharedPreference.set(context, "email", jsonObject.getString("email"));
                                    SaveSharedPreference.set(context, "username", jsonObject.getString("Username"));
                                    SaveSharedPreference.set(context, "premium", jsonObject.getString("premium"));
                                    SaveSharedPreference.set(context, "Type", jsonObject.getString("Type"));
                                    SaveSharedPreference.set(context, "expire", jsonObject.getString("expire"));
                                    SaveSharedPreference.set(context, "listPrivate", jsonObject.getString("ListPrivate"));
                                    SaveSharedPreference.set(context, "listPass", jsonObject.getString("ListPass"));
                                    SaveSharedPreference.set(context, "about", jsonObject.getString("about"));
                                    SaveSharedPreference.set(context, "image", jsonObject.getString("image"));

                                    OpenMain();
                                }
                                else{
                                    // When status is not 1, the app still opens on the stored
                                    // values and shows the server's "data" text.
                                    OpenMain();
                                    Toast.makeText(context, json_data.getString("data"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                OpenMain();
                                new CustomToast().Create(context, "عدم اتصال به سرور").show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OpenMain();
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        OpenMain();
                        new CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
    }

    // Opens the main screen, behind the app lock when it is on
    private void OpenMain(){
        if(SaveSharedPreference.getBoolean(context, "lock"))
            SetupBiometric();
        else
            startActivity(new Intent(context, MainActivity.class));
    }

    private void SetupBiometric(){
        BiometricManager biometricManager = BiometricManager.from(this);
        // Success and the three listed errors all go on to build the prompt, two of them after a
        // log line. Any other result returns without a prompt or navigation, leaving this screen
        // open.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                // With no usable biometrics (none built in, unavailable, none enrolled) the prompt
                // still offers the device credential
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("MY_APP_TAG", "The user hasn't associated any biometric credentials with their account.");
                break;
            default:
                return;
        }

        // The main executor runs the callbacks on the UI thread, where they start activities and
        // show toasts.
        Executor executor = ContextCompat.getMainExecutor(this);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(SplashScreen.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                // Any error, such as the user dismissing the prompt, closes the task, so the app
                // is not entered without authenticating.
                super.onAuthenticationError(errorCode, errString);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finishAffinity();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success is the only path from the prompt into MainActivity.
                startActivity(new Intent(context, MainActivity.class));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // This is called for a rejected attempt while the prompt stays open for another
                // try, so only a toast is shown.
                new CustomToast().Create(context, "خطا در ورود").show();
            }
        });

        // Allowing the device credential lets a PIN, pattern or password replace biometrics. The
        // androidx builder rejects a negative button combined with that, which is why none is set.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("برای ورود اسکن کنید")
                .setSubtitle("برای ورود به اپلیکیشن لطفا رمز را وارد کنید")
                .setDeviceCredentialAllowed(true).build();

        biometricPrompt.authenticate(promptInfo);
    }
}
