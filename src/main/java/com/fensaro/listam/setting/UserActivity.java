/*
 * Lets the user edit the stored profile: a name, an about text and a round profile photo, each
 * first read from SaveSharedPreference. onCreate inflates the layout, and SetupView fills the
 * fields, adds a live character counter and loads the photo with Glide. onClick handles two views:
 * the send button posts the name and about text through the user service, and the logo opens a
 * dialog that either starts the crop library's picker or asks the server to delete the photo. A
 * cropped image returns through onActivityResult, which stores its path in resultPath and calls
 * UploadImage. Each network reply arrives in an asynchronous callback that can update preferences,
 * the logo and a toast.
 */
package com.fensaro.listam.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.utils.MyUtils.CustomView.CustomToast;
import com.fensaro.listam.utils.MyUtils.FormatHelper;
import com.fensaro.listam.utils.MyUtils.SaveSharedPreference;
import com.fensaro.listam.utils.RetrofitClient;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick switches on the clicked view's id, so a view whose id matches neither case is ignored.
 */
public class UserActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The initializer runs at construction and stores the activity itself. The Retrofit callbacks
     * and Glide calls use this field as their Context.
     */
    private Context context = this;
    private EditText nameEdt, aboutEdt;
    /**
     * Only a successful crop in onActivityResult sets this. It stays null until then, and
     * UploadImage treats null or empty as no file chosen.
     */
    private String resultPath;
    /**
     * Shown only while an upload is in flight and hidden again in both upload callbacks. Delete
     * requests never show it.
     */
    private AVLoadingIndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        SetupView();
    }

    private void SetupView(){
        nameEdt = findViewById(R.id.edt_name);
        aboutEdt = findViewById(R.id.edt_about);

        // Prefills the fields from the same preference keys that a successful save rewrites, so
        // the next opening shows the saved values.
        nameEdt.setText(SaveSharedPreference.getString(context, "name"));
        aboutEdt.setText(SaveSharedPreference.getString(context, "about"));

        final TextView countTxt = findViewById(R.id.txt_count);
        // Sets the counter once from the prefilled text, because the watcher only fires on later
        // edits. For example, a stored about text of 42 characters shows "42 / 300". The 300 is
        // only displayed; nothing here limits the length.
        countTxt.setText(String.format("%d / 300",aboutEdt.getText().toString().length()));
        aboutEdt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // The count is recomputed from the whole text after every edit, so a paste or a
                // deleted range still gives the right number.
                countTxt.setText(String.format("%d / 300",s.toString().length()));
            }
        });

        ImageView logo = findViewById(R.id.img_logo);
        // Loads the stored image address as a circle. The ic_photo drawable appears if the load
        // fails, for example when no image is stored.
        Glide.with(context)
                .load(SaveSharedPreference.getString(context, "image"))
                .circleCrop()
                .apply(new RequestOptions().error(R.drawable.ic_photo))
                .into(logo);

        indicatorView = findViewById(R.id.avi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                // A name made only of whitespace sends nothing and shows no message.
                if(nameEdt.getText().toString().trim().length()>0){
                    // The trimmed name goes through FormatHelper.ToEnglishNumber before sending,
                    // while the about text is only trimmed.
                    RetrofitClient.ApiUtils.getUserService()
                            .changeName(SaveSharedPreference.getString(context, "id"),
                                    FormatHelper.ToEnglishNumber(nameEdt.getText().toString().trim()),
                                    aboutEdt.getText().toString().trim(), 3)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                    try {
                                        // Only HTTP 200 is parsed. The Gson body is re-serialised
                                        // into org.json, so a missing key throws JSONException,
                                        // which the catch below turns into a toast.
                                        if(response.code()==200){
                                            String json = response.body().getAsJsonObject().toString();
                                            JSONObject json_data = new JSONObject(json);
                                            // Here status is compared as an int. The server's data
                                            // field is shown whatever the status, so a rejection
                                            // message also reaches the user.
                                            if(json_data.getInt("status")==1){
                                               // Preferences change only on status 1. The values
                                               // are read from the fields again when the reply
                                               // arrives.
                                               SaveSharedPreference.set(context, "name", nameEdt.getText().toString().trim());
                                               SaveSharedPreference.set(context, "about", aboutEdt.getText().toString().trim());
                                            }

                                            new CustomToast().Create(context, json_data.getString("data")).show();
                                        }
                                        else {
                                            Toast.makeText(context, "مشکل در اتصال", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onFailure(Call<JsonElement> call, Throwable t) {
                                    // Covers a failure with no HTTP response at all, such as no
                                    // network.
                                    new CustomToast().Create(context, "عدم اتصال به سرور").show();
                                }
                            });
                }
                break;
            case R.id.img_logo:
                // The positive button starts the crop activity from this activity, so its result
                // comes back to onActivityResult. The negative button calls RemoveUpload at once,
                // with no second confirmation.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage("تغییر عکس پروفایل واحد صنفی")
                        .setPositiveButton("گذاشتن عکس جدید", (dialog, which) -> CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(UserActivity.this))
                        .setNegativeButton("پاک کردن عکس", (dialog, which) -> RemoveUpload())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // Fonts can only be set after show(), because the message view and buttons exist
                // only then; before that, findViewById and getButton return null.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                textView.setTypeface(face);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(face);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(face);

                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The path is handed to UploadImage through the field, not as a parameter.
                resultPath = resultUri.getPath();
                UploadImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void UploadImage(){
        // A null or empty path skips the request and shows the toast in the else branch.
        if(resultPath!=null && !resultPath.equals("")) {
            indicatorView.setVisibility(View.VISIBLE);

            // Each key becomes a multipart part name and each value becomes that part's body.
            Map<String, RequestBody> map = new HashMap<>();

            File file = new File(resultPath);
            // The file is sent with a wildcard media type, whatever image format the crop
            // produced.
            RequestBody filePart = RequestBody.create(MediaType.parse("*/*"), file);
            // Multipart part name carries the file name for the server
            map.put("file\"; filename=\"" + file.getName() + "\"", filePart);
            // The user id travels as a plain-text part beside the file.
            map.put("id", RequestBody.create(MediaType.parse("text/plain"),
                    SaveSharedPreference.getString(context, "id")));

            RetrofitClient.ApiUtils.getUserService().profilePhotoUpload(map, 9)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            // The indicator is hidden before parsing, so it disappears on every
                            // outcome, including the catch branch.
                            indicatorView.setVisibility(View.GONE);
                            try {
                                if (response.code() == 200) {
                                    String json = Objects.requireNonNull(response.body()).getAsJsonObject().toString();
                                    JSONObject json_data = new JSONObject(json);
                                    // Here status is compared as a string. Android's
                                    // JSONObject.getString turns a numeric 1 into "1", so either
                                    // form the server sends matches.
                                    if(json_data.getString("status").equals("1")){
                                        // Stores the new photo address first, then reloads the
                                        // logo from that preference, so the screen shows what the
                                        // next SetupView will load. This load sets no error
                                        // drawable.
                                        SaveSharedPreference.set(context, "image", json_data.getString("photo"));
                                        Glide.with(context)
                                                .load(SaveSharedPreference.getString(context, "image"))
                                                .circleCrop()
                                                .into((ImageView) findViewById(R.id.img_logo));
                                    }

                                    new CustomToast().Create(context, json_data.getString("message")).show();
                                }
                                else{
                                    // For a non-200 reply, the raw error body text becomes the
                                    // toast. Reading it can throw IOException, which the catch
                                    // below handles.
                                    new CustomToast().Create(context, Objects.requireNonNull(response.errorBody()).string()).show();
                                }
                            } catch (JSONException | IOException e) {
                                new CustomToast().Create(context, "catch").show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            indicatorView.setVisibility(View.GONE);
                            new CustomToast().Create(context, "عدم اتصال به سرور").show();
                        }
                    });
        }
        else{
            new CustomToast().Create(context, "لطفا فایلی انتخاب کنید").show();
        }
    }

    /**
     * Sends the delete without showing the indicator. On status 1 the logo loads the photo address
     * the server returns, falling back to ic_photo. The "image" preference is left unchanged here.
     */
    private void RemoveUpload(){
        RetrofitClient.ApiUtils.getUserService().deleteProfile(SaveSharedPreference.getString(context, "id"), 10)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.code() == 200) {
                                String json = response.body().getAsJsonObject().toString();
                                JSONObject json_data = new JSONObject(json);

                                if(json_data.getInt("status")==1){
                                    Glide.with(context)
                                            .load(json_data.getString("photo"))
                                            .apply(new RequestOptions().error(R.drawable.ic_photo))
                                            .circleCrop()
                                            .into((ImageView) findViewById(R.id.img_logo));
                                }

                                new CustomToast().Create(context, json_data.getString("message")).show();
                            }
                            else{
                                // A non-200 reply shows only a fixed toast. The response body is
                                // not read.
                                Toast.makeText(context, "first", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        new CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
    }
}
