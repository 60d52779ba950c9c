/*
 * Shows a product's title and description with either a single image or a server-loaded slide
 * gallery, plus edit, delete and share buttons whose actions come from the caller. The constructor
 * only stores values. onCreate builds the window and calls SetupView, which picks the media branch
 * from `type` and wires the three buttons. For types 1 and 2, SlideShow enqueues an asynchronous
 * request, and the pager, adapter and indicator are created only when that response arrives. The
 * button handlers read the listener fields at click time, so the setters may also be called after
 * the dialog is shown.
 */
package com.fensaro.listam.price;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.shuhart.bubblepagerindicator.BubblePageIndicator;
import com.fensaro.listam.R;
import com.fensaro.listam.adapter.SlideShowAdapter;
import com.fensaro.listam.classes.SlideShowItem;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceListDetails extends Dialog {
    /**
     * `image` is used only in the type 0 branch, and `id` only as the key of the gallery request.
     */
    private String image, id;
    /**
     * These three stay null until a successful gallery response with status "1" fills them in.
     */
    private ViewPager slideVp;
    private BubblePageIndicator indicator;
    private Context context;
    private SlideShowAdapter slideShowAdapter;
    private String product, description;
    /**
     * When false, the edit and delete buttons are hidden in SetupView.
     */
    private boolean self;
    /**
     * Set through the OnXClickListener methods and read only inside the button click lambdas.
     */
    private OnEditClickListener onEditClickListener;
    private OnDeleteClickListener onDeleteClickListener;
    private OnShareClickListener onShareClickListener;
    /**
     * Chooses the media branch: 0 for a single image, 1 or 2 for a fetched gallery.
     */
    private int type;

    /**
     * The dialog is built on `activity`, while `context` is used for Glide, toasts and starting
     * ImageViewer. `type` 0 shows `image` alone, 1 and 2 load a gallery for `id`, and any other
     * value skips both media branches.
     */
    public PriceListDetails(Activity activity, Context context, String image, String product, String description, boolean self, int type, String id) {
        super(activity);
        this.image = image;
        this.context = context;
        this.product = product;
        this.description = description;
        this.self = self;
        this.type = type;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.w_price_list_details);
        Window window = this.getWindow();
        // The layout is applied only if a window exists; it makes the dialog fill the screen width
        // while its height follows the content.
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SetupView();
    }

    private void SetupView() {
        // A type other than 0, 1 or 2 matches no case, so no image is loaded and no request is
        // made; the text and buttons below are still set up.
        switch (type) {
            case 0:
                ImageView imageView = findViewById(R.id.img_photo);
                imageView.setVisibility(View.VISIBLE);
                // If Glide cannot load `image`, the ic_error drawable is shown instead.
                Glide.with(context).load(image).apply(new RequestOptions().error(R.drawable.ic_error)).into(imageView);
                // Hides the pager container so only the single image is visible.
                findViewById(R.id.rl_vp).setVisibility(View.GONE);
                break;
            case 1:
            // Both gallery types share one path; SlideShow tells them apart by `type` when it
            // picks the request.
            case 2:
                SlideShow();
                break;
        }
        TextView title = findViewById(R.id.txt_title);
        title.setText(product);
        TextView desc = findViewById(R.id.txt_desc);
        desc.setText(description);
        // Hiding the edit and delete views keeps them from being tapped, even though their click
        // listeners are still attached below.
        if (!self) {
            findViewById(R.id.img_edit).setVisibility(View.GONE);
            findViewById(R.id.img_delete).setVisibility(View.GONE);
        }
        findViewById(R.id.img_edit).setOnClickListener(view -> {
            onEditClickListener.onClick();
        });
        findViewById(R.id.img_delete).setOnClickListener(view -> {
            onDeleteClickListener.onClick();
        });
        findViewById(R.id.img_share).setOnClickListener(view -> {
            onShareClickListener.onClick();
        });
    }

    private void SlideShow() {
        Call<JsonElement> galleryCall;
        // Type 1 requests the gallery list for `id`; every other type that reaches here, which is
        // type 2, requests a gallery item.
        if (type == 1) galleryCall = RetrofitClient.ApiUtils.getUserService().getGalleryList(id, 8);
        else galleryCall = RetrofitClient.ApiUtils.getUserService().getGalleryItem(id, 7);
        galleryCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Only 2xx responses are parsed; any other code shows a fixed toast.
                if (response.isSuccessful()) {
                    try {
                        // Converts the Gson body back to text and parses it again with org.json,
                        // because the code that follows reads it through JSONObject.
                        String responseString = response.body().getAsJsonObject().toString();
                        JSONObject jsonObjectData = new JSONObject(responseString);
                        List<SlideShowItem> shows = new ArrayList<>();
                        if (jsonObjectData.getString("status").equals("1")) {
                            JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                            // Each entry must have all five keys, since getString throws
                            // JSONException when a key is missing; this ends the loop and skips
                            // the pager setup through the catch below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tempObject = jsonArray.getJSONObject(i);
                                SlideShowItem slideShowItem = new SlideShowItem();
                                slideShowItem.id = tempObject.getString("id");
                                slideShowItem.type = tempObject.getString("type");
                                slideShowItem.belong = tempObject.getString("belong");
                                slideShowItem.image = tempObject.getString("image");
                                slideShowItem.display = tempObject.getString("display");
                                // only items whose display flag is "0" are shown
                                if (tempObject.getString("display").equals("0"))
                                    shows.add(slideShowItem);
                            }
                            // Example: three entries with display "1", "0", "0" give two slides;
                            // if all are filtered out, the error image is shown but an empty pager
                            // is still attached.
                            if (shows.size() == 0)
                                findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                            slideVp = findViewById(R.id.vp_slide);
                            slideShowAdapter = new SlideShowAdapter(context, shows, false);
                            indicator = findViewById(R.id.indicator);
                            slideVp.setAdapter(slideShowAdapter);
                            // The adapter is set on the pager before the indicator is bound to it.
                            indicator.setViewPager(slideVp);
                            findViewById(R.id.rl_vp).setVisibility(View.VISIBLE);
                            // Tapping a slide opens ImageViewer and passes that slide's image
                            // under the "url" extra.
                            slideShowAdapter.OnClickListener((slideShowItem, position) -> {
                                context.startActivity(new Intent(context, ImageViewer.class).putExtra("url", slideShowItem.image));
                            });
                        } else {
                            // When status is not "1", the server's "message" is shown in a toast
                            // and logged, and the pager stays untouched.
                            new MyUtils.CustomView.CustomToast().Create(context, jsonObjectData.getString("message")).show();
                            Log.i("ilasdasd", jsonObjectData.getString("message"));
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
                // Runs on network errors or when the call cannot complete, and shows a fixed
                // toast.
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    /**
     * Setters only store the callback; calling one again replaces the previous listener.
     */
    public void OnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void OnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void OnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public interface OnEditClickListener {
        void onClick();
    }

    public interface OnDeleteClickListener {
        void onClick();
    }

    public interface OnShareClickListener {
        void onClick();
    }
}
