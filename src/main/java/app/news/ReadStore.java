/*
 * Keeps the set of read news ids in memory and persists it as one comma-separated string under key
 * "s" in a private SharedPreferences file. The constructor loads that string, skipping empty or
 * non-numeric parts, and reparses each id, so "007" is stored as "7". markRead writes the whole
 * set back only when the id is new.
 */
package app.news;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ReadStore {

    private final SharedPreferences prefs;
    private final Set<String> readIds = new HashSet<>();

    public ReadStore(Context ctx) {
        prefs = ctx.getSharedPreferences("enr.transit.maf.news_read_ids", 0);
        String pref = prefs.getString("s", "");
        final String[] ids = pref.split(",");
        for (String id : ids) {
            if (!"".equals(id))
            try {
                readIds.add("" + Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    void markRead(long newsId) {
        if (!readIds.contains("" + newsId)) {
            readIds.add("" + newsId);
            prefs.edit().putString("s", String.join(",", readIds)).apply();
        }
    }

    public boolean isRead(long newsId) {
        return readIds.contains("" + newsId);
    }
}
