/*
 * Each test seeds the server with a list, its items and uploads, and opens that list's
 * ItemsListActivity from the lists screen. It then acts as a user and checks three things: the
 * rendered table as rows of strings with the header first, the options menu entries by id, and the
 * records the server holds. A list's price labels decide the columns. A "na" label marks an unused
 * slot, which the table, the sort menu, the add form and the CSV all leave out.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.fensaro.listam.items.AddItem;
import com.fensaro.listam.items.ItemsListActivity;
import com.fensaro.listam.price.ImageViewer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 10: another store's items, my items, and the item rules ("na", "-1", limits). */
public class ItemsTest extends StoreScreens {

    /** Job 8: table with the list's columns, search, available-only filter, details, gallery, share. */
    @Test
    public void browseAnotherStoresItems() {
        // Three price slots with the middle one unused, so the table shows only the first and
        // third prices.
        String l = list("لوازم", "عمده", "na", "خرده");
        // After the list come name, code and availability flag, then prices in slot order; "-1"
        // shows as "-".
        String a = item(l, "پیچ", "12", "1", "1250000", "-1", "-1");
        item(l, "مهره", "7", "0", "500", "-1", "900");
        item(l, "واشر", "3", "1", "-1", "-1", "40");
        // Two uploads for پیچ, with display "0" and "1". myItemGallery shows that "0" is the shown
        // state, so the details gallery below holds only the first.
        upload("item", a, "0");
        upload("item", a, "1");
        ItemsListActivity items = open(lists(false), 1, 0);
        waitFor(() -> table(items).size() == 4);
        // Prices are grouped by thousands, so 1250000 shows as 1,250,000, and the last two columns
        // mark an image and availability with v or x.
        assertEquals(List.of(List.of("#", "نام کالا", "کد کالا", "عمده", "خرده", "تصویر", "موجود"),
                List.of("1", "مهره", "7", "500", "900", "x", "x"),
                List.of("2", "واشر", "3", "-", "40", "x", "v"),
                List.of("3", "پیچ", "12", "1,250,000", "-", "v", "v")), table(items));
        assertEquals(View.GONE, items.findViewById(R.id.btn_add).getVisibility());
        // Persian digits in the box match code 12, and a name matches as well; emptying the box
        // brings every row back.
        type(items, R.id.edt_search, "۱۲");
        assertEquals(List.of("پیچ"), names(items));
        type(items, R.id.edt_search, "مهره");
        assertEquals(List.of("مهره"), names(items));
        type(items, R.id.edt_search, "");
        MenuBuilder menu = menu(items);
        // The delete-all (1) and CSV (11) entries, used by manageMyItems and
        // exportShownTableToCsv, are absent for another store's list.
        assertNull(menu.findItem(1));
        assertNull(menu.findItem(11));
        // Entry 12 hides items whose availability is "0", dropping مهره, then retitles itself so
        // that choosing it again shows everything.
        choose(menu, 12);
        assertEquals(List.of("واشر", "پیچ"), names(items));
        menu = menu(items);
        assertEquals("همه کالاها", menu.findItem(12).getTitle().toString());
        choose(menu, 12);
        assertEquals(List.of("مهره", "واشر", "پیچ"), names(items));

        // Row 3 is پیچ; its details dialog hides edit and delete on another store's item.
        Dialog details = longPress(items, 3);
        assertEquals("پیچ", text(details.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("درباره پیچ", text(details.getWindow().getDecorView(), R.id.txt_desc));
        assertEquals(View.GONE, details.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.img_delete).getVisibility());
        // The single slide opens ImageViewer with the first upload's image address.
        slides(details.getWindow().getDecorView(), 1).get(0).performClick();
        Intent viewer = shadowOf(items).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.uploads.get(0).get("image"), viewer.getStringExtra("url"));
        details.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(items).getNextStartedActivity().getAction());
    }

    /** Sorts: no entry for a "na" slot; by code, time added, price ("-" first), name. */
    @Test
    public void sortsFollowTheListsPriceColumns() {
        String l = list("لوازم", "na", "عمده");
        item(l, "ب", "20", "1", "-1", "12500000000");
        item(l, "الف", "3", "1", "-1", "-1");
        item(l, "ج", "100", "1", "-1", "700");
        ItemsListActivity items = open(lists(false), 1, 0);
        waitFor(() -> table(items).size() == 4);
        MenuBuilder menu = menu(items);
        // Sort entries 5 to 7 follow the three price slots: 5 is missing for the unused slot, and
        // 7 because this list has no third slot.
        assertNull(menu.findItem(5));
        assertEquals("عمده", menu.findItem(6).getTitle().toString());
        assertNull(menu.findItem(7));
        // Entry 3 sorts by code, giving 100, 20, 3 here; entry 4 keeps the order added: ب, الف, ج.
        choose(menu, 3);
        assertEquals(List.of("ج", "ب", "الف"), names(items));
        choose(menu(items), 4);
        assertEquals(List.of("ب", "الف", "ج"), names(items));
        // Entry 6 sorts by the second price as a number with "-" first: -1, then 700, then
        // 12,500,000,000, a value past the int range that must still sort last and be formatted in
        // full.
        choose(menu(items), 6);
        assertEquals(List.of("الف", "ج", "ب"), names(items));
        assertEquals(List.of("-", "700", "12,500,000,000"), List.of(table(items).get(1).get(3),
                table(items).get(2).get(3), table(items).get(3).get(3)));
        // Entry 2 sorts by name in alphabet order.
        choose(menu(items), 2);
        assertEquals(List.of("الف", "ب", "ج"), names(items));
    }

    /** Job 10: add (hidden "na" fields, Persian digits), edit, delete one, delete all. */
    @Test
    public void manageMyItems() {
        signIn();
        // The second slot is unused, so AddItem hides its price field and sends -1 for it.
        String l = list("لوازم", "عمده", "na");
        ItemsListActivity items = open(lists(true), 1, 0);
        waitFor(() -> table(items).size() == 1);
        click(items, R.id.btn_add);
        AddItem add = forResult(items, AddItem.class);
        assertEquals(View.GONE, add.findViewById(R.id.edt_price2).getVisibility());
        assertEquals("قیمت عمده", ((TextView) add.findViewById(R.id.edt_price1)).getHint().toString());
        type(add, R.id.edt_name, "پیچ");
        type(add, R.id.edt_code, "12");
        // Persian digits are stored as 2500; the unused slot's cost2 is "-1", and the new item is
        // available ("1").
        type(add, R.id.edt_price1, "۲۵۰۰");
        click(add, R.id.btn_send);
        waitForToast("محصول اضافه شد");
        Map<String, Object> row = server.items.get(0);
        assertEquals(List.of("پیچ", "2500", "-1", "1"), List.of(row.get("Name"), row.get("cost1"), row.get("cost2"), row.get("available")));
        back(items, add);
        waitFor(() -> table(items).size() == 2);
        // Back in the list, the reload shows the new row with a grouped price, no image, and
        // marked available.
        assertEquals(List.of("1", "پیچ", "12", "2,500", "x", "v"), table(items).get(1));

        longPress(items, 1).findViewById(R.id.img_edit).performClick();
        AddItem edit = forResult(items, AddItem.class);
        assertEquals("2500", text(edit, R.id.edt_price1));
        type(edit, R.id.edt_price1, "3000");
        ((CheckBox) edit.findViewById(R.id.chk_available)).setChecked(false);
        // The unchecked availability is sent as "0" along with the new price.
        click(edit, R.id.btn_send);
        waitForToast("ممحصول بروزرسانی شد");
        // row is the same map the server updated, so it already holds the edited values.
        assertEquals(List.of("3000", "0"), List.of(row.get("cost1"), row.get("available")));
        // An item added on the server while editing shows after the reload, ahead of پیچ, which
        // moves to row 2.
        item(l, "مهره", "7", "1", "100");
        back(items, edit);
        waitFor(() -> table(items).size() == 3);
        assertEquals(List.of("2", "پیچ", "12", "3,000", "x", "x"), table(items).get(2));

        // Row 1 is now مهره; confirming its deletion leaves only پیچ on the server.
        longPress(items, 1).findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.items.size() == 1 && table(items).size() == 2);
        assertEquals("پیچ", server.items.get(0).get("Name"));
        // Entry 1 opens the two-button dialog; its delete button empties the list on the server
        // and the table down to its header.
        choose(menu(items), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitForToast("حصولات حذف شدند");
        waitFor(() -> server.items.isEmpty() && table(items).size() == 1);
    }

    /** Job 10: the item's gallery in AddItem edit mode: upload through the cropper, hide, delete. */
    @Test
    public void myItemGallery() throws Exception {
        signIn();
        String a = item(list("لوازم", "عمده"), "پیچ", "12", "1", "100");
        ItemsListActivity items = open(lists(true), 1, 0);
        waitFor(() -> table(items).size() == 2);
        longPress(items, 1).findViewById(R.id.img_edit).performClick();
        AddItem edit = forResult(items, AddItem.class);
        // Adds a photo through the cropper; the upload is recorded as type item, belonging to the
        // item's id, with display "0".
        click(edit, R.id.txt_add_photo);
        crop(edit);
        waitForToast("تصویر با موفقیت بارگذاری شد");
        Map<String, Object> up = server.uploads.get(0);
        assertEquals(List.of("item", a, "0"), List.of(up.get("type"), up.get("belong"), up.get("display")));
        View root = edit.getWindow().getDecorView();
        CheckBox shown = slides(root, 1).get(0).findViewById(R.id.cb_display);
        assertTrue(shown.isChecked());
        // A checked box means shown; clicking it sets display to "1" on the server, and the box
        // unchecks once the slides refresh.
        shown.performClick();
        waitForToast("تصویر پنهان شد");
        assertEquals("1", up.get("display"));
        waitFor(() -> !((CheckBox) slides(root, 1).get(0).findViewById(R.id.cb_display)).isChecked());
        // Removing and confirming deletes the upload, and no slide is left.
        slides(root, 1).get(0).findViewById(R.id.img_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("فایل حذف شد");
        assertTrue(server.uploads.isEmpty());
        slides(root, 0);
    }

    /** Job 10: CSV export of the shown (filtered) table: active price columns only, raw costs; a refused permission isn't asked again. */
    @Test
    public void exportShownTableToCsv() throws Exception {
        signIn();
        String l = list("لوازم", "عمده", "na", "خرده");
        item(l, "پیچ", "12", "1", "1250000", "-1", "-1");
        item(l, "مهره", "7", "0", "500", "-1", "900");
        ItemsListActivity items = open(lists(true), 1, 0);
        waitFor(() -> table(items).size() == 3);
        MenuBuilder menu = menu(items);
        assertEquals("خروجی فایل CSV", menu.findItem(11).getTitle().toString());
        // Filters to available items first, so only پیچ reaches the file.
        choose(menu, 12);
        choose(menu(items), 11);
        Object asked = shadowOf(items).getLastRequestedPermission();
        // Both requested permissions are refused: a toast explains, and no new request follows.
        items.onRequestPermissionsResult(1, ((ShadowActivity.PermissionsRequest) asked).requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForToast("برای خروجی فایل اجازه دسترسی لازم است");
        assertSame(asked, shadowOf(items).getLastRequestedPermission());
        shadowOf(items.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(menu(items), 11);
        File csv = new File(Environment.getExternalStorageDirectory(), "CSV/AnalysisData.csv");
        // The header has name, code and each used price label, every line ends with a comma, and
        // costs are written raw: 1250000 and -1 rather than 1,250,000 and "-".
        assertEquals("نام کالا,کد کالا,عمده,خرده,\nپیچ,12,1250000,-1,\n", Files.readString(csv.toPath()));
    }

    /** Free account: AddItem's counter refuses the 4th item of a list, and so does the list's add button. */
    @Test
    public void freeAccountHoldsThreeItemsAList() {
        signIn();
        String l = list("لوازم", "عمده");
        item(l, "الف", "1", "1", "10");
        ItemsListActivity items = open(lists(true), 1, 0);
        waitFor(() -> table(items).size() == 2);
        click(items, R.id.btn_add);
        AddItem add = forResult(items, AddItem.class);
        // An empty name is refused before anything is sent.
        click(add, R.id.btn_send);
        waitForToast("نام کالا حتما باید وارد شود");
        for (String name : List.of("ب", "ج")) {
            type(add, R.id.edt_name, name);
            // Two more sends bring the list to three items.
            send(add);
        }
        type(add, R.id.edt_name, "د");
        click(add, R.id.btn_send);
        // The fourth item is refused by AddItem and never reaches the server.
        waitForToast("برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید");
        back(items, add);
        waitFor(() -> table(items).size() == 4);
        assertEquals(3, server.items.size());
        // Peeks at the pending started-for-result entry before the click; finding the same one
        // afterwards shows that the add button opened nothing.
        Object started = shadowOf(items).peekNextStartedActivityForResult();
        click(items, R.id.btn_add);
        waitForToast("برای افزودن مقدار بیشتر مصول به این لیست باید نسخه ویژه را تهیه فرمایید");
        assertSame(started, shadowOf(items).peekNextStartedActivityForResult());
    }

    /** The item limit counts the list's items, not only those the available-only filter shows. */
    @Test
    public void itemLimitCountsItemsHiddenByTheFilter() {
        signIn();
        String l = list("لوازم", "عمده");
        item(l, "الف", "1", "1", "10");
        // The second item is unavailable, so the entry-12 filter hides it.
        item(l, "ب", "2", "0", "20");
        ItemsListActivity items = open(lists(true), 1, 0);
        waitFor(() -> table(items).size() == 3);
        choose(menu(items), 12);
        click(items, R.id.btn_add);
        AddItem add = forResult(items, AddItem.class);
        type(add, R.id.edt_name, "ج");
        send(add);
        type(add, R.id.edt_name, "د");
        click(add, R.id.btn_send);
        // The limit still counts the hidden ب: الف, ب and ج make three, so د is refused.
        waitForToast("برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید");
        assertEquals(3, server.items.size());
    }
}
