/*
 * Lets the user change the account password by entering the old one and the new one twice.
 * Pressing the keyboard's done action on the repeat field, or a click on btn_send routed through
 * onClick, runs ChangePassword. ChangePassword checks the input locally, then sends the saved user
 * id and both passwords with digits normalized by ToEnglishNumber. The result is reported only in
 * a toast, and nothing is saved locally.
 */
package com.fensaro.listam.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class PasswordChange extends AppCompatActivity implements View.OnClickListener {
    private EditText oldPass, newPass, newPassRepeat;
    /**
     * A field initializer that keeps the activity as the context used inside the Retrofit
     * callbacks.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        SetupView();
    }

    private void SetupView() {
        oldPass = findViewById(R.id.edt_old_pass);
        newPass = findViewById(R.id.edt_new_pass);
        newPassRepeat = findViewById(R.id.edt_new_pass_repeat);
        // Only IME_ACTION_DONE starts the change. Returning false for other actions leaves them to
        // the default editor handling.
        newPassRepeat.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ChangePassword();
                return true;
            } else return false;
        });
    }

    private void ChangePassword() {
        // Lengths are measured after trimming: the old password must be non-empty, and each new
        // entry must be at least 8 characters. For example, "abc1234" (7) is rejected and
        // "abcd1234" (8) passes.
        if (oldPass.getText().toString().trim().length() > 0 &&
                newPass.getText().toString().trim().length() > 7 &&
                newPassRepeat.getText().toString().trim().length() > 7) {
            // The two new entries are compared after trimming, so "pass1234 " matches "pass1234".
            if (newPass.getText().toString().trim().equals(newPassRepeat.getText().toString().trim()))
                RetrofitClient.ApiUtils.getUserService()
                        .passwordChange(MyUtils.SaveSharedPreference.getString(context, "id"),
                                MyUtils.FormatHelper.ToEnglishNumber(oldPass.getText().toString()),
                                MyUtils.FormatHelper.ToEnglishNumber(newPass.getText().toString()),
                                6)
                        .enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                try {
                                    // Only an exact 200 is parsed; any other code, including other
                                    // 2xx codes, falls to the else branch.
                                    if (response.code() == 200) {
                                        String responseString = response.body().getAsJsonObject().toString();
                                        JSONObject jsonObjectData = new JSONObject(responseString);
                                        // Status 1 shows the fixed success toast; any other status
                                        // shows the server's "message".
                                        if (jsonObjectData.getInt("status") == 1) {
                                            new MyUtils.CustomView.CustomToast().Create(context, "رمز عبور با موفقیت تغییر یافت").show();
                                        } else
                                            new MyUtils.CustomView.CustomToast()
                                                    .Create(context, jsonObjectData.getString("message"))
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
            else
                new MyUtils.CustomView.CustomToast().Create(context, "کلمه عبور جدید و تکرار آن همخوانی ندارد").show();
        } else
            new MyUtils.CustomView.CustomToast().Create(context, "کلمه عبور باید حداقل 8 حرف یا عدد باشد").show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, and only btn_send is handled.
        switch (view.getId()) {
            case R.id.btn_send:
                ChangePassword();
                break;
        }
    }
}
