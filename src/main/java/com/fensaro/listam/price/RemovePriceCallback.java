/*
 * Handles the reply to a single-price removal started by CreatePriceList.RemovePrice, acting on
 * that activity and on the price field being cleared. Both outcomes hide the activity's loading
 * indicator. A 200 reply with status 1 empties the field and sets RESULT_OK on the activity; any
 * other status shows a failure toast chosen by the activity's isEdit flag.
 */
package com.fensaro.listam.price;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.fensaro.listam.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemovePriceCallback implements Callback<JsonElement> {
    /**
     * Used for its indicator, context and isEdit fields and to set its result.
     */
    final CreatePriceList activity;
    /**
     * The price field that gets cleared once the server confirms removal.
     */
    final EditText priceEdt;

    RemovePriceCallback(CreatePriceList activity, EditText priceEdt) {
        this.activity = activity;
        this.priceEdt = priceEdt;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        activity.indicatorView.setVisibility(View.GONE);
        try {
            if (response.code() == 200) {
                String res = response.body().getAsJsonObject().toString();
                JSONObject result = new JSONObject(res);
                // getInt accepts the status as the number 1 or the string "1".
                if (result.getInt("status") == 1) {
                    new MyUtils.CustomView.CustomToast().Create(activity.context, "دسته بندی بروزرسانی شد").show();

                    // Only the visible field is cleared; the activity's stored item keeps its old
                    // text for this slot.
                    priceEdt.setText("");
                    // Marks the activity's result as changed so its caller gets RESULT_OK when it
                    // closes.
                    activity.setResult(CreatePriceList.RESULT_OK);
                } else {
                    if (!activity.isEdit)
                        new MyUtils.CustomView.CustomToast().Create(activity.context, "عدم اضافه شدن").show();
                    else
                        new MyUtils.CustomView.CustomToast().Create(activity.context, "عدا بروزرسانی شدن").show();
                }

            } else {
                Toast.makeText(activity.context, "first", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        activity.indicatorView.setVisibility(View.GONE);
        new MyUtils.CustomView.CustomToast().Create(activity.context, "عدم اتصال به سرور").show();
    }
}
