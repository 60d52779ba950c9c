/*
 * Drives DatabaseManager against a real SQLite file through its public calls. row() builds history
 * values whose text fields are the column name plus an id, so assertRow can predict every field
 * read back. The first test covers replacing, ordering, clearing and resetting on one database.
 * The second hand-writes older files named timacenter with shorter history tables before
 * DatabaseManager opens them.
 */
package com.fensaro.listam;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fensaro.listam.classes.SearchStoreItem;
import com.fensaro.listam.utils.DatabaseManager;
import com.fensaro.listam.utils.MyUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseManager's history rules and upgrades, and ToEnglishNumber. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listed in the order old schemas gained the columns: a version-v history table has the first
     * 5 + v, and index 5 is the integer time.
     */
    private static final String[] COLUMNS = {"id", "Name", "Username", "ListPrivate", "ListPass", "time", "about", "image", "phone"};
    /**
     * About 1.7 trillion, far past the int limit of about 2.1 billion, so the time check at the
     * end fails if time is read as an int.
     */
    private static final long T = 1_700_000_000_000L;

    private static ContentValues row(String id, long time, int columns) {
        ContentValues v = new ContentValues();
        // Fills the first `columns` columns with name plus id, so row("a", T, 9) gives Name
        // "Namea"; it then always sets ListPrivate to "1" and the given time.
        for (int i = 0; i < columns; i++) v.put(COLUMNS[i], COLUMNS[i] + id);
        v.put("ListPrivate", "1");
        v.put("time", time);
        return v;
    }

    private static void assertRow(String id, int columns, SearchStoreItem s) {
        // time has no string field, so index 5 holds null and is skipped; index 3 must read "1",
        // and columns past the row's count must read back as null.
        String[] got = {s.id, s.name, s.username, s.listPrivate, s.listPass, null, s.about, s.image, s.phone};
        for (int i = 0; i < COLUMNS.length; i++)
            if (i != 5) assertEquals(COLUMNS[i], i == 3 ? "1" : i < columns ? COLUMNS[i] + id : null, got[i]);
    }

    private long count(DatabaseManager db, String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** Same id replaces the row, history comes newest first, clear empties history, reset empties every table; time read whole. */
    @Test
    public void replaceOrderClearReset() {
        DatabaseManager db = new DatabaseManager(context);
        db.InsertData("history", row("a", T, 9));
        db.InsertData("history", row("b", T + 1, 9));
        ContentValues again = row("a", T + 2, 9);
        again.put("Name", "تازه");
        // Same id "a" with a newer time and a new Name, so getHistory must hold two rows: the new
        // "a" first and "b" second.
        db.InsertData("history", again);
        List<SearchStoreItem> h = db.getHistory();
        assertEquals(2, h.size());
        assertEquals("تازه", h.get(0).name);
        assertRow("b", 9, h.get(1));
        db.clearHistory();
        assertTrue(db.getHistory().isEmpty());
        ContentValues list = new ContentValues();
        list.put("id", "1");
        list.put("Name", "لیست");
        db.InsertData("priceList", list);
        // The same id and Name values go into priceList and items, so each table holds one row for
        // reset to clear.
        db.InsertData("items", list);
        db.InsertData("history", row("c", T, 9));
        db.resetDatabase();
        for (String t : new String[]{"priceList", "items", "history"}) assertEquals(t, 0, count(db, t));
        // After reset, the history table still accepts rows.
        db.InsertData("history", row("d", T, 9));
        assertEquals(1, db.getHistory().size());
        assertEquals(T, db.getHistory().get(0).time);
        assertEquals(4, db.getReadableDatabase().getVersion());
    }

    /** Databases of versions 1, 2 and 3 upgrade to 4 with old and new history rows read field by field. */
    @Test
    public void upgradeFromOldVersions() {
        for (int version = 1; version <= 3; version++) {
            context.deleteDatabase("timacenter");
            // Version 1 stops at time (6 columns), version 2 adds about and version 3 adds image;
            // only the upgraded table has phone.
            int columns = 5 + version;
            StringBuilder history = new StringBuilder("CREATE TABLE history (id VARCHAR(50) PRIMARY KEY");
            for (int i = 1; i < columns; i++) history.append(", ").append(COLUMNS[i]).append(i == 5 ? " INTEGER(100)" : " VARCHAR(150)");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("timacenter"), null);
            old.execSQL("CREATE TABLE priceList (id VARCHAR(50) PRIMARY KEY, Name VARCHAR(50))");
            old.execSQL("CREATE TABLE items (id VARCHAR(50) PRIMARY KEY, Name VARCHAR(50))");
            old.execSQL(history.append(")").toString());
            old.insert("history", null, row("old", T, columns));
            // Stamps the file with the old version so DatabaseManager sees an older schema when it
            // opens the file.
            old.setVersion(version);
            old.close();
            DatabaseManager db = new DatabaseManager(context);
            // A full nine-column row inserts only if the upgrade added the missing columns; the
            // old row keeps its values, with the added columns null.
            db.InsertData("history", row("new", T + 5, 9));
            List<SearchStoreItem> h = db.getHistory();
            assertEquals("v" + version, 2, h.size());
            assertRow("new", 9, h.get(0));
            assertRow("old", columns, h.get(1));
            assertEquals(4, db.getReadableDatabase().getVersion());
            db.close();
        }
    }

    /** Persian and Arabic-Indic digits become ASCII; everything else stays. */
    @Test
    public void toEnglishNumber() {
        assertEquals("0123456789", MyUtils.FormatHelper.ToEnglishNumber("۰۱۲۳۴۵۶۷۸۹"));
        assertEquals("0123456789", MyUtils.FormatHelper.ToEnglishNumber("٠١٢٣٤٥٦٧٨٩"));
        // Mixed text: ۱۲ becomes 12 and ٣ becomes 3, while letters, spaces and the hyphen stay.
        assertEquals("کد 12a-3 ی", MyUtils.FormatHelper.ToEnglishNumber("کد ۱۲a-٣ ی"));
    }
}
