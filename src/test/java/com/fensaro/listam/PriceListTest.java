/*
 * Exercises the signed-in user's own price lists through PriceListActivity and CreatePriceList,
 * using the inherited helpers to seed the server, open the lists screen, read rows and wait for
 * toasts. The tests add, search, edit, share and delete lists, drop a price column, and manage a
 * list's gallery. They also check the free account's three-list limit, including lists hidden by a
 * search and a send retried after the server was down.
 */
package com.fensaro.listam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.fensaro.listam.price.CreatePriceList;
import com.fensaro.listam.price.PriceListActivity;
import com.fensaro.listam.utils.MyUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: my price lists, and the free account's limit of three lists. */
public class PriceListTest extends StoreScreens {

    /** Opens row `index` of `count` lists' details dialog. */
    private static Dialog details(PriceListActivity lists, int count, int index) {
        // The menu icon on a row opens its details dialog; idling first makes it the latest dialog
        // before it is returned.
        rows(lists, count).get(index).findViewById(R.id.img_menu).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** CreatePriceList in edit mode for the only list, from its details dialog. */
    private static CreatePriceList edit(PriceListActivity lists) {
        // The edit icon starts CreatePriceList for a result, prefilled from the single list.
        details(lists, 1, 0).findViewById(R.id.img_edit).performClick();
        return forResult(lists, CreatePriceList.class);
    }

    /** Job 9: add (blank price names become "na"), search, edit, share, delete. */
    @Test
    public void manageMyPriceLists() {
        signIn();
        PriceListActivity lists = lists(true);
        rows(lists, 0);
        click(lists, R.id.btn_add);
        CreatePriceList create = forResult(lists, CreatePriceList.class);
        // "لوازم ۲" is stored with an ASCII 2. The blank price 2 is sent as "na", and only columns
        // 1 and 3 are named, giving PriceCount 2.
        type(create, R.id.edt_name, "لوازم ۲");
        type(create, R.id.edt_price1, "عمده");
        type(create, R.id.edt_price3, "خرده");
        type(create, R.id.edt_about, "ابزار");
        // txt_count is the about text's length against 300: "ابزار" is five characters.
        assertEquals("5 / 300", text(create, R.id.txt_count));
        click(create, R.id.btn_send);
        waitForToast("دسته بندی اضافه شد");
        Map<String, Object> row = server.lists.get(0);
        assertEquals(List.of("لوازم 2", "عمده", "na", "خرده", "na", "2", "1", "ابزار"), List.of(row.get("Name"),
                row.get("PriceNames1"), row.get("PriceNames2"), row.get("PriceNames3"), row.get("PriceNames6"),
                row.get("PriceCount"), row.get("UserID"), row.get("about")));
        // A second list added straight on the server shows up once the screen reloads after going
        // back.
        list("کالا", "عمده");
        back(lists, create);
        assertEquals("لوازم 2", text(rows(lists, 2).get(0), R.id.txt_name));
        // "کا" occurs only in the second list's name, so a single row remains.
        type(lists, R.id.edt_search, "کا");
        assertEquals("کالا", text(rows(lists, 1).get(0), R.id.txt_name));
        type(lists, R.id.edt_search, "");

        Dialog details = details(lists, 2, 0);
        assertEquals("لوازم 2", text(details.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("ابزار", text(details.getWindow().getDecorView(), R.id.txt_desc));
        details.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(lists).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("com.fensaro.listam"));
        details.findViewById(R.id.img_edit).performClick();
        CreatePriceList edit = forResult(lists, CreatePriceList.class);
        // Edit mode fills the fields from the list, with "na" shown as an empty field in price 2.
        assertEquals(List.of("لوازم 2", "عمده", "", "خرده"), List.of(text(edit, R.id.edt_name),
                text(edit, R.id.edt_price1), text(edit, R.id.edt_price2), text(edit, R.id.edt_price3)));
        type(edit, R.id.edt_name, "ابزار");
        type(edit, R.id.edt_price6, "ویژه");
        click(edit, R.id.btn_send);
        waitForToast("دسته بندی بروزرسانی شد");
        // Naming price 6 adds a third named column, so PriceCount goes from 2 to 3.
        assertEquals(List.of("ابزار", "ویژه", "3"), List.of(row.get("Name"), row.get("PriceNames6"), row.get("PriceCount")));
        back(lists, edit);
        // The list screen reloads after returning from edit, so the new name is waited for.
        waitFor(() -> text(rows(lists, 2).get(0), R.id.txt_name).equals("ابزار"));

        // Deleting needs the confirmation dialog's positive button; the remaining list then sits
        // at index 0 on the server.
        details(lists, 2, 0).findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("دسته بندی حذف شد");
        assertEquals("کالا", server.lists.get(0).get("Name"));
        rows(lists, 1);
    }

    /** Removing a price column asks first (cancel keeps it); confirmed: column "na", its costs "-1". */
    @Test
    public void removeOnePriceColumn() {
        signIn();
        String l = list("لوازم", "عمده", "na", "خرده");
        // The item has costs for columns 1 and 3 and -1 for the unnamed column 2.
        item(l, "پیچ", "12", "1", "100", "-1", "200");
        CreatePriceList edit = edit(lists(true));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_remove1).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        // Column 2 is "na", so clicking its remove icon opens no dialog and the latest dialog
        // stays the same.
        click(edit, R.id.img_remove2);
        assertSame(before, ShadowDialog.getLatestDialog());
        click(edit, R.id.img_remove1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MyUtils.CustomDialogClass);
        // btn_delete on this dialog cancels: the dialog closes and the server still names column
        // 1.
        ask.findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals("عمده", server.lists.get(0).get("PriceNames1"));
        click(edit, R.id.img_remove1);
        // btn_edit confirms. Column 1 becomes "na", PriceCount drops from 2 to 1, cost1 becomes -1
        // while cost3 stays 200, the field empties, and RESULT_OK is set.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        waitForToast("دسته بندی بروزرسانی شد");
        Map<String, Object> list = server.lists.get(0), item = server.items.get(0);
        assertEquals(List.of("na", "خرده", "1"), List.of(list.get("PriceNames1"), list.get("PriceNames3"), list.get("PriceCount")));
        assertEquals(List.of("-1", "200"), List.of(item.get("cost1"), item.get("cost3")));
        assertEquals("", text(edit, R.id.edt_price1));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** The list's gallery in edit mode: upload through the cropper, hide (no longer the list's image), delete. */
    @Test
    public void myListGallery() throws Exception {
        signIn();
        String l = list("لوازم", "عمده");
        CreatePriceList edit = edit(lists(true));
        click(edit, R.id.txt_add_photo);
        crop(edit);
        waitForToast("تصویر با موفقیت بارگذاری شد");
        Map<String, Object> up = server.uploads.get(0);
        // The upload belongs to the list by its id with display "0", and the list's image becomes
        // that upload's image.
        assertEquals(List.of("list", l, "0"), List.of(up.get("type"), up.get("belong"), up.get("display")));
        assertEquals(up.get("image"), server.lists.get(0).get("image"));
        View root = edit.getWindow().getDecorView();
        CheckBox shown = slides(root, 1).get(0).findViewById(R.id.cb_display);
        assertTrue(shown.isChecked());
        // Unchecking hides the image: display becomes "1" and the list's image is cleared.
        shown.performClick();
        waitForToast("تصویر پنهان شد");
        assertEquals(List.of("1", ""), List.of(up.get("display"), server.lists.get(0).get("image")));
        // The slide list reloads after hiding, so the unchecked state is waited for.
        waitFor(() -> !((CheckBox) slides(root, 1).get(0).findViewById(R.id.cb_display)).isChecked());
        slides(root, 1).get(0).findViewById(R.id.img_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("فایل حذف شد");
        assertTrue(server.uploads.isEmpty());
        slides(root, 0);
    }

    /** Free account: CreatePriceList's counter refuses the 4th list, and so does the add button; a name is required. */
    @Test
    public void freeAccountHoldsThreeLists() {
        signIn();
        // One list exists before the screen opens, so two more sends reach the limit of three.
        list("الف", "عمده");
        PriceListActivity lists = lists(true);
        rows(lists, 1);
        click(lists, R.id.btn_add);
        CreatePriceList create = forResult(lists, CreatePriceList.class);
        // An empty name is refused, and nothing is added before the names are typed.
        click(create, R.id.btn_send);
        waitForToast("ورود نام اجباری است");
        for (String name : List.of("ب", "ج")) {
            type(create, R.id.edt_name, name);
            send(create);
        }
        type(create, R.id.edt_name, "د");
        click(create, R.id.btn_send);
        waitForToast("برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید");
        back(lists, create);
        rows(lists, 3);
        assertEquals(3, server.lists.size());
        // Keeps the last started-for-result intent, so the check after the click shows that no new
        // one was started.
        Object started = shadowOf(lists).peekNextStartedActivityForResult();
        click(lists, R.id.btn_add);
        waitForToast("برای افزودن مقدار بیشتر لیست باید نسخه ویژه را تهیه فرمایید");
        assertSame(started, shadowOf(lists).peekNextStartedActivityForResult());
    }

    /** Server down: add waits for my lists; a send that failed counts its "na" fields as blank when sent again. */
    @Test
    public void sendAgainAfterServerWasDown() {
        signIn();
        // With the server stopped, the lists cannot load, and btn_add starts nothing.
        server.stop();
        PriceListActivity lists = lists(true);
        waitForToast("عدم اتصال به سرور");
        click(lists, R.id.btn_add);
        assertNull(shadowOf(lists).peekNextStartedActivityForResult());
        // Started directly with count 0, so the form can be tried while offline.
        CreatePriceList create = start(CreatePriceList.class, new Intent(context, CreatePriceList.class).putExtra("count", 0));
        type(create, R.id.edt_name, "الف");
        type(create, R.id.edt_price1, "عمده");
        send(create);
        // The failed send wrote "na" into blank price 2. The retry must still count only one named
        // column, giving PriceCount 1.
        assertEquals("na", text(create, R.id.edt_price2));
        startServer();
        send(create);
        waitForToast("دسته بندی اضافه شد");
        assertEquals("1", server.lists.get(0).get("PriceCount"));
    }

    /** The list limit counts all my lists, not only those the search shows. */
    @Test
    public void listLimitCountsListsHiddenBySearch() {
        signIn();
        list("الف", "عمده");
        list("ب", "عمده");
        PriceListActivity lists = lists(true);
        rows(lists, 2);
        // "ی" occurs in neither name, so no rows show while the account still holds two lists.
        type(lists, R.id.edt_search, "ی");
        rows(lists, 0);
        click(lists, R.id.btn_add);
        CreatePriceList create = forResult(lists, CreatePriceList.class);
        type(create, R.id.edt_name, "ج");
        // This send makes three lists, so the fourth is refused even though the search showed
        // none.
        send(create);
        type(create, R.id.edt_name, "د");
        click(create, R.id.btn_send);
        waitForToast("برای اضافه کردن محصول بیشتر نسخه ویژه را تهیه کنید");
        assertEquals(3, server.lists.size());
    }
}
