/*
 * Sends a password-recovery request for the entered email when the check button is clicked, then
 * shows a toast based on the reply. The request runs asynchronously through Retrofit. Its callback
 * only shows messages and never leaves this screen.
 */
package com.fensaro.listam.login;

import android.content.Context;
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

public class ForgotActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText emailEdt;
    /**
     * Holds the activity for use inside the anonymous callback, where `this` would mean the
     * callback.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        SetupView();

    }

    private void SetupView() {
        emailEdt = findViewById(R.id.edt_email);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_check){
            // The input is trimmed and passed through ToEnglishNumber before it is sent with the
            // fixed argument 1. Nothing here checks the field first.
            RetrofitClient.ApiUtils.getUserService().passwordRecovery(MyUtils.FormatHelper.ToEnglishNumber(emailEdt.getText().toString().trim()),1).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    try {
                        if(response.code()==200) {
                            String jsonString = response.body().getAsJsonObject().toString();
                            JSONObject result = new JSONObject(jsonString);

                            // The server's "data" text is shown whatever the status, so success
                            // and error messages both come through this line.
                            new MyUtils.CustomView.CustomToast().Create(context,result.getString("data")).show();
                        }
                        else {
                            // A non-200 status shows a fixed literal text, not the server's reply.
                            Toast.makeText(context, "second", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body without a string "data" field lands here and shows an error toast
                        // as well as logging.
                        Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    new MyUtils.CustomView.CustomToast().Create(context,"عدم اتصال به سرور").show();
                }
            });
        }
    }
}
