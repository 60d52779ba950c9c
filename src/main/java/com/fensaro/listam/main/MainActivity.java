/*
 * Runs the home screen from one shared list, items, which the adapter displays and two sources
 * refill in place: the local history table from DatabaseManager and the server's store search.
 * Each change to the search box picks the source. isHistory records which source currently fills
 * the list, so the row click handler knows whether to save the tapped store to history or to mark
 * the intent with "database". Buying premium is two chained requests: the price request's answer
 * feeds the payment request, and that answer opens a page.
 */
package com.fensaro.listam.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.adapter.SearchStoreAdapter;
import com.fensaro.listam.classes.SearchStoreItem;
import com.fensaro.listam.login.LoginActivity;
import com.fensaro.listam.price.PriceListActivity;
import com.fensaro.listam.setting.SettingActivity;
import com.fensaro.listam.utils.DatabaseManager;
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

/**
 * Home screen: searches stores by username, shows the search history when nothing is searched,
 * and leads to login (guests) or to the user's own lists, settings and premium.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the anonymous Retrofit callbacks and the TextWatcher, where this would
     * name the inner object, can still reach the activity for toasts, intents and the adapter.
     */
    private Context context = this;
    private DatabaseManager databaseManager;
    private List<SearchStoreItem> items;
    private SearchStoreAdapter adapter;
    /**
     * True while items holds history rows, false once a successful search has filled it; a failed
     * or refused search leaves both the flag and the list as they were.
     */
    private boolean isHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SetupView();
    }

    /**
     * Order matters: databaseManager and adapter must exist before the final ShowHistory call,
     * which reads the first and notifies the second.
     */
    private void SetupView() {
        databaseManager = new DatabaseManager(context);
        // getString gives an empty string for a missing key, so a device that never saved an id
        // counts as a guest. A guest sees only the login button, with lists, setting and premium
        // hidden; a signed-in user sees the reverse.
        boolean guest = MyUtils.SaveSharedPreference.getString(context, "id").length() == 0;
        findViewById(R.id.btn_login).setVisibility(guest ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_lists).setVisibility(guest ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_setting).setVisibility(guest ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_premium).setVisibility(guest ? View.GONE : View.VISIBLE);

        // The same list instance goes to the adapter, and ShowHistory and SearchStore only clear
        // it, refill it and notify, so it must never be reassigned or the adapter would keep
        // showing the old one.
        items = new ArrayList<>();
        RecyclerView mainRV = findViewById(R.id.rv_main);
        mainRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mainRV.setAdapter(adapter = new SearchStoreAdapter(context, items));
        adapter.OnClickListener((searchStoreItem, position) -> {
            Intent intent = new Intent(context, PriceListActivity.class).putExtra("item", searchStoreItem);
            if (isHistory) {
                // the saved entry may be old, so the store is fetched again by its phone
                intent.putExtra("database", true);
            } else {
                // A tapped search result is written to history with the current time, so it rises
                // to the top of the newest-first history; the saved time is the moment of the tap,
                // not the time set while parsing the search.
                ContentValues values = new ContentValues();
                values.put("id", searchStoreItem.id);
                values.put("Name", searchStoreItem.name);
                values.put("Username", searchStoreItem.username);
                values.put("ListPrivate", searchStoreItem.listPrivate);
                values.put("ListPass", searchStoreItem.listPass);
                values.put("time", System.currentTimeMillis());
                values.put("about", searchStoreItem.about);
                values.put("image", searchStoreItem.image);
                values.put("phone", searchStoreItem.phone);
                // InsertData with an id already in history replaces that row, as
                // DatabaseManagerTest checks, so tapping the same store twice keeps one entry
                // holding the newer time and fields.
                databaseManager.InsertData("history", values);
            }
            startActivity(intent);
        });

        EditText searchEdt = findViewById(R.id.edt_search);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change. Text that is not blank after trimming is searched with
                // Persian or Arabic-Indic digits made ASCII, so typing ۰۹۱۲ sends 0912; clearing
                // the box, or leaving only spaces, brings the history back.
                if (s.toString().trim().length() > 0)
                    SearchStore(MyUtils.FormatHelper.ToEnglishNumber(s.toString().trim()));
                else
                    ShowHistory();
            }
        });
        ShowHistory();
    }

    private void ShowHistory() {
        isHistory = true;
        items.clear();
        items.addAll(databaseManager.getHistory());
        adapter.notifyDataSetChanged();
    }

    private void SearchStore(String username) {
        // The second argument, 7, is sent as it stands. Retrofit on Android delivers these
        // callbacks on the main thread, which is what lets onResponse change items and call the
        // adapter directly.
        RetrofitClient.ApiUtils.getUserService().searchStore(username, 7).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        // The Gson body is turned back into text and reparsed with org.json, so a
                        // missing or mistyped key below surfaces as a JSONException, caught at the
                        // end.
                        JSONObject result = new JSONObject(response.body().getAsJsonObject().toString());
                        // Status 1 carries the store array in data; any other status carries a
                        // message in data, shown as a toast while the displayed list stays as it
                        // was.
                        if (result.getInt("status") == 1) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            // The flag flips only here, after a successful answer, so the click
                            // handler treats these rows as fresh search results.
                            isHistory = false;
                            items.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchStoreItem searchStoreItem = new SearchStoreItem();
                                searchStoreItem.id = jsonObject.getString("id");
                                searchStoreItem.phone = jsonObject.getString("phone");
                                searchStoreItem.name = jsonObject.getString("Name");
                                searchStoreItem.username = jsonObject.getString("Username");
                                searchStoreItem.listPrivate = jsonObject.getString("ListPrivate");
                                searchStoreItem.listPass = jsonObject.getString("ListPass");
                                searchStoreItem.about = jsonObject.getString("about");
                                searchStoreItem.image = jsonObject.getString("image");
                                // The answer holds no time, so each row takes the moment it was
                                // parsed.
                                searchStoreItem.time = System.currentTimeMillis();
                                items.add(searchStoreItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            new MyUtils.CustomView.CustomToast().Create(context, result.getString("data")).show();
                        }
                    } else {
                        // A non-200 code shows a general connection toast; onFailure below shows a
                        // different one when no answer arrives at all.
                        new MyUtils.CustomView.CustomToast().Create(context, "مشکل در اتصال").show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged, and the user sees no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    //asks the premium price, then sends the payment request for it
    private void Premium() {
        // The price is read from data as a string without checking status and handed unchanged to
        // Pay, so the payment request starts only after this answer arrives.
        RetrofitClient.ApiUtils.getUserService().premiumCost().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject result = new JSONObject(response.body().getAsJsonObject().toString());
                        Pay(result.getString("data"));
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

    private void Pay(String amount) {
        RetrofitClient.ApiUtils.getUserService().send("YOUR_PAYMENT_API_KEY", amount, "listam://premium").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject result = new JSONObject(response.body().getAsJsonObject().toString());
                        // status 1 comes with the payment page to open; anything else with its reason
                        if (result.getInt("status") == 1)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getString("url"))));
                        else
                            new MyUtils.CustomView.CustomToast().Create(context, result.getString("message")).show();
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

    @Override
    public void onClick(View v) {
        // Dispatches by view id: login, lists and setting start other screens, premium starts the
        // two-request chain, and txt_clear empties the history.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.btn_lists:
                startActivity(new Intent(context, PriceListActivity.class).putExtra("self", true));
                break;
            case R.id.btn_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.btn_premium:
                Premium();
                break;
            case R.id.txt_clear:
                databaseManager.clearHistory();
                // The list is reloaded only while it shows history; search results on screen stay
                // until the box is cleared.
                if (isHistory) ShowHistory();
                break;
        }
    }
}
