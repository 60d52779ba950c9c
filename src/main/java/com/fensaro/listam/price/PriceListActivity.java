/*
 * Shows a set of price lists: either the signed-in user's own lists (intent extra "self") or
 * another store's lists, passed in as a serialized SearchStoreItem. SetupView picks the path. Self
 * mode calls SelfSetup with the id from shared preferences. Store mode may first refresh the store
 * record through FetchData; CheckPass then keeps private stores behind a password before
 * AnotherSetup loads their lists. Both loaders fill allItems and a name-sorted copy in items, and
 * SetupRecycler binds items to the adapter and wires the item, menu and search handlers. Create
 * and edit screens that return RESULT_OK, and a successful delete, all rerun SetupView to reload.
 */
package com.fensaro.listam.price;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.adapter.PriceListAdapter;
import com.fensaro.listam.classes.PriceListItem;
import com.fensaro.listam.classes.SearchStoreItem;
import com.fensaro.listam.items.ItemsListActivity;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the anonymous Retrofit callbacks and TextWatchers, where "this" means the
     * inner object, can still reach the activity for toasts, intents and dialogs.
     */
    private Context context=this;
    /**
     * True when the screen shows the signed-in user's own lists. It is read from the "self" extra
     * in SetupView and passed on to ItemsListActivity and the details dialog.
     */
    private boolean self=false;
    /**
     * Both stay null until CheckPass runs, which only happens in store mode; the refresh listener
     * null-checks passLl for that reason.
     */
    private EditText passEdt;
    private LinearLayout passLl;
    /**
     * allItems holds the lists in server order and is the source for searching. items is the
     * sorted, possibly filtered list the adapter shows. Filtering changes items in place, and each
     * loader replaces both lists before building a new adapter around items.
     */
    private List<PriceListItem>items,allItems;
    private PriceListAdapter adapter;
    /**
     * The store being viewed, taken from the "item" extra or rebuilt by FetchData; the refresh
     * listener reads it only when self is false.
     */
    private SearchStoreItem searchStoreItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        SetupView();
    }

    private void SetupView() {
        // The extras check only guards against a missing bundle. Without a "self" flag the screen
        // falls back to store mode, which then expects the "item" extra.
        if (getIntent().getExtras()!=null){
            self=getIntent().getBooleanExtra("self",false);
        }
        if (self){
            SelfSetup();
        }else {
            searchStoreItem=(SearchStoreItem) getIntent().getSerializableExtra("item");
            TextView toolbarTxt=findViewById(R.id.toolbar_txt);
            toolbarTxt.setText(searchStoreItem.name);
            // With "database" set, the passed store record is first refreshed from the server
            // before the password check; otherwise the passed record is used as it is.
            if (getIntent().getBooleanExtra("database",false)){
                FetchData();
            }else {
                CheckPass();
            }
        }
        SwipeRefreshLayout srl = findViewById(R.id.srl);
        // A refresh reruns just the list loader for the current mode, not the whole SetupView. It
        // clears the spinner straight away, before the request returns.
        srl.setOnRefreshListener(() -> {
            if (self){
                SelfSetup();
            }else if (!searchStoreItem.listPrivate.equals("1") || (passLl!=null && passLl.getVisibility()==View.GONE)){
                // a private store's lists reload only once its password has been entered
                AnotherSetup();
            }
            srl.setRefreshing(false);
        });
    }

    private void FetchData() {
        // Looks up the store by the phone number of the record from the intent. Only the first
        // entry of "data" is used; it replaces searchStoreItem, with time set to the current
        // clock.
        RetrofitClient.ApiUtils.getUserService().fetchData(searchStoreItem.phone,2).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result=new JSONObject(jsonString);
                        if (result.getInt("status")==1){
                            searchStoreItem=new SearchStoreItem();
                            JSONArray jsonArray = result.getJSONArray("data");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            searchStoreItem.id=jsonObject.getString("id");
                            searchStoreItem.phone=jsonObject.getString("phone");
                            searchStoreItem.name=jsonObject.getString("Name");
                            searchStoreItem.username=jsonObject.getString("Username");
                            searchStoreItem.listPrivate=jsonObject.getString("ListPrivate");
                            searchStoreItem.listPass=jsonObject.getString("ListPass");
                            searchStoreItem.about=jsonObject.getString("about");
                            searchStoreItem.image=jsonObject.getString("image");
                            searchStoreItem.time=System.currentTimeMillis();
                        }
                        // CheckPass runs for any 200 reply, so when status isn't 1 the password
                        // check falls back to the record from the intent.
                        CheckPass();
                    }else {
                        Toast.makeText(context, "مشکل در اتصال", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    private void CheckPass() {
        passEdt=findViewById(R.id.edt_pass);
        Button btnCheck=findViewById(R.id.btn_add);
        // Relabels the add button; in store mode, onClick's btn_add branch opens the store details
        // dialog instead of creating a list.
        btnCheck.setText("i");
        passLl=findViewById(R.id.ll_pass);
        // Only the exact string "1" marks a store as private; any other value loads the lists at
        // once.
        if (searchStoreItem.listPrivate.equals("1")){
            passLl.setVisibility(View.VISIBLE);
            passEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The password is checked on every edit. With listPass "abc", typing a, ab,
                    // abc unlocks on the third keystroke, and "abc " also matches because the
                    // input is trimmed; the comparison is case-sensitive.
                    if (s.toString().trim().equals(searchStoreItem.listPass)){
                        passLl.setVisibility(View.GONE);
                        AnotherSetup();
                    }
                }
            });
        }else {
            AnotherSetup();
        }
    }

    private void AnotherSetup() {
        RetrofitClient.ApiUtils.getUserService().priceListGetAll(searchStoreItem.id,0).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result=new JSONObject(jsonString);
                        if (result.getInt("status")==1){
                            JSONArray jsonArray = result.getJSONArray("data");
                            // Fresh lists are built on each load, so a refresh never mixes old and
                            // new entries.
                            allItems=new ArrayList<>();
                            items=new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                PriceListItem priceListItem=new PriceListItem();
                                priceListItem.id=jsonArray.getJSONObject(i).getString("id");
                                priceListItem.name=jsonArray.getJSONObject(i).getString("Name");
                                priceListItem.count=jsonArray.getJSONObject(i).getString("PriceCount");
                                priceListItem.priceNames1=jsonArray.getJSONObject(i).getString("PriceNames1");
                                priceListItem.priceNames2=jsonArray.getJSONObject(i).getString("PriceNames2");
                                priceListItem.priceNames3=jsonArray.getJSONObject(i).getString("PriceNames3");
                                priceListItem.priceNames4=jsonArray.getJSONObject(i).getString("PriceNames4");
                                priceListItem.priceNames5=jsonArray.getJSONObject(i).getString("PriceNames5");
                                priceListItem.priceNames6=jsonArray.getJSONObject(i).getString("PriceNames6");
                                priceListItem.userId=jsonArray.getJSONObject(i).getString("UserID");
                                // "items" must be a JSON integer. A bad value here, or any missing
                                // key, throws a JSONException for the whole response. That
                                // exception is only printed, so SetupRecycler isn't reached and
                                // the previous adapter stays on screen.
                                priceListItem.items=String.valueOf(jsonArray.getJSONObject(i).getInt("items"));
                                priceListItem.about=jsonArray.getJSONObject(i).getString("about");
                                priceListItem.image=jsonArray.getJSONObject(i).getString("image");
                                allItems.add(priceListItem);
                            }
                            items.addAll(allItems);
                            // String.compareTo orders by UTF-16 code units, so case and script
                            // matter: "Zeta" sorts before "alpha".
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            SetupRecycler();
                        }else {
                            Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "مشکل در اتصال", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    private void SelfSetup() {
        // Same parsing as AnotherSetup, but for the id saved in shared preferences, with no
        // password check.
        RetrofitClient.ApiUtils.getUserService().priceListGetAll(MyUtils.SaveSharedPreference.getString(context,"id"),0).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result=new JSONObject(jsonString);
                        if (result.getInt("status")==1){
                            allItems=new ArrayList<>();
                            items=new ArrayList<>();
                            JSONArray jsonArray = result.getJSONArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                PriceListItem priceListItem=new PriceListItem();
                                priceListItem.id=jsonArray.getJSONObject(i).getString("id");
                                priceListItem.name=jsonArray.getJSONObject(i).getString("Name");
                                priceListItem.count=jsonArray.getJSONObject(i).getString("PriceCount");
                                priceListItem.priceNames1=jsonArray.getJSONObject(i).getString("PriceNames1");
                                priceListItem.priceNames2=jsonArray.getJSONObject(i).getString("PriceNames2");
                                priceListItem.priceNames3=jsonArray.getJSONObject(i).getString("PriceNames3");
                                priceListItem.priceNames4=jsonArray.getJSONObject(i).getString("PriceNames4");
                                priceListItem.priceNames5=jsonArray.getJSONObject(i).getString("PriceNames5");
                                priceListItem.priceNames6=jsonArray.getJSONObject(i).getString("PriceNames6");
                                priceListItem.userId=jsonArray.getJSONObject(i).getString("UserID");
                                priceListItem.items=String.valueOf(jsonArray.getJSONObject(i).getInt("items"));
                                priceListItem.about=jsonArray.getJSONObject(i).getString("about");
                                priceListItem.image=jsonArray.getJSONObject(i).getString("image");
                                allItems.add(priceListItem);
                            }
                            items.addAll(allItems);
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            SetupRecycler();
                        }else {
                            Toast.makeText(context, "مشکل در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "مشکل در اتصال", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    private void SetupRecycler() {
        // Runs after every successful load and rebuilds the adapter around the current items list.
        RecyclerView mainRV=findViewById(R.id.rv_main);
        mainRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mainRV.setHasFixedSize(true);
        mainRV.setAdapter(adapter=new PriceListAdapter(context,items));
        adapter.OnClickListener((priceListItem, position) -> {
            // Opening a list passes the item and the self flag on, so the next screen knows
            // whether it shows the user's own data.
            startActivity(new Intent(context,ItemsListActivity.class).putExtra("item",priceListItem).putExtra("self",self));
        });
        adapter.OnMenuClickListener((priceListItem, position) -> {
            // A menu click opens the details dialog for that list; its edit, delete and share
            // callbacks are attached after show().
            PriceListDetails priceListDetails=new PriceListDetails(this,context,priceListItem.image,priceListItem.name,priceListItem.about,self,1,priceListItem.id);
            priceListDetails.show();
            priceListDetails.OnEditClickListener(() -> {
                // Request code 5 makes onActivityResult reload the screen when the editor returns
                // RESULT_OK.
                startActivityForResult(new Intent(context,CreatePriceList.class).putExtra("item",priceListItem).putExtra("isEdit",true),5);
                priceListDetails.dismiss();
            });
            priceListDetails.OnDeleteClickListener(() -> {
                AlertDialog alertDialog =new AlertDialog.Builder(context).setMessage("آیا مطمئن هستید که می خواهید این لیست را حذف کنی")
                        .setPositiveButton("آره", (dialog, which) -> {
                            // Deletion happens only on the positive button; the negative button
                            // just closes the alert.
                            RemovePriceList(priceListItem);
                            priceListDetails.dismiss();
                        }) .setNegativeButton("بیخیال",null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // The message and button views exist only once the dialog is shown, so the font is
                // applied after show() has returned.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                textView.setTypeface(face);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(face);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(face);
            });
            priceListDetails.OnShareClickListener(this::Share);
        });
        AppCompatEditText searchEdt=findViewById(R.id.edt_search);
        searchEdt.setBackground(MyUtils.BackgroundManager.RoundedBackground(context,new int[]{Color.WHITE,Color.WHITE},15,15,15,15, GradientDrawable.Orientation.BOTTOM_TOP));
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Filtering rebuilds items from allItems by substring match on the name, using the
                // query passed through ToEnglishNumber. With lists "Tea", "Steam" and "Rice",
                // typing "ea" keeps Tea and Steam. An empty box restores every list.
                if (s.toString().length()>0){
                    items.clear();
                    for (int i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).name.contains(MyUtils.FormatHelper.ToEnglishNumber(s.toString()))){
                            items.add(allItems.get(i));
                        }
                    }
                }else {
                    items.clear();
                    items.addAll(allItems);
                }
                Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                // notifyDataSetChanged is enough because the adapter holds this same items list
                // object.
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void Share() {
        try {
            // Builds a plain-text share message and shows a chooser; any exception thrown while
            // doing so is swallowed.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "لیستام");
            String shareMessage= "\nاپلیکیشن لیستام رو دانلود کن و از قیمت های روز محصولات با خبر شو\n";
            shareMessage = shareMessage + "https://cafebazaar.ir/app/com.fensaro.listam" + "\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "انتخاب"));
        } catch(Exception ignored) { }
    }
    private void RemovePriceList(PriceListItem priceListItem) {
        // Deletes by list id. On status 1 the whole screen reloads through SetupView, so the mode
        // and store are read again from the intent.
        RetrofitClient.ApiUtils.getUserService().priceListDelete(priceListItem.id,3).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code()==200){
                        String jsonString = response.body().getAsJsonObject().toString();
                        JSONObject result=new JSONObject(jsonString);
                        if (result.getInt("status")==1){
                            new MyUtils.CustomView.CustomToast().Create(context, "دسته بندی حذف شد").show();
                            SetupView();
                        }else {
                            new MyUtils.CustomView.CustomToast().Create(context, "عدم اضافه یا بروزرسانی شدن").show();
                        }
                    }else {
                        // Non-200 replies show a long toast instead of the server message.
                        Toast.makeText(context,"first", Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 5 and 10 both reload on RESULT_OK; this class launches CreatePriceList with code 5
        // for both creating and editing.
        if (requestCode==5 && resultCode==RESULT_OK){
            SetupView();
        }
        if (requestCode==10 && resultCode==RESULT_OK){
            SetupView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                if (self){
                    if (allItems==null) break; // my lists haven't loaded, so there is nothing to count yet
                    // Free accounts, marked by a "premium" preference of "0", can own at most
                    // three lists. With two lists the creator opens with count 2; with three the
                    // request is refused.
                    if (MyUtils.SaveSharedPreference.getString(context,"premium").equals("0")){
                        if (allItems.size()>2){
                            new MyUtils.CustomView.CustomToast().Create(context, "برای افزودن مقدار بیشتر لیست باید نسخه ویژه را تهیه فرمایید").show();
                        }else {
                            startActivityForResult(new Intent(context,CreatePriceList.class).putExtra("count",allItems.size()),5);
                        }
                    }else {
                        startActivityForResult(new Intent(context,CreatePriceList.class).putExtra("count",allItems.size()),5);
                    }
                }else {
                    // In store mode the same button shows the store's profile dialog with a share
                    // action.
                    PriceListDetails storeDetails=new PriceListDetails(this,context,searchStoreItem.image,searchStoreItem.name,searchStoreItem.about,false,0,searchStoreItem.name);
                    storeDetails.OnShareClickListener(this::Share);
                    storeDetails.show();
                }
                break;
            case R.id.btn_check:
                // Same check as the password TextWatcher, for users who tap the check button.
                if (passEdt.getText().toString().trim().equals(searchStoreItem.listPass)){
                    passLl.setVisibility(View.GONE);
                    AnotherSetup();
                }else {
                    new MyUtils.CustomView.CustomToast().Create(context, "رمز وارد شده با رمز لیست همخوانی ندارد").show();
                }
                break;
        }
    }
}
