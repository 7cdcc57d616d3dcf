/*
 * Returns up to max events for one card id, reading from offset 0 and sorted by sortDate with flag
 * 1, ObjectBox's DESCENDING, so the largest sortDate comes first.
 */
package app.query;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;

import io.objectbox.query.QueryBuilder;

import java.util.List;

public class EventQueries {

    public static List<EventEntry> findRecentEvents(long cardId, int max) {
        QueryBuilder<EventEntry> builder = App.getBoxStore().boxFor(EventEntry.class).query();
        return builder
                .equal(EventEntryEntityInfo.idTagIdProperty, cardId)
                .order(EventEntryEntityInfo.sortDateProperty, 1)
                .build()
                .find(0L, max);
    }
}
