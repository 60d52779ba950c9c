/*
 * Verifies the SMS code the user typed and sends them on to the right screen. A click on the login
 * button posts the phone number and code to the message service. An accepted code starts an
 * existence check for that phone. If an account exists, its profile is fetched and stored in
 * shared preferences before MainActivity opens; otherwise RegisterActivity opens with the phone
 * number. The three requests are chained through their Retrofit callbacks, each showing the
 * loading indicator while it runs, and all of them use the phone number taken from the "phone"
 * intent extra.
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
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CodeActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText codeEdt;
    /**
     * Holds the activity itself so the anonymous Retrofit callbacks can pass it to toasts,
     * preferences and intents, where `this` would mean the callback.
     */
    private Context context = this;
    private AVLoadingIndicatorView indicatorView;
    /**
     * Stays null if the activity was started without extras, and is then sent as null to all three
     * requests.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        codeEdt = findViewById(R.id.edt_code);
        indicatorView = findViewById(R.id.avi);

        // getStringExtra also returns null when extras exist but hold no "phone" key, so phone can
        // be null on either path.
        if(getIntent().getExtras()!=null)
            phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; clicks on any other view are ignored.
        if(v.getId()==R.id.btn_login){
            CodeCheck();
        }
    }

    private void CodeCheck(){
        indicatorView.setVisibility(View.VISIBLE);
        // The typed code goes through ToEnglishNumber, as the phone number did in LoginActivity
        // before it reached this screen.
        RetrofitClient.ApiUtils.getUserServiceMessage().codeCheck("YOUR_SMS_API_USER","YOUR_SMS_API_KEY",phone, MyUtils.FormatHelper.ToEnglishNumber(codeEdt.getText().toString())).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                indicatorView.setVisibility(View.GONE);
                if(response.code()==200){
                    // The body is checked only as text: any JSON whose string form contains "true"
                    // anywhere, e.g. {"ok":true}, counts as a correct code and starts the
                    // existence check.
                    if(response.body().toString().contains("true")) {
                        CheckExist();
                    }
                    else{
                        new MyUtils.CustomView.CustomToast().Create(context,"کد وارد شده اشتباه است").show();
                    }
                }
                else{
                    // A non-200 status shows an error toast and leaves the user here to try again.
                    new MyUtils.CustomView.CustomToast().Create(context,"اشکال در ارتباط با سرور").show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                indicatorView.setVisibility(View.GONE);
                new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();

            }
        });
    }

    private void CheckExist(){
        indicatorView.setVisibility(View.VISIBLE);
        // The reply must be an object with integer "status" and "data"; status 1 with data 1 means
        // an account already exists for this phone.
        RetrofitClient.ApiUtils.getUserService().existCheck(phone,0).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                indicatorView.setVisibility(View.GONE);
                try {
                    if(response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result = new JSONObject(jsonString);
                        // getInt throws JSONException when a key is missing or not numeric; the
                        // catch below only logs it, so the user stays here with no message.
                        if (result.getInt("status")==1){
                            if(result.getInt("data")==1) {
                                FetchData();
                            }
                            else {
                                // Any data value other than 1, e.g. 0, opens registration and
                                // passes on the same phone number.
                                startActivity(new Intent(context,RegisterActivity.class).putExtra("phone",phone));
                            }
                        }
                        else{
                            new MyUtils.CustomView.CustomToast().Create(context,"عدم برقراری ارتباط با سرور").show();
                        }
                    }
                    else{
                        new MyUtils.CustomView.CustomToast().Create(context,"عدم برقراری ارتباط با سرور").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                indicatorView.setVisibility(View.GONE);
                new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();

            }
        });

    }

    private void FetchData(){
        indicatorView.setVisibility(View.VISIBLE);
        // Every outcome of this request ends in MainActivity. The success path first saves the
        // profile; the other paths skip saving and show a message.
        RetrofitClient.ApiUtils.getUserService().fetchData(phone,2).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                indicatorView.setVisibility(View.GONE);
                try {
                    if(response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result = new JSONObject(jsonString);
                        if (result.getInt("status")==1){
                            JSONArray jsonArray = result.getJSONArray("data");
                            // Only the first record of "data" is used; an empty array throws
                            // JSONException, and neither the save nor the navigation happens.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Server keys are stored under their own names, e.g. "Name" as "name"
                            // and "ListPrivate" as "listPrivate". Each getString throws if its
                            // field is missing, which leaves the earlier keys saved and stops
                            // before MainActivity opens.
                            MyUtils.SaveSharedPreference.set(context,"id",jsonObject.getString("id"));
                            MyUtils.SaveSharedPreference.set(context,"phone",jsonObject.getString("phone"));
                            MyUtils.SaveSharedPreference.set(context,"name",jsonObject.getString("Name"));
                            MyUtils.SaveSharedPreference.set(context,"email",jsonObject.getString("email"));
                            MyUtils.SaveSharedPreference.set(context,"username",jsonObject.getString("Username"));
                            MyUtils.SaveSharedPreference.set(context,"premium",jsonObject.getString("premium"));
                            MyUtils.SaveSharedPreference.set(context,"Type",jsonObject.getString("Type"));
                            MyUtils.SaveSharedPreference.set(context,"expire",jsonObject.getString("expire"));
                            MyUtils.SaveSharedPreference.set(context,"listPrivate",jsonObject.getString("ListPrivate"));
                            MyUtils.SaveSharedPreference.set(context,"listPass",jsonObject.getString("ListPass"));
                            MyUtils.SaveSharedPreference.set(context,"about",jsonObject.getString("about"));
                            MyUtils.SaveSharedPreference.set(context,"image",jsonObject.getString("image"));

                            startActivity(new Intent(context,MainActivity.class));
                        }
                        else{
                            // A status other than 1 still opens MainActivity and then shows the
                            // server's "data" text as the message.
                            startActivity(new Intent(context,MainActivity.class));

                            Toast.makeText(context, result.getString("data"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        startActivity(new Intent(context,MainActivity.class));

                        new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                indicatorView.setVisibility(View.GONE);
                startActivity(new Intent(context,MainActivity.class));
                new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();

            }
        });
    }
}
