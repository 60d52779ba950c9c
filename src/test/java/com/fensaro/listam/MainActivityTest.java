/*
 * Checks MainActivity's store search, search history and premium button. Each test seeds the
 * server's users and lists and the local history table, then drives the screens and reads
 * RecyclerView rows after a forced layout pass. Searches and history taps lead to
 * PriceListActivity, whose title, rows and store dialog are compared with what the server holds at
 * that moment. The premium test routes API calls through a recording HTTP relay to see which
 * requests are sent.
 */
package com.fensaro.listam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensaro.listam.classes.SearchStoreItem;
import com.fensaro.listam.login.LoginActivity;
import com.fensaro.listam.main.MainActivity;
import com.fensaro.listam.price.PriceListActivity;
import com.fensaro.listam.setting.SettingActivity;
import com.fensaro.listam.utils.DatabaseManager;
import com.fensaro.listam.utils.MyUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 (find a store), 7 (search history) and 14 (premium) from MainActivity. */
public class MainActivityTest extends AppTest {

    /**
     * Adds a store user with the keys the server's records use. pri is the ListPrivate flag ("1"
     * means private) and pass is its list password. Map.of takes at most ten pairs and is
     * immutable, so about and image are put afterwards into the mutable copy.
     */
    private Map<String, Object> store(String id, String phone, String username, String name, String pri, String pass) {
        Map<String, Object> u = new ConcurrentHashMap<>(Map.of("id", id, "phone", phone, "Name", name, "email", "",
                "Username", username, "premium", "0", "Type", "1", "expire", "", "ListPrivate", pri, "ListPass", pass));
        u.put("about", "درباره " + name);
        u.put("image", "");
        server.users.add(u);
        return u;
    }

    /**
     * A list with one price column: PriceNames1 is named, and PriceNames2 to 6 hold "na", the
     * value blank columns get.
     */
    private void list(String id, String userId, String name) {
        Map<String, Object> l = new ConcurrentHashMap<>(Map.of("id", id, "Name", name, "PriceCount", "1",
                "UserID", userId, "PriceNames1", "قیمت", "about", "", "image", ""));
        for (int n = 2; n <= 6; n++) l.put("PriceNames" + n, "na");
        server.lists.add(l);
    }

