/*
 * Provides the form for adding an item to a price list or editing an existing item, sending the
 * fields to a remote service through Retrofit; in edit mode it also manages the item's photo
 * gallery. SetupView reads the intent extras (the list, the edit flag, the item being edited and a
 * running item count), shows or hides the price fields and, when editing, fills the form and loads
 * the gallery with SlideShow. onClick either starts image cropping or submits the form; a cropped
 * image returns through onActivityResult, is compressed and handed to UploadImage. Each successful
 * upload, deletion (RemoveUpload) or visibility toggle (ChangeDisplay) calls SlideShow again,
 * which rebuilds the gallery list and pager adapter from the server's reply. isEdit, itemItem and
 * count are shared state that the asynchronous callbacks read and update.
 */
package com.fensaro.listam.items;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.shuhart.bubblepagerindicator.BubblePageIndicator;
import com.fensaro.listam.R;
import com.fensaro.listam.adapter.SlideShowAdapter;
import com.fensaro.listam.classes.ItemItem;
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

public class AddItem extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, used as the Context for toasts, dialogs, fonts and the gallery adapter.
     */
    private Context context = AddItem.this;

    private AppCompatEditText nameEdt, codeEdt, price1, price2, price3, price4, price5, price6, aboutEdt;
    private AVLoadingIndicatorView indicatorView;
    /**
     * The list the item belongs to: its id is sent with every add or edit, and priceNames1 to
     * priceNames6 decide which of the six price fields are shown.
     */
    private PriceListItem priceListItem;
    /**
     * Chooses between the add and edit requests and decides whether the gallery is shown; it stays
     * false when the intent has no extras.
     */
    private boolean isEdit;
    /**
     * Assigned only in edit mode; the gallery, upload, delete and toggle calls all use its id.
     */
    private ItemItem itemItem;
    /**
     * Item count passed in by the caller and incremented after each successful add; the premium
     * limit in onClick compares against it.
     */
    private int count;
    /**
     * Path of the compressed cropped image, written by onActivityResult and read by UploadImage.
     */
    private String resultPath;
    /**
     * Replaced by a new list each time the gallery is loaded.
     */
    private List<SlideShowItem> items;
    private SlideShowAdapter slideShowAdapter;
    private ViewPager slideVp;
    private CheckBox available;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        SetupView();
    }

    /**
     * Also called again after a successful edit, so the form is refilled from the updated itemItem
     * and the gallery is reloaded.
     */
    private void SetupView() {
        // The caller passes the extras under the keys "item", "isEdit", "count" and "itemItem".
        if (getIntent().getExtras() != null) {
            priceListItem = (PriceListItem) getIntent().getSerializableExtra("item");
            isEdit = getIntent().getBooleanExtra("isEdit", false);
            count = getIntent().getIntExtra("count", 0);
            if (isEdit) {
                itemItem = (ItemItem) getIntent().getSerializableExtra("itemItem");
            }

            TextView toolbarTxt = findViewById(R.id.toolbar_txt);
            toolbarTxt.setText(String.format("افزودن کالا : %s", priceListItem.name));
        }

        nameEdt = findViewById(R.id.edt_name);
        codeEdt = findViewById(R.id.edt_code);
        price1 = findViewById(R.id.edt_price1);
        price2 = findViewById(R.id.edt_price2);
        price3 = findViewById(R.id.edt_price3);
        price4 = findViewById(R.id.edt_price4);
        price5 = findViewById(R.id.edt_price5);
        price6 = findViewById(R.id.edt_price6);
        aboutEdt = findViewById(R.id.edt_about);
        indicatorView = findViewById(R.id.avi);
        available = findViewById(R.id.chk_available);

        // The value "na" marks an unused price slot and hides its field; any other value becomes
        // the field's hint after a fixed prefix. For example, priceNames2 = "na" hides price2,
        // which then stays empty and is sent as "-1".
        if (priceListItem.priceNames1.equals("na")) {
            price1.setVisibility(View.GONE);
        } else {
            price1.setHint("قیمت " + priceListItem.priceNames1);
        }
        if (priceListItem.priceNames2.equals("na")) {
            price2.setVisibility(View.GONE);
        } else {
            price2.setHint("قیمت " + priceListItem.priceNames2);
        }
        if (priceListItem.priceNames3.equals("na")) {
            price3.setVisibility(View.GONE);
        } else {
            price3.setHint("قیمت " + priceListItem.priceNames3);
        }
        if (priceListItem.priceNames4.equals("na")) {
            price4.setVisibility(View.GONE);
        } else {
            price4.setHint("قیمت " + priceListItem.priceNames4);
        }
        if (priceListItem.priceNames5.equals("na")) {
            price5.setVisibility(View.GONE);
        } else {
            price5.setHint("قیمت " + priceListItem.priceNames5);
        }
        if (priceListItem.priceNames6.equals("na")) {
            price6.setVisibility(View.GONE);
        } else {
            price6.setHint("قیمت " + priceListItem.priceNames6);
        }

        // The counter shows the about text's length against 300; it is a display only, and this
        // class sets no length limit.
        final TextView countTxt = findViewById(R.id.txt_count);
        countTxt.setText(String.format("%d / 300", aboutEdt.getText().toString().length()));
        // The watcher is registered before the edit-mode fields are filled, so the setText on
        // aboutEdt below also updates the counter.
        aboutEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including programmatic setText calls.
                countTxt.setText(String.format("%d / 300", s.toString().length()));
            }
        });

        if (isEdit) {
            nameEdt.setText(itemItem.name);
            codeEdt.setText(itemItem.code);
            aboutEdt.setText(itemItem.about);
            // Availability is stored as the strings "1" and "0"; any value other than "1" leaves
            // the box unchecked.
            if (itemItem.available.equals("1")) {
                available.setChecked(true);
            } else {
                available.setChecked(false);
            }

            // A cost of "-1" means the slot has no price and is shown as an empty field, mirroring
            // how onClick turns an empty field into "-1".
            if (itemItem.cost1.equals("-1")) {
                price1.setText("");
            } else {
                price1.setText(itemItem.cost1);
            }

            if (itemItem.cost2.equals("-1")) {
                price2.setText("");
            } else {
                price2.setText(itemItem.cost2);
            }

            if (itemItem.cost3.equals("-1")) {
                price3.setText("");
            } else {
                price3.setText(itemItem.cost3);
            }

            if (itemItem.cost4.equals("-1")) {
                price4.setText("");
            } else {
                price4.setText(itemItem.cost4);
            }

            if (itemItem.cost5.equals("-1")) {
                price5.setText("");
            } else {
                price5.setText(itemItem.cost5);
            }

            if (itemItem.cost6.equals("-1")) {
                price6.setText("");
            } else {
                price6.setText(itemItem.cost6);
            }


            // The gallery pager and the add-photo link are shown only in edit mode, because
            // uploads and gallery requests need itemItem.id.
            findViewById(R.id.rl_vp).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_add_photo).setVisibility(View.VISIBLE);

            // Starts empty; SlideShow fills it when the request returns.
            items = new ArrayList<>();

            SlideShow();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the add-photo link and the send button, told apart by view id.
        switch (view.getId()) {
            case R.id.txt_add_photo:
                // Opens the cropper; its result returns to onActivityResult under
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(AddItem.this);
                break;
            case R.id.btn_send:
                // When the stored "premium" preference is "0", the request is refused once count
                // exceeds 2. Starting from count 0, adds at 0, 1 and 2 succeed and raise count to
                // 3, so the fourth press is refused. The check does not look at isEdit, so it
                // applies to edits as well.
                if (count > 2 && MyUtils.SaveSharedPreference.getString(context, "premium").equals("0")) {
                    new MyUtils.CustomView.CustomToast().Create(context, "برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید").show();
                    return;
                }

                // The name is trimmed first, so a name made only of spaces is rejected.
                if (nameEdt.getText().toString().trim().length() == 0) {
                    new MyUtils.CustomView.CustomToast().Create(context, "نام کالا حتما باید وارد شود").show();
                    return;
                }

                // Each price is trimmed and has its inner spaces removed; an empty field becomes
                // "-1". For example, " 12 000 " becomes "12000" and "" becomes "-1". Hidden fields
                // are always empty, so they are sent as "-1".
                String cost1 = price1.getText().toString().trim().length() > 0 ? price1.getText().toString().trim().replace(" ", "") : "-1";
                String cost2 = price2.getText().toString().trim().length() > 0 ? price2.getText().toString().trim().replace(" ", "") : "-1";
                String cost3 = price3.getText().toString().trim().length() > 0 ? price3.getText().toString().trim().replace(" ", "") : "-1";
                String cost4 = price4.getText().toString().trim().length() > 0 ? price4.getText().toString().trim().replace(" ", "") : "-1";
                String cost5 = price5.getText().toString().trim().length() > 0 ? price5.getText().toString().trim().replace(" ", "") : "-1";
                String cost6 = price6.getText().toString().trim().length() > 0 ? price6.getText().toString().trim().replace(" ", "") : "-1";
                String availability = available.isChecked() ? "1" : "0";

                // Shown before the request starts; both callbacks hide it again.
                indicatorView.setVisibility(View.VISIBLE);

                // An empty code is written back into the field as "0", so "0" is both sent and
                // displayed. Unlike the name and costs, the code is not passed through
                // ToEnglishNumber.
                if (codeEdt.getText().toString().trim().equals("")) {
                    codeEdt.setText("0");
                }

                Call<JsonElement> call;
                // The two requests take the same fields, except that the edit also sends
                // itemItem.id; the trailing integer differs between them.
                if (!isEdit) {
                    call = RetrofitClient.ApiUtils.getUserService().itemsAdd(
                            MyUtils.FormatHelper.ToEnglishNumber(nameEdt.getText().toString()),
                            codeEdt.getText().toString(),
                            priceListItem.id,
                            MyUtils.FormatHelper.ToEnglishNumber(cost1),
                            MyUtils.FormatHelper.ToEnglishNumber(cost2),
                            MyUtils.FormatHelper.ToEnglishNumber(cost3),
                            MyUtils.FormatHelper.ToEnglishNumber(cost4),
                            MyUtils.FormatHelper.ToEnglishNumber(cost5),
                            MyUtils.FormatHelper.ToEnglishNumber(cost6),
                            aboutEdt.getText().toString(), availability,
                            1);
                } else {
                    call = RetrofitClient.ApiUtils.getUserService().itemsEdit(
                            MyUtils.FormatHelper.ToEnglishNumber(nameEdt.getText().toString()),
                            codeEdt.getText().toString(),
                            priceListItem.id,
                            MyUtils.FormatHelper.ToEnglishNumber(cost1),
                            MyUtils.FormatHelper.ToEnglishNumber(cost2),
                            MyUtils.FormatHelper.ToEnglishNumber(cost3),
                            MyUtils.FormatHelper.ToEnglishNumber(cost4),
                            MyUtils.FormatHelper.ToEnglishNumber(cost5),
                            MyUtils.FormatHelper.ToEnglishNumber(cost6),
                            aboutEdt.getText().toString(), itemItem.id, availability,
                            2);
                }

                // The request runs asynchronously; Retrofit on Android delivers these callbacks on
                // the main thread, so they can touch views directly.
                call.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        indicatorView.setVisibility(View.GONE);
                        try {
                            // Only HTTP 200 is parsed. The Gson body is turned back into text and
                            // reparsed with org.json.
                            if (response.code() == 200) {
                                String json = response.body().getAsJsonObject().toString();
                                JSONObject result = new JSONObject(json);
                                // A status of 1 means success; any other status shows the server's
                                // "message".
                                if (result.getInt("status") == 1) {
                                    // After an add, the text fields are cleared for the next item
                                    // while the availability box keeps its state.
                                    if (!isEdit) {
                                        count++;
                                        new MyUtils.CustomView.CustomToast().Create(context, "محصول اضافه شد").show();
                                        nameEdt.setText("");
                                        codeEdt.setText("");
                                        price1.setText("");
                                        price2.setText("");
                                        price3.setText("");
                                        price4.setText("");
                                        price5.setText("");
                                        price6.setText("");
                                        aboutEdt.setText("");
                                    } else {
                                        new MyUtils.CustomView.CustomToast().Create(context, "ممحصول بروزرسانی شد").show();
                                        // Copies the submitted field values into itemItem so that
                                        // the following SetupView call refills the form from them.
                                        itemItem.name = nameEdt.getText().toString();
                                        itemItem.code = codeEdt.getText().toString();
                                        itemItem.cost1 = price1.getText().toString();
                                        itemItem.cost2 = price2.getText().toString();
                                        itemItem.cost3 = price3.getText().toString();
                                        itemItem.cost4 = price4.getText().toString();
                                        itemItem.cost5 = price5.getText().toString();
                                        itemItem.cost6 = price6.getText().toString();
                                        itemItem.about = aboutEdt.getText().toString();
                                        itemItem.available = available.isChecked() ? "1" : "0";

                                        // Calling SetupView also calls SlideShow, because isEdit
                                        // is true, so the gallery is fetched again.
                                        SetupView();
                                    }
                                    // Marks the result OK after any successful add or edit; the
                                    // activity stays open.
                                    setResult(RESULT_OK);
                                } else {
                                    new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                                }
                            } else
                                Toast.makeText(context, "عدم اتصال داخلی", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // Parse errors are only logged, and the spinner has already been
                            // hidden.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Transport failures hide the spinner and show a connection message.
                        indicatorView.setVisibility(View.GONE);
                        new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cropper results are handled; a cancelled crop matches neither branch and is
        // ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped file's path is replaced by the path that compressImage returns, and
                // the upload starts at once.
                resultPath = resultUri.getPath();
                resultPath = MyUtils.ImageReduction.compressImage(resultPath);
                UploadImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void UploadImage() {
        // Guards against a missing path before any request is built.
        if (resultPath == null || resultPath.equals("")) {
            new MyUtils.CustomView.CustomToast().Create(context, "لطفا فایلی انتخاب کنید").show();
            return;
        }

        indicatorView.setVisibility(View.VISIBLE);

        Map<String, RequestBody> map = new HashMap<>();

        File file = new File(resultPath);
        RequestBody filePart = RequestBody.create(MediaType.parse("*/*"), file);
        // The key carries a filename attribute, so when the map is sent as multipart parts, the
        // part's Content-Disposition includes the file's name as well as the "file" field name.
        map.put("file\"; filename=\"" + file.getName() + "\"", filePart);
        // Links the upload to the item being edited; this needs itemItem, which exists only in
        // edit mode.
        map.put("id", RequestBody.create(MediaType.parse("text/plain"), itemItem.id));

        RetrofitClient.ApiUtils.getUserService().itemUpload(map, 5).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                indicatorView.setVisibility(View.GONE);
                try {
                    if (response.code() == 200) {
                        String json = Objects.requireNonNull(response.body()).getAsJsonObject().toString();
                        JSONObject result = new JSONObject(json);
                        // Status is compared as the string "1" here, while the add, toggle and
                        // delete replies are read with getInt. On success the gallery is reloaded;
                        // the server's message is shown in either case.
                        if (result.getString("status").equals("1")) {
                            SlideShow();
                        }
                        new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                    } else
                        new MyUtils.CustomView.CustomToast().Create(context, response.errorBody().string()).show();
                } catch (JSONException | IOException e) {
                    // Parse or error-body read failures show a fixed short text and are logged.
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
    }

    private void SlideShow() {
        // Fetches the item's gallery. It runs on entering edit mode and after every successful
        // upload, deletion, display toggle and edit.
        RetrofitClient.ApiUtils.getUserService().getGalleryItem(itemItem.id, 7).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response)  {
                // Unlike the other callbacks, this accepts any 2xx status, not only 200.
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().getAsJsonObject().toString();
                        JSONObject result = new JSONObject(json);

                        // The list is replaced before the status check. When the status is not
                        // "1", the pager keeps its previous adapter, which still holds the old
                        // list.
                        items = new ArrayList<>();

                        if (result.getString("status").equals("1")) {
                            JSONArray array = result.getJSONArray("data");
                            // Each entry must have id, type, belong, image and display; a missing
                            // key throws JSONException, which drops the whole load with only a log
                            // entry.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                SlideShowItem slideShowItem = new SlideShowItem();
                                slideShowItem.id = jsonObject.getString("id");
                                slideShowItem.type = jsonObject.getString("type");
                                slideShowItem.belong = jsonObject.getString("belong");
                                slideShowItem.image = jsonObject.getString("image");
                                slideShowItem.display = jsonObject.getString("display");
                                items.add(slideShowItem);
                            }
                            slideVp = findViewById(R.id.vp_slide);
                            // A new adapter is built on every load and bound to the pager and the
                            // bubble indicator.
                            slideShowAdapter = new SlideShowAdapter(context, items, true);
                            BubblePageIndicator indicator = findViewById(R.id.indicator);
                            slideVp.setAdapter(slideShowAdapter);
                            indicator.setViewPager(slideVp);

                            // Tapping a slide asks for confirmation; only the positive button
                            // deletes the upload.
                            slideShowAdapter.OnClickListener((slideShowItem, position) -> {
                                AlertDialog alertDialog = new AlertDialog.Builder(context)
                                        .setMessage("پاک کردن عکس")
                                        .setPositiveButton("بله", (dialog, which) -> RemoveUpload(slideShowItem))
                                        .setNegativeButton("بیخیال", (dialog, which) -> { })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();

                                // The font is set after show(), because the dialog's message view
                                // and buttons exist only once it is shown.
                                TextView textView = alertDialog.findViewById(android.R.id.message);
                                Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                                textView.setTypeface(face);
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(face);
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(face);
                            });

                            // The adapter's display action flips that upload's visibility through
                            // ChangeDisplay.
                            slideShowAdapter.OnDisplayListener((slideShowItem, position) -> ChangeDisplay(slideShowItem));
                        } else {
                            new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    new MyUtils.CustomView.CustomToast().Create(context, "مشکل در اتصال").show();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    private void ChangeDisplay(SlideShowItem slideShowItem) {
        // Flips "1" to "0"; any other value, including "0", becomes "1".
        String newDisplay = slideShowItem.display.equals("1") ? "0" : "1";

        RetrofitClient.ApiUtils.getUserService().displayChange(slideShowItem.id, newDisplay, 8).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String jsonTxt = response.body().getAsJsonObject().toString();
                        JSONObject jsonObject = new JSONObject(jsonTxt);
                        // On status 1, the gallery is reloaded and the message shown; any other
                        // status shows nothing.
                        if (jsonObject.getInt("status") == 1) {
                            SlideShow();
                            new MyUtils.CustomView.CustomToast().Create(context, jsonObject.getString("message")).show();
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
        // Deletes one upload by its own id, not the item's id.
        RetrofitClient.ApiUtils.getUserService().deleteUpload(slideShowItem.id, 7).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String jsonTxt = response.body().getAsJsonObject().toString();
                        JSONObject jsonObject = new JSONObject(jsonTxt);
                        if (jsonObject.getInt("status") == 1) {
                            SlideShow();
                        }
                        // The server's message is shown whatever the status, so a refusal is also
                        // reported.
                        new MyUtils.CustomView.CustomToast().Create(context, jsonObject.getString("message")).show();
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
}
