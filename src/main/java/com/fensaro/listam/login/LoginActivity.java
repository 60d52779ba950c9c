/*
 * Starts phone-number login. The login button asks the SMS message service to send a code to the
 * entered number, and an HTTP 200 reply opens CodeActivity with that number as the "phone" extra.
 * The forgot-password text opens ForgotActivity instead.
 */
package com.fensaro.listam.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText usernameEdt;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SetupView();

    }

    private void SetupView() {
        usernameEdt = findViewById(R.id.edt_username);
    }

    private void Login(){
        // Only the HTTP status of this reply is checked; its body is ignored.
        RetrofitClient.ApiUtils.getUserServiceMessage().login("YOUR_SMS_API_USER","YOUR_SMS_API_KEY", MyUtils.FormatHelper.ToEnglishNumber(usernameEdt.getText().toString()),"لیستام").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(response.code()==200){
                    // The number is read from the field again when the reply arrives, so an edit
                    // made while the request was running changes the phone passed to CodeActivity.
                    startActivity(new Intent(context,CodeActivity.class).putExtra("phone", MyUtils.FormatHelper.ToEnglishNumber(usernameEdt.getText().toString())));
                }
                else{
                    // A non-200 status keeps the user on this screen with a retry message.
                    new MyUtils.CustomView.CustomToast().Create(context,"مشکل در برقراری اتصال، مجددا تلاش فرمایید").show();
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
        if(v.getId()==R.id.btn_login){
            Login();
        }
        else if(v.getId()==R.id.txt_forgot){
            startActivity(new Intent(context,ForgotActivity.class));
        }
    }

}
