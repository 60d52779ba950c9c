/*
 * Creates an account for a phone number that CodeActivity found to be unregistered. The register
 * button checks the two fields locally, then posts the name, the username and the "phone" extra. A
 * status-1 reply carries the new account record, whose fields are copied into shared preferences
 * under the same keys CodeActivity uses, and then MainActivity opens. Any other outcome leaves the
 * user here with a toast.
 */
package com.fensaro.listam.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText nameEdt, usernameEdt;
    private Context context = this;
    /**
     * Null if the activity was started without a "phone" extra; Register sends it as is.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run after setContentView, because SetupView looks up views in that layout.
        SetupView();
    }

    public void SetupView(){
        nameEdt = findViewById(R.id.edt_name);
        usernameEdt = findViewById(R.id.edt_username);
        phone = getIntent().getStringExtra("phone");
    }

    private void Register(){
        // Both fields go through ToEnglishNumber untrimmed, even though the length checks in
        // onClick use trimmed text.
        RetrofitClient.ApiUtils.getUserService().register(MyUtils.FormatHelper.ToEnglishNumber(nameEdt.getText().toString()),
                MyUtils.FormatHelper.ToEnglishNumber(usernameEdt.getText().toString()),
                phone, "1", 1).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result = new JSONObject(jsonString);
                        if (result.getInt("status") == 1) {
                            // The success toast is shown before the record is parsed. If parsing
                            // then throws, the user also sees the parse-error toast and stays on
                            // this screen.
                            new MyUtils.CustomView.CustomToast().Create(context, "ثبت نام با موفقیت انجام شد").show();

                            JSONArray jsonArray = result.getJSONArray("data");
                            // Only the first record of "data" is used; an empty array throws
                            // JSONException, which is caught below.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // "Name", "Username" and "ListPrivate" are stored as "name",
                            // "username" and "listPrivate". A missing field stops the saves
                            // partway, leaving the earlier keys written.
                            MyUtils.SaveSharedPreference.set(context, "id", jsonObject.getString("id"));
                            MyUtils.SaveSharedPreference.set(context, "phone", jsonObject.getString("phone"));
                            MyUtils.SaveSharedPreference.set(context, "name", jsonObject.getString("Name"));
                            MyUtils.SaveSharedPreference.set(context, "email", jsonObject.getString("email"));
                            MyUtils.SaveSharedPreference.set(context, "username", jsonObject.getString("Username"));
                            MyUtils.SaveSharedPreference.set(context, "premium", jsonObject.getString("premium"));
                            MyUtils.SaveSharedPreference.set(context, "Type", jsonObject.getString("Type"));
                            MyUtils.SaveSharedPreference.set(context, "expire", jsonObject.getString("expire"));
                            MyUtils.SaveSharedPreference.set(context, "listPrivate", jsonObject.getString("ListPrivate"));
                            MyUtils.SaveSharedPreference.set(context, "listPass", jsonObject.getString("ListPass"));
                            MyUtils.SaveSharedPreference.set(context, "about", jsonObject.getString("about"));
                            MyUtils.SaveSharedPreference.set(context, "image", jsonObject.getString("image"));

                            startActivity(new Intent(context, MainActivity.class));
                        } else {
                            // A status other than 1 shows the server's "data" text, e.g. a message
                            // that the username is taken.
                            Toast.makeText(context, result.getString("data"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-200 status shows a fixed literal text rather than the server's
                        // reply.
                        Toast.makeText(context, "second", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_register){
            // Checks run in order, and each failure shows its own toast. The name must be
            // non-blank after trimming. The trimmed username must have more than 5 characters: "ab
            // cde" has 6 and passes, "abcde" has 5 and fails.
            if(nameEdt.getText().toString().trim().length()>0) {
                if(usernameEdt.getText().toString().trim().length()>5) {
                    Register();
                }
                else {
                    new MyUtils.CustomView.CustomToast().Create(context, "نام کاربری باید حداقل 6 حرف یا عدد باشد").show();
                }
            }
            else {
                new MyUtils.CustomView.CustomToast().Create(context, "نام واحد صنفی را وارد کنید").show();
            }
        }
    }
}
