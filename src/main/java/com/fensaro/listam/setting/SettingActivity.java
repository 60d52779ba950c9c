/*
 * The settings screen holds a list-privacy switch, an app-lock switch, a list password field and
 * links to the user and password screens. Initial UI state comes from shared preferences. Changes
 * to privacy and to the list password are sent to the server and written back to preferences only
 * when the response has status 1, while the lock switch is stored locally with no request. The
 * server's "data" field is shown as a toast after each 200 response, whether the status succeeded
 * or not.
 */
package com.fensaro.listam.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.luongvo.widget.iosswitchview.SwitchView;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the anonymous Retrofit callbacks can reach the activity.
     */
    Context context = this;
    private EditText listPassEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SetupView();
    }

    private void SetupView() {
        SwitchView switchView = findViewById(R.id.switch_view);
        listPassEdt = findViewById(R.id.edt_list_pass);
        // Prefills the field with the last list password that the server accepted.
        listPassEdt.setText(MyUtils.SaveSharedPreference.getString(context, "listPass"));
        // A saved value of "0" means public (unchecked), and any other value shows the switch
        // checked.
        if (MyUtils.SaveSharedPreference.getString(context, "listPrivate").equals("0")) switchView.setChecked(false);
        else switchView.setChecked(true);
        switchView.setOnCheckedChangeListener((view, isChecked) -> {
            // The checked state maps to "1" and the unchecked state to "0", and this is the value
            // sent and saved.
            int state = isChecked ? 1 : 0;
            // A switch put back to the saved state after a failed request sends nothing.
            if (String.valueOf(state).equals(MyUtils.SaveSharedPreference.getString(context, "listPrivate"))) return;
            RetrofitClient.ApiUtils.getUserService()
                    .changeListPrivate(MyUtils.SaveSharedPreference.getString(context, "id"), String.valueOf(state), 5)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            try {
                                if (response.code() == 200) {
                                    String responseString = response.body().getAsJsonObject().toString();
                                    JSONObject jsonObjectData = new JSONObject(responseString);
                                    // Only status 1 updates the saved privacy value, which is what
                                    // the guard above compares against.
                                    if (jsonObjectData.getInt("status") == 1)
                                        MyUtils.SaveSharedPreference.set(context, "listPrivate", String.valueOf(state));
                                    new MyUtils.CustomView.CustomToast()
                                            .Create(context, jsonObjectData.getString("data"))
                                            .show();
                                } else Toast.makeText(context, "second", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            // Puts the switch back to the value before the tap. For example, with
                            // "0" saved, checking sends 1; on failure setChecked(false) gives
                            // state 0, and that equals the saved "0", so no second request is
                            // made.
                            if (state == 0) view.setChecked(true);
                            else view.setChecked(false);
                            new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                        }
                    });
        });
        SwitchView switchViewLock = findViewById(R.id.switch_lock);
        if (MyUtils.SaveSharedPreference.getBoolean(context, "lock")) switchViewLock.setChecked(true);
        else switchViewLock.setChecked(false);
        // The lock flag is only a local boolean preference, and nothing is sent to the server.
        switchViewLock.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked)
                MyUtils.SaveSharedPreference.set(context, "lock", true);
            else
                MyUtils.SaveSharedPreference.set(context, "lock", false);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_list_pass:
                // An empty or whitespace-only password is rejected with a toast, and no request is
                // made.
                if (listPassEdt.getText().toString().trim().length() > 0) {
                    // Trimmed and digit-normalized once, so the same string is sent and, on
                    // success, saved.
                    String listPass = MyUtils.FormatHelper.ToEnglishNumber(listPassEdt.getText().toString().trim());
                    RetrofitClient.ApiUtils.getUserService()
                            .changeListPass(MyUtils.SaveSharedPreference.getString(context, "id"), listPass, 4)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                    try {
                                        // Only an exact 200 is parsed; other codes show a plain
                                        // toast.
                                        if (response.code() == 200) {
                                            String responseString = response.body().getAsJsonObject().toString();
                                            JSONObject jsonObjectData = new JSONObject(responseString);
                                            // The stored value is the one that was sent.
                                            if (jsonObjectData.getInt("status") == 1)
                                                MyUtils.SaveSharedPreference.set(context, "listPass", listPass);
                                            new MyUtils.CustomView.CustomToast()
                                                    .Create(context, jsonObjectData.getString("data"))
                                                    .show();
                                        } else {
                                            Toast.makeText(context, "second", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonElement> call, Throwable t) {
                                    new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                                }
                            });
                } else
                    new MyUtils.CustomView.CustomToast().Create(context, "رمز لیست نمی تواند خالی باشد").show();
                break;
            // Opens the user screen.
            case R.id.ll_user:
                startActivity(new Intent(context, UserActivity.class));
                break;
            // Opens the password change screen.
            case R.id.txt_password:
                startActivity(new Intent(context, PasswordChange.class));
                break;
        }
    }
}
