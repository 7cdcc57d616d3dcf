/*
 * NewsItemRaw objects are written into ObjectBox storage here. Property ids are cached when the
 * class loads; put writes the title and three date strings in an opening collect call, then
 * description and status in a closing call that carries the entity id. The id returned by the
 * closing call is written back onto the entity, and Factory creates a cursor for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "NewsItemRaw".
 */
public final class NewsItemRawCursor extends Cursor<NewsItemRaw> {
  private static final NewsItemRawEntityInfo.NewsItemRawIdGetter ENTITY_INFO = NewsItemRawEntityInfo.__ID_GETTER;

  private static final int PROP_TITLE = NewsItemRawEntityInfo.title.id;

  private static final int PROP_PUBLISH_DATE = NewsItemRawEntityInfo.publishDate.id;

  private static final int PROP_START_DATE = NewsItemRawEntityInfo.startDate.id;

  private static final int PROP_END_DATE = NewsItemRawEntityInfo.endDate.id;

  private static final int PROP_DESCRIPTION = NewsItemRawEntityInfo.description.id;

  private static final int PROP_STATUS = NewsItemRawEntityInfo.status.id;

  public NewsItemRawCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
    super(tx, rawCursor, NewsItemRawEntityInfo.instance, boxStore);
  }

  @Override
  public long getId(NewsItemRaw entity) {
    return ENTITY_INFO.getId(entity);
  }

  @Override
  public long put(NewsItemRaw entity) {
    String title = entity.title;
    // Each null string gets property id 0, so it is left out of the record instead of being
    // stored.
    int propTitle = title != null ? PROP_TITLE : 0;
    String publishDate = entity.publishDate;
    int propPublishDate = publishDate != null ? PROP_PUBLISH_DATE : 0;
    String startDate = entity.startDate;
    int propStartDate = startDate != null ? PROP_START_DATE : 0;
    String endDate = entity.endDate;
    int propEndDate = endDate != null ? PROP_END_DATE : 0;
    // Flag 1 opens the record with id 0; the real id is passed only in the closing call.
    collect400000(cursor, 0, 1, propTitle, title, propPublishDate, publishDate, propStartDate, startDate, propEndDate, endDate);
    String description = entity.description;
    int propDescription = description != null ? PROP_DESCRIPTION : 0;
    String status = entity.status;
    int propStatus = status != null ? PROP_STATUS : 0;
    // Flag 2 closes the record. An entity id of 0 inserts a new row, and a nonzero id updates that
    // row.
    long id = collect313311(cursor, entity.id, 2, propDescription, description, propStatus, status, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // After this, a later put of the same object updates its row instead of inserting a new one.
    entity.id = id;
    return id;
  }

  static final class Factory implements CursorFactory<NewsItemRaw> {
    @Override
    public Cursor<NewsItemRaw> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new NewsItemRawCursor(tx, cursor, boxStore);
    }
  }
}
