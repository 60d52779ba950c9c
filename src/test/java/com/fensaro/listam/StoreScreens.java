package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensaro.listam.classes.SearchStoreItem;
import com.fensaro.listam.items.ItemsListActivity;
import com.fensaro.listam.price.PriceListActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the price-list, items and profile tests: server rows, screens, menus, the cropper. */
abstract class StoreScreens extends AppTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Calls a server script the way the app does (query parameters); returns the new row's id. */
    protected String api(String script, List<String> kv) {
        try {
            StringBuilder q = new StringBuilder("?");
            for (int i = 0; i < kv.size(); i += 2)
                q.append(kv.get(i)).append('=').append(URLEncoder.encode(kv.get(i + 1), "UTF-8")).append('&');
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + script + q).openConnection();
            c.setRequestMethod("POST");
            try (InputStream in = c.getInputStream()) {
                Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return m.find() ? m.group(1) : null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks send and waits until the screen has handled the server's answer (its spinner hides). */
    protected static void send(Activity a) {
        click(a, R.id.btn_send);
        waitFor(() -> a.findViewById(R.id.avi).getVisibility() == View.GONE);
    }

    /** A list of the seed store with these price names ("na" for an unused slot). */
    protected String list(String name, String... prices) {
        List<String> kv = new ArrayList<>(List.of("operator", "1", "UserID", "1", "Name", name, "about", "درباره " + name));
        for (int n = 0; n < prices.length; n++) kv.addAll(List.of("PriceNames" + (n + 1), prices[n]));
        return api("PriceListManager.php", kv);
    }

    /** An item of a list; costs fill cost1, cost2, ... (the rest stay "-1"). */
    protected String item(String list, String name, String code, String available, String... costs) {
        List<String> kv = new ArrayList<>(List.of("operator", "1", "PriceList", list, "Name", name, "Code", code,
                "available", available, "about", "درباره " + name));
        for (int n = 0; n < costs.length; n++) kv.addAll(List.of("cost" + (n + 1), costs[n]));
        return api("ItemsManager.php", kv);
    }

    /** An image row of the stand-in's uploads, as its upload answer stores it. */
    protected String upload(String type, String belong, String display) {
        String id = String.valueOf(server.uploads.size() + 100);
        server.uploads.add(new ConcurrentHashMap<>(Map.of("id", id, "type", type, "belong", belong,
                "image", server.apiUrl() + "uploads/" + id + ".jpg", "display", display)));
        return id;
    }

    /** PriceListActivity as MainActivity opens it: my lists, or the seed store found by a guest. */
    protected PriceListActivity lists(boolean self) {
        Intent intent = new Intent(context, PriceListActivity.class);
        if (self) intent.putExtra("self", true);
        else {
            SearchStoreItem store = new SearchStoreItem();
            store.id = "1";
            store.name = "فروشگاه";
            store.listPrivate = "0";
            intent.putExtra("item", store);
        }
        return start(PriceListActivity.class, intent);
    }

    /** The rows of the price lists, once n of them are shown. */
    protected static List<View> rows(Activity a, int n) {
        RecyclerView rv = a.findViewById(R.id.rv_main);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(rv.getChildAt(i));
        return out;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps row `index` of `count` lists: ItemsListActivity as the app starts it. */
    protected static ItemsListActivity open(PriceListActivity lists, int count, int index) {
        rows(lists, count).get(index).performClick();
        return follow(lists, ItemsListActivity.class);
    }

    /** Table cells by row (header first); checkboxes as "v" (ticked) or "x". */
    protected static List<List<String>> table(Activity a) {
        TableLayout t = a.findViewById(R.id.tl_items);
        List<List<String>> out = new ArrayList<>();
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                View v = row.getChildAt(c);
                cells.add(v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "v" : "x") : ((TextView) v).getText().toString());
            }
            out.add(cells);
        }
        return out;
    }

    /** The item names of the table, top to bottom. */
    protected static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (List<String> row : table(a).subList(1, table(a).size())) out.add(row.get(1));
        return out;
    }

    /** Long-presses table row `row` (1 = first item) and returns the details dialog. */
    protected static Dialog longPress(Activity a, int row) {
        ((TableLayout) a.findViewById(R.id.tl_items)).getChildAt(row).performLongClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the img_menu popup and returns its menu. */
    protected static MenuBuilder menu(Activity a) {
        click(a, R.id.img_menu);
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListAdapter adapter = find(views.get(views.size() - 1), ListView.class).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return ((MenuAdapter) adapter).getAdapterMenu();
    }

    /** Picks a menu entry as a tap on it does (sub-menu entries included). */
    protected static void choose(MenuBuilder menu, int id) {
        menu.performItemAction(menu.findItem(id), 0);
        idle();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** The gallery pages of a screen or dialog, once n of them are shown. */
    protected static List<View> slides(View root, int n) {
        ViewPager vp = root.findViewById(R.id.vp_slide);
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == n && vp.getChildCount() == n);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(vp.getChildAt(i));
        return out;
    }

    /** Starts the activity that `from` just started for a result, with its intent. */
    protected static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Hands the result that `child` set back to `from`. */
    protected static void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Answers the cropper that `from` started: the picker gets a small PNG, the crop goes back. */
    protected void crop(Activity from) throws Exception {
        CropImageActivity cropper = forResult(from, CropImageActivity.class);
        File png = tmp.newFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        back(from, cropper);
    }
}
