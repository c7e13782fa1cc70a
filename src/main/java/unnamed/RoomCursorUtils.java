/*
 * Room helpers. The first runs a query and, when asked, may copy a windowed cursor into a new
 * cursor. The second drops every trigger whose name starts with the FTS content sync prefix.
 */
package unnamed;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

public class RoomCursorUtils {
    public static Cursor wrapCursorForSdk(RoomDatabase roomDatabase, SupportSQLiteQuery supportSQLiteQuery, boolean z) {
        Cursor query = roomDatabase.query(supportSQLiteQuery);
        // A copy is considered only when z is true and the cursor is an AbstractWindowedCursor;
        // any other case returns the query cursor unchanged.
        if (z && (query instanceof AbstractWindowedCursor)) {
            AbstractWindowedCursor abstractWindowedCursor = (AbstractWindowedCursor) query;
            // For example, 500 rows with a window of 200 gives 200 < 500, so the rows are copied.
            // A cursor with no window counts as holding all its rows.
            int count = abstractWindowedCursor.getCount();
            // Copy the cursor when the window does not hold all rows, or on older platforms
            if ((abstractWindowedCursor.hasWindow() ? abstractWindowedCursor.getWindow().getNumRows() : count) >= count && Build.VERSION.SDK_INT >= 23) {
                return query;
            }
            return CursorCopier.copy(abstractWindowedCursor);
        }
        return query;
    }

    public static void dropFtsSyncTriggers(SupportDatabase supportDatabase) {
        // All names are read and the cursor is closed before any DROP runs, so the schema is not
        // changed while sqlite_master is being iterated.
        ArrayList arrayList = new ArrayList();
        Cursor query = supportDatabase.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (query.moveToNext()) {
                arrayList.add(query.getString(0));
            }
        } finally {
            query.close();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // Triggers without this prefix are left alone. IF EXISTS keeps a repeated name or an
            // already dropped trigger from failing.
            if (str.startsWith("room_fts_content_sync_")) {
                supportDatabase.execute("DROP TRIGGER IF EXISTS " + str);
            }
        }
    }
}