    /** The names shown in the activity's rv_main after a layout pass. */
    private static List<String> rows(Activity a) {
        // Returns an empty list while no adapter is set, which lets callers wait for a load.
        RecyclerView rv = a.findViewById(R.id.rv_main);
        List<String> out = new ArrayList<>();
        if (rv.getAdapter() == null) return out;
        // View holders exist only after a layout pass, so the list is measured and laid out at
        // 1080x1920 first. All rows must fit on that screen, since an off-screen row would have no
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_name)).getText().toString());
        return out;
    }

    private static void tapRow(Activity a, int position) {
        // Lays the list out so the holder at this position exists before it is clicked, then idles
        // so the click's work runs.
        rows(a);
        ((RecyclerView) a.findViewById(R.id.rv_main)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private MainActivity searchAndTap(String query, String name) {
        MainActivity main = start(MainActivity.class);
        // The search runs from typing alone, with no button. The wait passes only once the single
        // row shown is the named store.
        type(main, R.id.edt_search, query);
        waitFor(() -> rows(main).equals(List.of(name)));
        tapRow(main, 0);
        return main;
    }

    /**
     * Writes a row straight into the local history table. The time field orders entries: 2000
     * lists before 1000.
     */
    private void history(String id, String name, String phone, long time) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("Name", name);
        v.put("Username", "u" + id);
        v.put("ListPrivate", "0");
        v.put("ListPass", "");
        v.put("time", time);
        v.put("phone", phone);
        new DatabaseManager(context).InsertData("history", v);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_txt)).getText().toString();
    }

    /** Job 6: a guest searches (Persian digits too), taps the result: history, the store's lists, its info and its share. */
    @Test
    public void findStoreOpensItsLists() {
        store("50", "09125550012", "shop12", "فروشگاه دوازده", "0", "");
        list("70", "50", "لیست لوازم");
        MainActivity main = searchAndTap("shop۱۲", "فروشگاه دوازده");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_lists).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_premium).getVisibility());
        PriceListActivity lists = follow(main, PriceListActivity.class);
        // The tapped result is saved in history with the server's phone and about for that store.
        SearchStoreItem saved = new DatabaseManager(context).getHistory().get(0);
        assertEquals("50", saved.id);
        assertEquals("09125550012", saved.phone);
        assertEquals("درباره فروشگاه دوازده", saved.about);
        assertEquals("فروشگاه دوازده", title(lists));
        waitFor(() -> rows(lists).equals(List.of("لیست لوازم")));
        click(lists, R.id.btn_add);
        // On another store's list screen, btn_add opens a dialog with the store's details, titled
        // with its name.
        assertEquals("فروشگاه دوازده", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(lists).getNextStartedActivity().getAction());
        // MainActivity is still alive under the list screen, so its login button can be clicked
        // afterwards.
        click(main, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Job 6: a private store's lists load only after its list password (not on a refresh); a wrong one is refused. */
    @Test
    public void privateStoreAsksForPassword() {
        store("51", "09125550013", "secretshop", "فروشگاه خصوصی", "1", "4321");
        list("71", "51", "لیست خصوصی");
        PriceListActivity lists = follow(searchAndTap("secret", "فروشگاه خصوصی"), PriceListActivity.class);
        // Store 51 has ListPrivate "1", so the password panel shows instead of rows.
        assertEquals(View.VISIBLE, lists.findViewById(R.id.ll_pass).getVisibility());
        type(lists, R.id.edt_pass, "1234");
        click(lists, R.id.btn_check);
        assertTrue(ShadowToast.showedToast("رمز وارد شده با رمز لیست همخوانی ندارد"));
        // Calls the SwipeRefreshLayout's private listener field directly to act as a
        // pull-to-refresh. A refresh must not load the lists without the password.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(lists.findViewById(R.id.srl), "mListener").onRefresh();
        // Waits a fixed second so that any load the refresh started would have time to fill the
        // list before it is checked.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertTrue(rows(lists).isEmpty());
        type(lists, R.id.edt_pass, "4321");
        click(lists, R.id.btn_check);
        waitFor(() -> rows(lists).equals(List.of("لیست خصوصی")));
        assertEquals(View.GONE, lists.findViewById(R.id.ll_pass).getVisibility());
    }

    /** Job 7: history newest first, back after a search; an entry reopens the store as the server has it now; clear. */
    @Test
    public void historyOpensRefreshedStoreAndClears() {
        signIn();
        store("52", "09125550014", "renamed", "نام تازه", "0", "");
        list("72", "52", "لیست تازه");
        // The saved name differs from the server's current one, so reopening the entry must show
        // the new name. Time 1000 against 2000 makes this the older entry.
        history("52", "نام کهنه", "09125550014", 1000);
        history("1", "فروشگاه نمونه", "09120000001", 2000);
        MainActivity main = start(MainActivity.class);
        assertEquals(List.of("فروشگاه نمونه", "نام کهنه"), rows(main));
        type(main, R.id.edt_search, "renamed");
        waitFor(() -> rows(main).equals(List.of("نام تازه")));
        // Clearing the search text brings the history rows back in the same order.
        type(main, R.id.edt_search, "");
        assertEquals(List.of("فروشگاه نمونه", "نام کهنه"), rows(main));
        // Row 1 is the older entry, for store 52.
        tapRow(main, 1);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // Entries opened from history carry the database extra set to true.
        assertTrue(intent.getBooleanExtra("database", false));
        PriceListActivity lists = follow(main, PriceListActivity.class);
        waitFor(() -> rows(lists).equals(List.of("لیست تازه")));
        click(lists, R.id.btn_add);
        assertEquals("نام تازه", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        // txt_clear on the main screen empties both the shown rows and the history table.
        click(main, R.id.txt_clear);
        assertTrue(rows(main).isEmpty());
        assertTrue(new DatabaseManager(context).getHistory().isEmpty());
    }

    /** Job 7: a history entry whose phone the server no longer knows opens as it was saved. */
    @Test
    public void historyEntryOfGoneStoreIsRefused() {
        // Phone 09125550099 matches no server user, so the store opens with its saved name and no
        // lists.
        history("53", "فروشگاه رفته", "09125550099", 1000);
        MainActivity main = start(MainActivity.class);
        tapRow(main, 0);
        PriceListActivity lists = follow(main, PriceListActivity.class);
        // rows returns empty both before and after loading, so the wait is on the adapter being
        // set.
        waitFor(() -> ((RecyclerView) lists.findViewById(R.id.rv_main)).getAdapter() != null);
        assertEquals("فروشگاه رفته", title(lists));
        assertTrue(rows(lists).isEmpty());
    }

    /** Job 14: signed in, premium asks the price and the payment; the unpaid answer is shown and premium stays "0". */
    @Test
    public void premiumUnpaidStaysFree() throws Exception {
        // signIn returns the user map that is checked at the end for premium.
        Map<String, Object> user = signIn();
        server.premiumCost = "77000";
        List<String> asked = new CopyOnWriteArrayList<>();
        // The relay listens on a free port and logs each request URI. It fetches the same URI from
        // the real server with a GET and replies 200 with that body, without forwarding the
        // method, headers or request body.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] b = new URL("http://127.0.0.1:" + server.port() + ex.getRequestURI()).openStream().readAllBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        recorder.start();
        // Set before MainActivity is started, so the activity's requests go through the relay.
        System.setProperty("listam.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/api/");
        MainActivity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        click(main, R.id.btn_lists);
        Intent own = nextStarted(main);
        assertEquals(PriceListActivity.class.getName(), own.getComponent().getClassName());
        // The self extra set to true marks the signed-in user's own lists.
        assertTrue(own.getBooleanExtra("self", false));
        click(main, R.id.btn_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.btn_premium);
        waitForToast("پرداخت انجام نشد (stand-in billing)");
        recorder.stop(0);
        // The second recorded request must be the payment send carrying the 77000 set in
        // server.premiumCost; the failure message shows the whole log.
        assertTrue(asked.toString(), asked.get(1).startsWith("/api/send?") && asked.get(1).contains("amount=77000"));
        // No payment screen is started, and premium stays "0" on the server and in the saved
        // preferences.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("0", user.get("premium"));
        assertEquals("0", MyUtils.SaveSharedPreference.getString(context, "premium"));
    }
}
