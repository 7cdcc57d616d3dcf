package app.query;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;

import io.objectbox.query.QueryBuilder;

import java.util.List;

public class EventQueries {

    public static List<EventEntry> findRecentEvents(long cardId, int max) {
        QueryBuilder<EventEntry> builder = App.getBoxStore().l(EventEntry.class).q();
        return builder
                .g(EventEntryEntityInfo.cardId, cardId)
                .q(EventEntryEntityInfo.timestamp, 1)
                .b()
                .K(0L, max);
    }
}
