/*
 * Lets a user create or edit one price-list entry (a name, up to six price texts and an about
 * text) and, in edit mode, manage the entry's gallery images. onCreate calls SetupView, which
 * reads the launch extras; with isEdit set it loads the passed PriceListItem through EditPrice and
 * fetches the gallery through SlideShow. The send button runs CreateList, which posts an add or an
 * edit call and sets RESULT_OK on success. A cropped image goes through onActivityResult to
 * UploadImage. A successful upload, deletion or display toggle reloads the gallery through
 * SlideShow, while the remove icons delete one price through RemovePriceCallback.
 */
package com.fensaro.listam.price;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.shuhart.bubblepagerindicator.BubblePageIndicator;
import com.fensaro.listam.R;
import com.fensaro.listam.adapter.SlideShowAdapter;
import com.fensaro.listam.classes.PriceListItem;
import com.fensaro.listam.classes.SlideShowItem;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePriceList extends AppCompatActivity implements View.OnClickListener {
    /**
     * Held as a field so the anonymous callbacks and RemovePriceCallback can build toasts against
     * this activity.
     */
    Context context = this;
    private EditText nameEdt, price1, price2, price3, price4, price5, price6, aboutEdt;
    private ImageView remove1, remove2, remove3, remove4, remove5, remove6;
    /**
     * Package-private so RemovePriceCallback can hide the loading indicator when its request ends.
     */
    AVLoadingIndicatorView indicatorView;
    /**
     * Number of entries the caller reported through the "count" extra, raised by one after each
     * successful add; CreateList reads it for the premium gate.
     */
    private int amount = 0;
    /**
     * Package-private because RemovePriceCallback picks its failure toast from it; false unless
     * the "isEdit" extra is true.
     */
    boolean isEdit;
    /**
     * Set only in edit mode from the "item" extra; the remove, upload and gallery calls read its
     * id and stored price texts.
     */
    private PriceListItem priceListItem;

    private ViewPager slideVp;
    /**
     * Path of the compressed cropped image that UploadImage sends.
     */
    private String resultPath;
    private SlideShowAdapter slideShowAdapter;
    /**
     * Replaced with a fresh list on each gallery reload, then handed to a new SlideShowAdapter.
     */
    private List<SlideShowItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_price_list);
        SetupView();
    }

    private void SetupView() {
        nameEdt = findViewById(R.id.edt_name);
        price1 = findViewById(R.id.edt_price1);
        price2 = findViewById(R.id.edt_price2);
        price3 = findViewById(R.id.edt_price3);
        price4 = findViewById(R.id.edt_price4);
        price5 = findViewById(R.id.edt_price5);
        price6 = findViewById(R.id.edt_price6);
        remove1 = findViewById(R.id.img_remove1);
        remove2 = findViewById(R.id.img_remove2);
        remove3 = findViewById(R.id.img_remove3);
        remove4 = findViewById(R.id.img_remove4);
        remove5 = findViewById(R.id.img_remove5);
        remove6 = findViewById(R.id.img_remove6);
        aboutEdt = findViewById(R.id.edt_about);
        indicatorView = findViewById(R.id.avi);
        // Both gradient colors are the same, so the send button gets a single solid fill with
        // rounded corners.
        findViewById(R.id.btn_send).setBackground(MyUtils.BackgroundManager.SimpleRoundedBackground(context, new int[]{0xffd22e2d, 0xffd22e2d}, 5, GradientDrawable.Orientation.RIGHT_LEFT));

        // Without extras the screen acts as a plain create form. The result stays RESULT_CANCELED
        // until a save succeeds.
        if (getIntent().getExtras() != null) {
            // getBooleanExtra falls back to false, so extras without "isEdit" take the create
            // branch.
            isEdit = getIntent().getBooleanExtra("isEdit", false);
            if (isEdit) {
                priceListItem = (PriceListItem) getIntent().getSerializableExtra("item");
                EditPrice();
            } else {
                // With no "count" extra, amount stays 0 and the premium gate in CreateList cannot
                // block until two more adds succeed.
                amount = getIntent().getIntExtra("count", 0);
                setResult(RESULT_CANCELED);
            }
        } else
            setResult(RESULT_CANCELED);

        // Set once here from the current about text, so in edit mode it already counts the text
        // EditPrice loaded; the watcher below keeps it current as the user types.
        TextView countTxt = findViewById(R.id.txt_count);
        countTxt.setText(String.format("%d / 300", aboutEdt.getText().toString().length()));
        aboutEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                countTxt.setText(String.format("%d / 300", editable.toString().length()));
            }
        });

        // The gallery needs priceListItem.id, which exists only in edit mode, so the pager area
        // stays hidden on create.
        if (isEdit) {
            findViewById(R.id.rl_vp).setVisibility(View.VISIBLE);
            items = new ArrayList<>();
            SlideShow();
        }

    }

    /**
     * Fills the form from priceListItem; "na" is the marker for an empty price slot and is shown
     * as an empty field rather than as the literal text. All six remove icons are shown whether or
     * not a slot holds a price.
     */
    private void EditPrice() {
        nameEdt.setText(priceListItem.name);
        price1.setText(priceListItem.priceNames1);
        if (priceListItem.priceNames1.equals("na")) {
            price1.setText("");
        } else {
            price1.setText(priceListItem.priceNames1);
        }
        if (priceListItem.priceNames2.equals("na")) {
            price2.setText("");
        } else {
            price2.setText(priceListItem.priceNames2);
        }
        if (priceListItem.priceNames3.equals("na")) {
            price3.setText("");
        } else {
            price3.setText(priceListItem.priceNames3);
        }
        if (priceListItem.priceNames4.equals("na")) {
            price4.setText("");
        } else {
            price4.setText(priceListItem.priceNames4);
        }
        if (priceListItem.priceNames5.equals("na")) {
            price5.setText("");
        } else {
            price5.setText(priceListItem.priceNames5);
        }
        if (priceListItem.priceNames6.equals("na")) {
            price6.setText("");
        } else {
            price6.setText(priceListItem.priceNames6);
        }
        aboutEdt.setText(priceListItem.about);

        remove1.setVisibility(View.VISIBLE);
        remove2.setVisibility(View.VISIBLE);
        remove3.setVisibility(View.VISIBLE);
        remove4.setVisibility(View.VISIBLE);
        remove5.setVisibility(View.VISIBLE);
        remove6.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to save, pick a photo or remove one price slot.
        switch (view.getId()) {
            case R.id.btn_send:
                CreateList();
                break;

            case R.id.txt_add_photo:
                // The crop screen returns its result through onActivityResult with CropImage's
                // request code.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(CreatePriceList.this);
                break;

            // A slot whose stored value is "na" holds nothing on the server, so its remove click
            // does nothing; the same check guards each of the six slots.
            case R.id.img_remove1:
                if (!priceListItem.priceNames1.equals("na"))
                    RemovePrice(price1, "PriceNames1", "cost1");
                break;

            case R.id.img_remove2:
                if (!priceListItem.priceNames2.equals("na"))
                    RemovePrice(price2, "PriceNames2", "cost2");
                break;

            case R.id.img_remove3:
                if (!priceListItem.priceNames3.equals("na"))
                    RemovePrice(price3, "PriceNames3", "cost3");
                break;

            case R.id.img_remove4:
                if (!priceListItem.priceNames4.equals("na"))
                    RemovePrice(price4, "PriceNames4", "cost4");
                break;

            case R.id.img_remove5:
                if (!priceListItem.priceNames5.equals("na"))
                    RemovePrice(price5, "PriceNames5", "cost5");
                break;

            case R.id.img_remove6:
                if (!priceListItem.priceNames6.equals("na"))
                    RemovePrice(price6, "PriceNames6", "cost6");
                break;
        }
    }

    /**
     * Asks for confirmation before deleting; column and cost name the two server fields cleared
     * for this slot. The dialog's edit listener performs the delete and its delete listener only
     * dismisses.
     */
    private void RemovePrice(final EditText priceEdt, final String column, final String cost) {
        final MyUtils.CustomDialogClass customDialogClass = new MyUtils.CustomDialogClass(this, "هشدار!", "مطمئن هستید که می خواهید این قیمت را حذف کنید؟", "تایید می کنم", "بیخیال!");
        customDialogClass.show();

        customDialogClass.OnDeleteClickListener(() -> customDialogClass.dismiss());

        customDialogClass.OnEditClickListener(() -> {
            indicatorView.setVisibility(View.VISIBLE);

            // The indicator shown above is hidden again by RemovePriceCallback on either response
            // or failure.
            RetrofitClient.ApiUtils.getUserService()
                    .priceListRemovePrice(priceListItem.id, column, cost, 4)
                    .enqueue(new RemovePriceCallback(this, priceEdt));

            customDialogClass.dismiss();
        });
    }

    private void CreateList() {
        // Blocks saving, edits included, once amount is above 2 and the stored "premium" flag is
        // "0"; with a "count" extra of 3, every send only shows a toast and no request is made.
        if (amount > 2 && MyUtils.SaveSharedPreference.getString(context, "premium").equals("0")) {
            new MyUtils.CustomView.CustomToast().Create(context, "برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید").show();
        } else {
            // The name is required; a whitespace-only name is treated as empty.
            if (nameEdt.getText().toString().trim().length() > 0) {
                // count is the number of non-blank prices after trimming. With only price1 and
                // price3 filled it is 2, sent as "2". A whitespace-only field counts as blank and
                // becomes "na"; so does an "na" left from a send that failed.
                int count = 0;
                if (price1.getText().toString().trim().length() > 0 && !price1.getText().toString().trim().equals("na"))
                    count++;
                else
                    price1.setText("na");
                if (price2.getText().toString().trim().length() > 0 && !price2.getText().toString().trim().equals("na"))
                    count++;
                else
                    price2.setText("na");
                if (price3.getText().toString().trim().length() > 0 && !price3.getText().toString().trim().equals("na"))
                    count++;
                else
                    price3.setText("na");
                if (price4.getText().toString().trim().length() > 0 && !price4.getText().toString().trim().equals("na"))
                    count++;
                else
                    price4.setText("na");
                if (price5.getText().toString().trim().length() > 0 && !price5.getText().toString().trim().equals("na"))
                    count++;
                else
                    price5.setText("na");
                if (price6.getText().toString().trim().length() > 0 && !price6.getText().toString().trim().equals("na"))
                    count++;
                else
                    price6.setText("na");

                indicatorView.setVisibility(View.VISIBLE);
                Call<JsonElement> call;

                // Add and edit send the same form values; the edit call also carries
                // priceListItem.id. The name and prices pass through ToEnglishNumber while the
                // about text is sent as typed.
                if (!isEdit) {
                    call = RetrofitClient.ApiUtils.getUserService()
                            .priceListAdd(MyUtils.FormatHelper.ToEnglishNumber(nameEdt.getText().toString()),
                                    String.valueOf(count),
                                    MyUtils.SaveSharedPreference.getString(context, "id"),
                                    MyUtils.FormatHelper.ToEnglishNumber(price1.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price2.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price3.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price4.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price5.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price6.getText().toString()),
                                    aboutEdt.getText().toString(), 1);
                } else {
                    call = RetrofitClient.ApiUtils.getUserService()
                            .priceListEdit(MyUtils.FormatHelper.ToEnglishNumber(nameEdt.getText().toString()),
                                    String.valueOf(count),
                                    MyUtils.SaveSharedPreference.getString(context, "id"),
                                    MyUtils.FormatHelper.ToEnglishNumber(price1.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price2.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price3.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price4.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price5.getText().toString()),
                                    MyUtils.FormatHelper.ToEnglishNumber(price6.getText().toString()),
                                    aboutEdt.getText().toString(), priceListItem.id, 2);


                }

                // count is reassigned above, so the anonymous callback needs this effectively
                // final copy.
                int finalCount = count;
                call.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        indicatorView.setVisibility(View.GONE);
                        try {
                            // Only status 200 is parsed; getInt accepts the status as either the
                            // number 1 or the string "1".
                            if (response.code() == 200) {
                                String res = response.body().getAsJsonObject().toString();
                                JSONObject result = new JSONObject(res);
                                if (result.getInt("status") == 1) {
                                    if (!isEdit) {
                                        new MyUtils.CustomView.CustomToast().Create(context, "دسته بندی اضافه شد").show();

                                        // After a successful add the form is cleared for the next
                                        // entry and amount grows, so with a "count" extra of 2,
                                        // the first add raises it to 3 and the next send is
                                        // blocked for non-premium users.
                                        amount++;
                                        nameEdt.setText("");
                                        price1.setText("");
                                        price2.setText("");
                                        price3.setText("");
                                        price4.setText("");
                                        price5.setText("");
                                        price6.setText("");
                                        aboutEdt.setText("");
                                    } else {
                                        new MyUtils.CustomView.CustomToast().Create(context, "دسته بندی بروزرسانی شد").show();

                                        // The stored item takes the sent texts, "na" markers
                                        // included, so the remove checks in onClick and the next
                                        // EditPrice see the new state.
                                        priceListItem.name = nameEdt.getText().toString();
                                        priceListItem.count = String.valueOf(finalCount);
                                        priceListItem.priceNames1 = price1.getText().toString();
                                        priceListItem.priceNames2 = price2.getText().toString();
                                        priceListItem.priceNames3 = price3.getText().toString();
                                        priceListItem.priceNames4 = price4.getText().toString();
                                        priceListItem.priceNames5 = price5.getText().toString();
                                        priceListItem.priceNames6 = price6.getText().toString();
                                        priceListItem.about = aboutEdt.getText().toString();

                                        // Re-running SetupView refills the form through EditPrice,
                                        // turning "na" slots back into empty fields, and reloads
                                        // the gallery.
                                        SetupView();
                                    }
                                    // Set after each successful add or edit, so the caller gets
                                    // RESULT_OK even when later sends fail.
                                    setResult(RESULT_OK);
                                } else {
                                    if (!isEdit)
                                        new MyUtils.CustomView.CustomToast().Create(context, "عدم اضافه شدن").show();
                                    else
                                        new MyUtils.CustomView.CustomToast().Create(context, "عدا بروزرسانی شدن").show();
                                }

                            } else {
                                Toast.makeText(context, "مشکل در اتصال", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        indicatorView.setVisibility(View.GONE);
                        new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
            } else {
                new MyUtils.CustomView.CustomToast().Create(context, "ورود نام اجباری است").show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop request code is read as a crop result; other codes go to super only.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // CropImage hands back a file Uri; its path is compressed and the returned path
                // replaces it.
                resultPath = resultUri.getPath();

                resultPath = MyUtils.ImageReduction.compressImage(resultPath);
                UploadImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the library's message is shown and nothing is uploaded.
                Exception error = result.getError();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void UploadImage() {
        // Guards against a missing path before any request or indicator change.
        if (resultPath != null && !resultPath.equals("")) {
            indicatorView.setVisibility(View.VISIBLE);
            Map<String, RequestBody> params = new HashMap<>();
            File file = new File(resultPath);

            // The wildcard media type sends the image bytes without naming a concrete image type.
            RequestBody filePart = RequestBody.create(MediaType.parse("*/*"), file);

            // The key closes the quoted part name and adds a filename attribute, so when placed in
            // a multipart part's Content-Disposition it reads as a file part named file that
            // carries the image's own name.
            params.put("file\"; filename=\"" + file.getName() + "\"", filePart);
            // The entry id goes as a plain-text part so the server can attach the image to this
            // entry.
            params.put("id", RequestBody.create(MediaType.parse("text/plain"), priceListItem.id));

            RetrofitClient.ApiUtils.getUserService()
                    .listUpload(params, 6)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            indicatorView.setVisibility(View.GONE);
                            String res;
                            try {
                                // A non-200 reply shows the raw error body; reading it can throw
                                // IOException, which the catch below handles with the JSON errors.
                                if (response.code() == 200) {
                                    res = Objects.requireNonNull(response.body()).getAsJsonObject().toString();
                                    JSONObject result = new JSONObject(res);
                                    // getString yields "1" whether the server sends the status as
                                    // a number or a string; the server's message is shown on
                                    // success and failure alike.
                                    if (result.getString("status").equals("1")) {
                                        SlideShow();
                                    }
                                    new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                                    Log.i("ilasdasd", result.getString("message"));
                                } else {
                                    new MyUtils.CustomView.CustomToast().Create(context, response.errorBody().string()).show();

                                }
                            } catch (JSONException | IOException e) {
                                new MyUtils.CustomView.CustomToast().Create(context, "catch").show();

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            indicatorView.setVisibility(View.GONE);
                            new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                        }
                    });

        } else {
            new MyUtils.CustomView.CustomToast().Create(context, "لطفا فایلی انتخاب کنید").show();
        }
    }

    /**
     * Fetches this entry's gallery and rebuilds the pager with a new adapter and indicator binding
     * on every call, so uploads, deletions and display toggles all refresh through here.
     */
    private void SlideShow() {
        RetrofitClient.ApiUtils.getUserService()
                .getGalleryList(priceListItem.id, 8)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {
                            try {
                                String res = response.body().getAsJsonObject().toString();
                                JSONObject result = new JSONObject(res);
                                // A new list per reply keeps items from the previous load out of
                                // the pager.
                                items = new ArrayList<>();

                                if (result.getString("status").equals("1")) {
                                    JSONArray jsonArray = result.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        SlideShowItem slideShowItem = new SlideShowItem();
                                        slideShowItem.id = jsonObject.getString("id");
                                        slideShowItem.type = jsonObject.getString("type");
                                        slideShowItem.belong = jsonObject.getString("belong");
                                        slideShowItem.image = jsonObject.getString("image");
                                        slideShowItem.display = jsonObject.getString("display");

                                        items.add(slideShowItem);
                                    }

                                    slideVp = findViewById(R.id.vp_slide);
                                    slideShowAdapter = new SlideShowAdapter(context, items, true);
                                    BubblePageIndicator indicator = findViewById(R.id.indicator);
                                    slideVp.setAdapter(slideShowAdapter);
                                    indicator.setViewPager(slideVp);

                                    // Tapping an image asks for confirmation before RemoveUpload
                                    // deletes it; the negative button only closes the dialog.
                                    slideShowAdapter.OnClickListener((slideShowItem, position) -> {
                                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                                .setMessage("پاک کردن عکس")
                                                .setPositiveButton("بله", (dialog, which) -> RemoveUpload(slideShowItem))
                                                .setNegativeButton("بیخیال", (dialog, which) -> {

                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                        // The message view and buttons are looked up after show()
                                        // because the dialog creates them only when shown; they
                                        // then get the app font.
                                        TextView textView = alertDialog.findViewById(android.R.id.message);
                                        Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                                        textView.setTypeface(face);
                                        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        negativeButton.setTypeface(face);
                                        positiveButton.setTypeface(face);

                                    });

                                    // The adapter's display control flips the image's display flag
                                    // through ChangeDisplay.
                                    slideShowAdapter.OnDisplayListener((slideShowItem, position) -> ChangeDisplay(slideShowItem));
                                } else {
                                    new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                                    Log.i("ilasdasd", result.getString("message"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            new MyUtils.CustomView.CustomToast().Create(context, "مشکل در اتصال").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
    }

    private void ChangeDisplay(SlideShowItem slideShowItem) {
        String newDisplay;

        // Only "1" flips to "0"; any other value, such as "0" or an empty string, becomes "1".
        if (slideShowItem.display.equals("1")) {
            newDisplay = "0";
        } else
            newDisplay = "1";

        RetrofitClient.ApiUtils.getUserService()
                .displayChange(slideShowItem.id, newDisplay, 8)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.code() == 200) {
                                String res = response.body().getAsJsonObject().toString();
                                JSONObject result = new JSONObject(res);
                                // A status other than 1 leaves the gallery as it is and shows
                                // nothing.
                                if (result.getInt("status") == 1) {
                                    SlideShow();
                                    new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                                }

                            } else {
                                new MyUtils.CustomView.CustomToast().Create(context, "مشکل در اتصال").show();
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
    }

    private void RemoveUpload(SlideShowItem slideShowItem) {
        RetrofitClient.ApiUtils.getUserService()
                .deleteUpload(slideShowItem.id, 7)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            if (response.code() == 200) {
                                String res = response.body().getAsJsonObject().toString();
                                JSONObject result = new JSONObject(res);
                                // The gallery reloads only on status 1, but the server's message
                                // is shown either way.
                                if (result.getInt("status") == 1) {
                                    SlideShow();
                                }
                                new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();

                            } else {
                                Toast.makeText(context, "first", Toast.LENGTH_LONG).show();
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
    }


}
