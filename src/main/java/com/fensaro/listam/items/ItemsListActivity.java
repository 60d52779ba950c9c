/*
 * Shows the items of one price list as a table that can be searched, sorted, filtered by
 * availability, edited and exported. SetupView reads the price list and a self flag from the
 * launching intent, starts a Retrofit fetch and wires the search box. The fetch callback fills
 * allItems with every item and copies it into items, which CreateTable turns into rows. allItems
 * keeps the full fetched set, while items is the view that search, sort and the availability
 * toggle rebuild from it. Successful deletes, and adds or edits that return RESULT_OK, end in
 * SetupView, which reloads the whole list from the server.
 */
package com.fensaro.listam.items;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.fensaro.listam.R;
import com.fensaro.listam.classes.ItemItem;
import com.fensaro.listam.classes.PriceListItem;
import com.fensaro.listam.price.PriceListDetails;
import com.fensaro.listam.utils.DatabaseManager;
import com.fensaro.listam.utils.MyUtils;
import com.fensaro.listam.utils.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick reacts only to the btn_add and img_menu view ids; a click from any other view id does
 * nothing.
 */
public class ItemsListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself; the anonymous callbacks and listeners below use it for toasts, views
     * and dialogs, where this would name the callback instead.
     */
    private Context context = this;
    /**
     * True while only items whose available field is "1" are shown. It is read only for the popup
     * label, in menu case 12 and by the text search, which keeps to available items while it is set.
     */
    private boolean isAvailable = false;
    /**
     * Assigned only in SelfSetup, with a new instance on each call, so it stays null when the list
     * is not the user's own.
     */
    private DatabaseManager databaseManager;
    /**
     * Rows CreateTable draws, in their drawn order. It holds the same ItemItem objects as
     * allItems, so a search, sort or filter changes which entries appear and in what order, never
     * the items themselves.
     */
    private List<ItemItem> items;
    /**
     * Every item of the last successful fetch, in server order. Search and the availability toggle
     * rebuild items from it, and the premium limit in onClick counts its size.
     */
    private List<ItemItem> allItems;
    /**
     * Read from the "item" extra. Its id selects what the server returns and deletes, its name
     * titles the toolbar, and each priceNamesN that is not "na" adds the matching cost column to
     * the table, the sort submenu and the CSV.
     */
    private PriceListItem priceListItem;
    /**
     * Read from the "self" boolean extra, false when absent. When true, the add button stays
     * visible and the menu gains delete-all and CSV export; it is also passed on to
     * PriceListDetails.
     */
    private boolean self = false;
    /**
     * The watcher CommonSetup last added, kept so the next call can remove it; it is still null
     * during the first call.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);
        // Everything, including the first fetch, starts from SetupView, which also serves as the
        // full reload after add, edit and delete.
        SetupView();
    }

    private void SetupView() {
        // priceListItem stays null when the intent has no extras, and both fetches and CommonSetup
        // read it without a check, so callers must pass the "item" extra. Each SetupView call
        // reads the extras again, so column names come from the launching intent.
        if (getIntent().getExtras() != null) {
            priceListItem = (PriceListItem) getIntent().getSerializableExtra("item");
            self = getIntent().getBooleanExtra("self", false);
        }
        // The fetch is asynchronous: CommonSetup runs before any data arrives, and the table is
        // drawn later from the fetch callback.
        if (self)
            SelfSetup();
        else
            AnotherSetup();
        CommonSetup();
        SwipeRefreshLayout srl = findViewById(R.id.srl);
        // A pull to refresh repeats the same setup. setRefreshing(false) runs at once, before the
        // server answers, so the spinner stops before the new rows appear.
        srl.setOnRefreshListener(() -> {
            if (self)
                SelfSetup();
            else
                AnotherSetup();
            CommonSetup();
            srl.setRefreshing(false);
        });

        HorizontalScrollView hsv = findViewById(R.id.hsv);
        // Scrolls the horizontal container to its right end; CreateTable posts the same scroll
        // again once it has refilled the table.
        hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }

    private void AnotherSetup() {
        // Fresh empty lists replace the old ones before the request goes out, so search sees no
        // items until the response fills them, while the old rows stay on screen because
        // CreateTable is not called here.
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        // The request uses the price list id, and only an HTTP 200 whose JSON status is 1 is
        // parsed. Retrofit on Android delivers these callbacks on the main thread, so they may
        // touch views directly.
        RetrofitClient.ApiUtils.getUserService().itemsAllGet(priceListItem.id, 0).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().getAsJsonObject().toString();
                        JSONObject object = new JSONObject(json);
                        if (object.getInt("status") == 1) {
                            // Refills the current lists, so a second fetch in flight adds no copies.
                            allItems.clear();
                            items.clear();
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ItemItem itemItem = new ItemItem();
                                // Every key is read with getString or getInt, which throw
                                // JSONException when a key is missing. The loop then stops with
                                // allItems partly filled and items still empty, the catch only
                                // logs, and CreateTable is skipped.
                                itemItem.id = jsonArray.getJSONObject(i).getString("id");
                                itemItem.name = jsonArray.getJSONObject(i).getString("Name");
                                itemItem.code = jsonArray.getJSONObject(i).getString("Code");
                                itemItem.priceList = jsonArray.getJSONObject(i).getString("PriceList");
                                itemItem.cost1 = jsonArray.getJSONObject(i).getString("cost1");
                                itemItem.cost2 = jsonArray.getJSONObject(i).getString("cost2");
                                itemItem.cost3 = jsonArray.getJSONObject(i).getString("cost3");
                                itemItem.cost4 = jsonArray.getJSONObject(i).getString("cost4");
                                itemItem.cost5 = jsonArray.getJSONObject(i).getString("cost5");
                                itemItem.cost6 = jsonArray.getJSONObject(i).getString("cost6");
                                itemItem.about = jsonArray.getJSONObject(i).getString("about");
                                // image arrives as a number and is kept as text; CreateTable
                                // parses it back and ticks the image box when it is above zero, so
                                // 3 becomes "3" and shows checked, while 0 shows unchecked.
                                itemItem.image = String.valueOf(jsonArray.getJSONObject(i).getInt("image"));
                                itemItem.available = jsonArray.getJSONObject(i).getString("available");
                                allItems.add(itemItem);
                            }
                            // items receives the same objects and is then sorted by name with
                            // String.compareTo, which compares UTF-16 code units and is
                            // case-sensitive: "Bolt" sorts before "axle".
                            items.addAll(allItems);
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            CreateTable();
                        } else {
                            // Any other status shows the message string the server sent.
                            Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-200 HTTP code shows a short fixed toast; the lists stay as the
                        // empty ones created before the request.
                        Toast.makeText(context, "second", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network or conversion failure shows a custom toast and leaves the lists empty.
                new MyUtils.CustomView.CustomToast().Create(context, "عدم اتصال به سرور").show();
            }
        });
    }

    private void SelfSetup() {
        // Apart from creating the DatabaseManager, the request, parsing and sorting here match
        // AnotherSetup.
        databaseManager = new DatabaseManager(context);
        allItems = new ArrayList<>();
        items = new ArrayList<>();
        Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
        RetrofitClient.ApiUtils.getUserService().itemsAllGet(priceListItem.id, 0).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().getAsJsonObject().toString();
                        JSONObject object = new JSONObject(json);
                        if (object.getInt("status") == 1) {
                            // Refills the current lists, so a second fetch in flight adds no copies.
                            allItems.clear();
                            items.clear();
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ItemItem itemItem = new ItemItem();
                                itemItem.id = jsonArray.getJSONObject(i).getString("id");
                                itemItem.name = jsonArray.getJSONObject(i).getString("Name");
                                itemItem.code = jsonArray.getJSONObject(i).getString("Code");
                                itemItem.priceList = jsonArray.getJSONObject(i).getString("PriceList");
                                itemItem.cost1 = jsonArray.getJSONObject(i).getString("cost1");
                                itemItem.cost2 = jsonArray.getJSONObject(i).getString("cost2");
                                itemItem.cost3 = jsonArray.getJSONObject(i).getString("cost3");
                                itemItem.cost4 = jsonArray.getJSONObject(i).getString("cost4");
                                itemItem.cost5 = jsonArray.getJSONObject(i).getString("cost5");
                                itemItem.cost6 = jsonArray.getJSONObject(i).getString("cost6");
                                itemItem.about = jsonArray.getJSONObject(i).getString("about");
                                itemItem.image = String.valueOf(jsonArray.getJSONObject(i).getInt("image"));
                                itemItem.available = jsonArray.getJSONObject(i).getString("available");
                                allItems.add(itemItem);
                            }
                            items.addAll(allItems);
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            CreateTable();
                        } else {
                            // Unlike AnotherSetup, a status other than 1 shows a fixed text here
                            // instead of the server's message.
                            Toast.makeText(context, "first", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "second", Toast.LENGTH_SHORT).show();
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

    private void CommonSetup() {
        // CommonSetup needs priceListItem but not the fetched items, so it can run while the fetch
        // is still pending.
        TextView toolbarTxt = findViewById(R.id.toolbar_txt);
        toolbarTxt.setText(priceListItem.name);
        AppCompatEditText searchEdt = findViewById(R.id.edt_search);
        searchEdt.setBackground(MyUtils.BackgroundManager.RoundedBackground(context, new int[]{Color.WHITE, Color.WHITE}, 15, 15, 15, 15, GradientDrawable.Orientation.BOTTOM_TOP));
        // CommonSetup runs again on every reload, so the previous watcher is taken off first.
        searchEdt.removeTextChangedListener(searchWatcher);
        searchEdt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query rebuilds items from allItems, keeping entries whose name or
                // code contains the query after MyUtils.FormatHelper.ToEnglishNumber has run on
                // it. Matching is a case-sensitive substring test: "12" keeps code "A120" and name
                // "Box 12" but not "A1-2". An empty box restores every item.
                if (s.toString().length() > 0) {
                    items.clear();
                    for (int i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).name.contains(MyUtils.FormatHelper.ToEnglishNumber(s.toString())) ||
                                allItems.get(i).code.contains(MyUtils.FormatHelper.ToEnglishNumber(s.toString()))) {
                            items.add(allItems.get(i));
                        }
                    }
                } else {
                    items.clear();
                    items.addAll(allItems);
                }
                // With the available-only filter on, the search keeps to available items.
                if (isAvailable)
                    for (int i = items.size() - 1; i >= 0; i--)
                        if (!items.get(i).available.equals("1"))
                            items.remove(i);
                // Each change re-sorts by name, so a code or cost order picked from the menu lasts
                // only until the next edit of the search text.
                Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                CreateTable();
            }
        });
        // Nothing in this class shows the add button again, so for another user's list it stays
        // hidden across reloads.
        if (!self)
            findViewById(R.id.btn_add).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole table from items on every call; removeAllViews comes first, or each call
     * would add a second header and another copy of every row.
     */
    private void CreateTable() {
        TableLayout tableLayout = findViewById(R.id.tl_items);
        tableLayout.removeAllViews();
        // Header cells go in the same order as the data cells below: #, name, code, each cost
        // column whose price name is not "na", image, available. With only priceNames1 set, that
        // makes six columns.
        TableRow tableRow = getTableRow();
        // One LayoutParams with weight 1 is shared by every cell of every row.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.weight = 1;
        TextView newTV = new TextView(context);
        TextViewSetup(params, newTV, "#", R.color.colorPrimary);
        tableRow.addView(newTV);
        newTV = new TextView(context);
        TextViewSetup(params, newTV, "نام کالا", R.color.colorPrimary);
        tableRow.addView(newTV);
        newTV = new TextView(context);
        TextViewSetup(params, newTV, "کد کالا", R.color.colorPrimary);
        tableRow.addView(newTV);
        if (!priceListItem.priceNames1.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames1, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        if (!priceListItem.priceNames2.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames2, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        if (!priceListItem.priceNames3.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames3, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        if (!priceListItem.priceNames4.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames4, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        if (!priceListItem.priceNames5.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames5, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        if (!priceListItem.priceNames6.equals("na")) {
            newTV = new TextView(context);
            TextViewSetup(params, newTV, priceListItem.priceNames6, R.color.colorPrimary);
            tableRow.addView(newTV);
        }
        newTV = new TextView(context);
        TextViewSetup(params, newTV, "تصویر", R.color.colorPrimary);
        tableRow.addView(newTV);
        newTV = new TextView(context);
        TextViewSetup(params, newTV, "موجود", R.color.colorPrimary);
        tableRow.addView(newTV);
        tableLayout.addView(tableRow);
        for (int i = 0; i < items.size(); i++) {
            tableRow = getTableRow();

            newTV = new TextView(context);
            // The number is the row's position in the current view, counted from 1, not the item's
            // id, so it changes with every search, sort or filter.
            TextViewSetup(params, newTV, String.format("%d", i + 1), R.color.colorPrimary);
            tableRow.addView(newTV);

            newTV = new TextView(context);
            TextViewSetup(params, newTV, items.get(i).name, R.color.black);
            tableRow.addView(newTV);

            newTV = new TextView(context);
            TextViewSetup(params, newTV, items.get(i).code, R.color.black);
            tableRow.addView(newTV);

            if (!priceListItem.priceNames1.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                // "-1" is shown as "-". Any other cost is parsed as a long and grouped by the
                // default locale, so "1500000" becomes "1,500,000" where the separator is a comma;
                // text that is not a whole number throws NumberFormatException out of CreateTable.
                if (items.get(i).cost1.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost1)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            // The cost2 to cost6 cells repeat the cost1 cell, each gated by its own price name.
            if (!priceListItem.priceNames2.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                if (items.get(i).cost2.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost2)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            if (!priceListItem.priceNames3.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                if (items.get(i).cost3.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost3)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            if (!priceListItem.priceNames4.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                if (items.get(i).cost4.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost4)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            if (!priceListItem.priceNames5.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                if (items.get(i).cost5.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost5)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            if (!priceListItem.priceNames6.equals("na")) {
                newTV = new TextView(context);
                newTV.setLayoutParams(params);
                if (items.get(i).cost6.equals("-1"))
                    newTV.setText("-");
                else
                    newTV.setText(String.format("%,d", Long.parseLong(items.get(i).cost6)));
                newTV.setGravity(Gravity.RIGHT);
                newTV.setTextColor(ContextCompat.getColor(context, R.color.black));
                newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
                newTV.setPadding(20, 0, 20, 0);
                tableRow.addView(newTV);
            }
            CheckBox imageCheckBox = new CheckBox(context);
            // The image box is ticked when the stored value parses above zero; an image value that
            // is not an integer throws NumberFormatException here.
            if (Integer.parseInt(items.get(i).image) > 0)
                imageCheckBox.setChecked(true);
            else
                imageCheckBox.setChecked(false);
            // Both boxes are made neither clickable nor focusable, so they only display state.
            imageCheckBox.setClickable(false);
            imageCheckBox.setFocusable(false);
            // Before Lollipop, CheckBox has no setButtonTintList, so CompoundButtonCompat applies
            // the tint; from Lollipop the box's press animation is also removed with
            // setStateListAnimator(null).
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(imageCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            } else {
                imageCheckBox.setStateListAnimator(null);
                imageCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            }
            tableRow.addView(imageCheckBox);
            CheckBox availableCheckBox = new CheckBox(context);
            if (items.get(i).available.equals("1"))
                availableCheckBox.setChecked(true);
            else
                availableCheckBox.setChecked(false);
            availableCheckBox.setClickable(false);
            availableCheckBox.setFocusable(false);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(availableCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            } else {
                availableCheckBox.setStateListAnimator(null);
                availableCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            }
            tableRow.addView(availableCheckBox);

            // Rows at even indexes get a gray background, so the rows numbered 1, 3 and 5 are
            // shaded and the header is not.
            if (i % 2 == 0)
                tableRow.setBackgroundColor(ContextCompat.getColor(context, R.color.gray200));

            tableLayout.addView(tableRow);

            int finalI = i;
            // The long-click handlers read items.get(finalI) when they fire, not when the row is
            // built, so they rely on the table being rebuilt whenever items changes.
            tableRow.setOnLongClickListener(view -> {
                // Opens the item's detail dialog with its image, name, about text, id and the self
                // flag.
                PriceListDetails priceListDetails = new PriceListDetails(this, context, items.get(finalI).image,
                        items.get(finalI).name, items.get(finalI).about, self, 2, items.get(finalI).id);
                priceListDetails.show();
                priceListDetails.OnEditClickListener(() -> {
                    // Edit opens AddItem with the item, the price list and isEdit true under
                    // request code 10; onActivityResult reloads on RESULT_OK.
                    startActivityForResult(new Intent(context, AddItem.class)
                            .putExtra("itemItem", items.get(finalI))
                            .putExtra("isEdit", true)
                            .putExtra("item", priceListItem), 10);
                    priceListDetails.dismiss();
                });
                priceListDetails.OnDeleteClickListener(() -> {
                    // Delete asks for confirmation first; only the positive button calls
                    // RemoveItem and closes the detail dialog, while the negative button just
                    // closes the question.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage("آیا مطمئن هستید که می خواهید این کالا را حذف کنی")
                            .setPositiveButton("آره", (dialogInterface, i1) -> {
                                RemoveItem(items.get(finalI));
                                priceListDetails.dismiss();
                            })
                            .setNegativeButton("بیخیال", null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    // The font is set after show(), because the dialog's message view and buttons
                    // exist only once it is shown; before that these lookups return null.
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    Typeface face = ResourcesCompat.getFont(context, R.font.sans);
                    textView.setTypeface(face);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(face);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(face);
                });
                priceListDetails.OnShareClickListener(() -> {
                    // Share sends a fixed invitation text through the system chooser; any
                    // exception is swallowed, so a failure shows nothing.
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "لیستام");
                        String shareMessage = "\nاپلیکیشن لیستام رو دانلود کن و از قیمت های روز محصولات با خبر شو\n";
                        shareMessage = shareMessage + "https://cafebazaar.ir/app/com.fensaro.listam" + "\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "انتخاب"));
                    } catch (Exception ignored) {

                    }
                });
                // Returning false leaves the long click unconsumed, so the framework may still run
                // its own long-press handling for the row.
                return false;
            });
        }
        HorizontalScrollView hsv = findViewById(R.id.hsv);
        // The scroll is posted 100 ms later so it runs after the new rows have been laid out and
        // the scroll range includes them.
        hsv.postDelayed(() -> hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT), 100L);
    }

    /**
     * color is a color resource id, not a color value.
     */
    private void TextViewSetup(TableRow.LayoutParams params, TextView newTV, String text, int color) {
        // Gives header and text cells the same right gravity, sans font and 20 px side padding
        // that the cost cells set by hand.
        newTV.setLayoutParams(params);
        newTV.setText(text);
        newTV.setGravity(Gravity.RIGHT);
        newTV.setTextColor(ContextCompat.getColor(context, color));
        newTV.setTypeface(ResourcesCompat.getFont(context, R.font.sans));
        newTV.setPadding(20, 0, 20, 0);
    }

    private void RemoveItem(ItemItem itemItem) {
        // Deletes one item on the server by its id. Status 1 reloads everything through SetupView
        // instead of removing the row locally, so the table reflects the server's list; any other
        // outcome keeps the current table.
        RetrofitClient.ApiUtils.getUserService().itemsDelete(itemItem.id, 3).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().getAsJsonObject().toString();
                        JSONObject object = new JSONObject(json);
                        if (object.getInt("status") == 1) {
                            SetupView();
                        } else {
                            new MyUtils.CustomView.CustomToast().Create(context, "عدم حذف محصول").show();
                        }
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

    private void RemoveAllProduct() {
        // Deletes every item of the current price list on the server; success shows a custom toast
        // and then reloads through SetupView. Another status or HTTP code leaves the table as it
        // is.
        RetrofitClient.ApiUtils.getUserService().itemsDeleteAll(priceListItem.id, 4).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().getAsJsonObject().toString();
                        JSONObject object = new JSONObject(json);
                        if (object.getInt("status") == 1) {
                            new MyUtils.CustomView.CustomToast().Create(context, "حصولات حذف شدند").show();
                            SetupView();
                        } else {
                            new MyUtils.CustomView.CustomToast().Create(context, "عدم حذف محصولات").show();
                        }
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

    private TableRow getTableRow() {
        // Rows get the pixel size that MyUtils.DensityTools gives for 10 dp as both top and bottom
        // margin and padding.
        int spacing = MyUtils.DensityTools.convertDpToPixel(context, 10);
        TableRow tableRow = new TableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, spacing, 0, spacing);
        tableRow.setLayoutParams(rowParams);
        tableRow.setGravity(Gravity.RIGHT);
        tableRow.setPadding(0, spacing, 0, spacing);
        return tableRow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 comes from adding and 10 from editing; either reloads the list on
        // RESULT_OK, and a cancel or any other result leaves the table untouched.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK)
            SetupView();
        if (requestCode == 10 && resultCode == Activity.RESULT_OK)
            SetupView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // The limit applies only when the stored premium value equals "0"; any other value
                // skips it.
                if (MyUtils.SaveSharedPreference.getString(context, "premium").equals("0")) {
                    // When premium is "0", adding is allowed only while allItems has at most 2
                    // entries. With 2 items a third can still be added; with 3 it is refused. The
                    // "count" extra sends allItems.size() too, so a search or filter can't shrink it.
                    if (allItems.size() > 2) {
                        new MyUtils.CustomView.CustomToast().Create(context, "برای افزودن مقدار بیشتر مصول به این لیست باید نسخه ویژه را تهیه فرمایید").show();
                    } else {
                        startActivityForResult(new Intent(context, AddItem.class)
                                .putExtra("item", priceListItem)
                                .putExtra("isEdit", false)
                                .putExtra("count", allItems.size()), 5);
                    }
                } else {
                    // With any other premium value, AddItem opens with the same extras and no size
                    // check.
                    startActivityForResult(new Intent(context, AddItem.class)
                            .putExtra("item", priceListItem)
                            .putExtra("isEdit", false)
                            .putExtra("count", allItems.size()), 5);
                }
                break;
            case R.id.img_menu:
                // The popup is built anew on each tap, themed through a ContextThemeWrapper with
                // the MyPopUpMenu style, and anchored to the menu icon.
                Context wrapper = new ContextThemeWrapper(this, R.style.MyPopUpMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, findViewById(R.id.img_menu));
                // Delete-all (id 1) and CSV export (id 11) appear only on the user's own list.
                if (self) {
                    popupMenu.getMenu().add(Menu.NONE, 1, 1, "پاک کردن همه");
                    popupMenu.getMenu().add(Menu.NONE, 11, 12, "خروجی فایل CSV");
                }
                // Sort ids 2 to 4 are fixed; ids 5 to 10 map to cost1 to cost6 and appear only for
                // price names that are not "na", the same rule the table uses for columns.
                SubMenu sub = popupMenu.getMenu().addSubMenu("مرتب سازی براساس");
                sub.add(Menu.NONE, 2, 2, "نام");
                sub.add(Menu.NONE, 3, 3, "کد");
                sub.add(Menu.NONE, 4, 4, "زمان اضافه شدن");
                if (!priceListItem.priceNames1.equals("na"))
                    sub.add(Menu.NONE, 5, 5, priceListItem.priceNames1);
                if (!priceListItem.priceNames2.equals("na"))
                    sub.add(Menu.NONE, 6, 6, priceListItem.priceNames2);
                if (!priceListItem.priceNames3.equals("na"))
                    sub.add(Menu.NONE, 7, 7, priceListItem.priceNames3);
                if (!priceListItem.priceNames4.equals("na"))
                    sub.add(Menu.NONE, 8, 8, priceListItem.priceNames4);
                if (!priceListItem.priceNames5.equals("na"))
                    sub.add(Menu.NONE, 9, 9, priceListItem.priceNames5);
                if (!priceListItem.priceNames6.equals("na"))
                    sub.add(Menu.NONE, 10, 10, priceListItem.priceNames6);

                // Id 12 toggles the available-only filter; its label, chosen from isAvailable,
                // names the mode a tap will switch to.
                if (isAvailable)
                    popupMenu.getMenu().add(Menu.NONE, 12, 11, "همه کالاها");
                else
                    popupMenu.getMenu().add(Menu.NONE, 12, 11, "فقط کالاهای موجود");
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(menuItem -> {

                    switch (menuItem.getItemId()) {
                        case 1:
                            // Clearing the list asks first; the dialog's delete action calls
                            // RemoveAllProduct and its other button only dismisses.
                            MyUtils.CustomDialogClass customDialogClass = new MyUtils.CustomDialogClass(this,
                                    "آیا مطمئن از حذف همه محصولات این گروه هستید",
                                    "با انتخاب بله همه ی کالا های داخل این لیست حذف می شوند",
                                    "خیر", "بله!");
                            customDialogClass.show();
                            customDialogClass.OnDeleteClickListener(() -> {
                                RemoveAllProduct();
                                customDialogClass.dismiss();
                            });
                            customDialogClass.OnEditClickListener(customDialogClass::dismiss);
                            break;
                        case 2:
                            // The sorts reorder items in place, so they keep any search or
                            // availability filter, and they last until the next search edit,
                            // filter toggle or reload.
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            CreateTable();
                            break;
                        case 3:
                            // Codes compare as text, so "10" sorts before "9" and "B2" before
                            // "a1".
                            Collections.sort(items, (o1, o2) -> o1.code.compareTo(o2.code));
                            CreateTable();
                            break;
                        case 4:
                            // Ids are parsed as ints and ordered ascending, so "7" comes before
                            // "12"; a non-numeric id throws NumberFormatException.
                            Collections.sort(items, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                            CreateTable();
                            break;
                        case 5:
                            // Costs are parsed as long, as the table shows them. Entries of "-1",
                            // which the table shows as "-", sort before every real price.
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost1), Long.parseLong(o2.cost1)));
                            CreateTable();
                            break;
                        // Cases 6 to 10 sort by cost2 to cost6 in the same way as case 5.
                        case 6:
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost2), Long.parseLong(o2.cost2)));
                            CreateTable();
                            break;
                        case 7:
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost3), Long.parseLong(o2.cost3)));
                            CreateTable();
                            break;
                        case 8:
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost4), Long.parseLong(o2.cost4)));
                            CreateTable();
                            break;
                        case 9:
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost5), Long.parseLong(o2.cost5)));
                            CreateTable();
                            break;
                        case 10:
                            Collections.sort(items, (o1, o2) -> Long.compare(Long.parseLong(o1.cost6), Long.parseLong(o2.cost6)));
                            CreateTable();
                            break;
                        case 11:
                            // Without the write permission, both storage permissions are requested
                            // under REQUEST_EXTERNAL_STORAGE and the export waits for
                            // onRequestPermissionsResult; with it, the file is written at once.
                            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                            } else {
                                ExportCSV();
                            }
                            break;
                        case 12:
                            // Both branches rebuild items from allItems, so text in the search box
                            // stops filtering until it changes again; the toggle then re-sorts by
                            // name.
                            if (!isAvailable) {
                                items.clear();
                                for (int i = 0; i < allItems.size(); i++) {
                                    if (allItems.get(i).available.equals("1")) {
                                        items.add(allItems.get(i));
                                    }
                                }
                                this.isAvailable = true;
                            } else {
                                items.clear();
                                items.addAll(allItems);
                                this.isAvailable = false;
                            }
                            Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
                            CreateTable();
                    }
                    return false;
                });
                break;
        }
    }

    private void ExportCSV() {
        // Builds the CSV from items, so the export follows the current search, filter and sort.
        // The header has name and code, then one column per price name that is not "na"; every
        // field, header ones included, is followed by a comma, so each line ends with one.
        StringBuilder data = new StringBuilder();
        data.append("نام کالا,کد کالا,");
        if (!priceListItem.priceNames1.equals("na")) {
            data.append(priceListItem.priceNames1);
            data.append(",");
        }
        if (!priceListItem.priceNames2.equals("na")) {
            data.append(priceListItem.priceNames2);
            data.append(",");
        }
        if (!priceListItem.priceNames3.equals("na")) {
            data.append(priceListItem.priceNames3);
            data.append(",");
        }
        if (!priceListItem.priceNames4.equals("na")) {
            data.append(priceListItem.priceNames4);
            data.append(",");
        }
        if (!priceListItem.priceNames5.equals("na")) {
            data.append(priceListItem.priceNames5);
            data.append(",");
        }
        if (!priceListItem.priceNames6.equals("na")) {
            data.append(priceListItem.priceNames6);
            data.append(",");
        }
        data.append("\n");
        for (int i = 0; i < items.size(); i++) {
            // A name or code holding a comma, quote or line break is quoted, so it keeps its column.
            data.append(items.get(i).name.matches("(?s).*[,\"\r\n].*") ? "\"" + items.get(i).name.replace("\"", "\"\"") + "\"" : items.get(i).name);
            data.append(",");
            data.append(items.get(i).code.matches("(?s).*[,\"\r\n].*") ? "\"" + items.get(i).code.replace("\"", "\"\"") + "\"" : items.get(i).code);
            data.append(",");
            // Costs are written as stored, so "-1" stays "-1" where the table shows "-". With only
            // priceNames1 set, name Pen, blue, code A1 and cost1 2500 give the line "Pen,
            // blue",A1,2500, with the name quoted for its comma.
            if (!priceListItem.priceNames1.equals("na")) {
                data.append(items.get(i).cost1);
                data.append(",");
            }
            if (!priceListItem.priceNames2.equals("na")) {
                data.append(items.get(i).cost2);
                data.append(",");
            }
            if (!priceListItem.priceNames3.equals("na")) {
                data.append(items.get(i).cost3);
                data.append(",");
            }
            if (!priceListItem.priceNames4.equals("na")) {
                data.append(items.get(i).cost4);
                data.append(",");
            }
            if (!priceListItem.priceNames5.equals("na")) {
                data.append(items.get(i).cost5);
                data.append(",");
            }
            if (!priceListItem.priceNames6.equals("na")) {
                data.append(items.get(i).cost6);
                data.append(",");
            }
            data.append("\n");
        }
        String filename = "AnalysisData.csv";
        // The file goes to a CSV folder under the external storage root, created if missing; the
        // fixed name means each export replaces the previous file, since FileOutputStream opened
        // this way truncates it.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/CSV");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, filename);
        try {
            // Written as UTF-8 so the non-ASCII header and item text keep their characters.
            // A failure is logged and shown; a success shows no message.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            out.write(data.toString());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            new MyUtils.CustomView.CustomToast().Create(context, "خطا در ساخت فایل").show();
        }
    }

    /**
     * Request code that ties requestPermissions in onClick to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Export runs when the first requested permission is granted; a denial, or the
                // empty result arrays of a cancelled request, shows a custom toast instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSV();
                } else {
                    new MyUtils.CustomView.CustomToast().Create(context, "برای خروجی فایل اجازه دسترسی لازم است").show();
                }
            }
        }
    }
}
