/*
 * MenuTile objects are written into ObjectBox storage here. Property ids are read once from
 * MenuTileEntityInfo, and put spreads the fields over three collect calls: the first opens the
 * record, the second continues it, and the third closes it with the entity id and returns the
 * stored id, which put copies back onto the entity. Factory lets the store create one of these
 * cursors for a transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "MenuTile".
 */
public final class MenuTileCursor extends Cursor<MenuTile> {
  /**
   * Reads the id from an entity for getId.
   */
  private static final MenuTileEntityInfo.IdExtractor ENTITY_INFO = MenuTileEntityInfo.idGetter;

  /**
   * Property ids are resolved once, when the class loads, and reused on every put.
   */
  private static final int PROP_POSITION = MenuTileEntityInfo.positionProperty.id;

  private static final int PROP_IS_HEADER = MenuTileEntityInfo.isHeaderProperty.id;

  private static final int PROP_TINT_COLOR = MenuTileEntityInfo.tintColorProperty.id;

  private static final int PROP_CAN_COLORIZE = MenuTileEntityInfo.canColorizeProperty.id;

  private static final int PROP_ACTION_TYPE = MenuTileEntityInfo.actionTypeProperty.id;

  private static final int PROP_ID1 = MenuTileEntityInfo.id1Property.id;

  private static final int PROP_ID2 = MenuTileEntityInfo.id2Property.id;

  private static final int PROP_ID3 = MenuTileEntityInfo.id3Property.id;

  private static final int PROP_ID4 = MenuTileEntityInfo.id4Property.id;

  private static final int PROP_NAME1 = MenuTileEntityInfo.name1Property.id;

  private static final int PROP_NAME2 = MenuTileEntityInfo.name2Property.id;

  private static final int PROP_DESCRIPTION = MenuTileEntityInfo.descriptionProperty.id;

  private static final int PROP_BITMAP = MenuTileEntityInfo.bitmapProperty.id;

  private static final int PROP_PERCENT_DISPLAY = MenuTileEntityInfo.percentDisplayProperty.id;

  public MenuTileCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
    super(tx, rawCursor, MenuTileEntityInfo.instance, boxStore);
  }

  @Override
  public long getId(MenuTile entity) {
    return ENTITY_INFO.getId(entity);
  }

  @Override
  public long put(MenuTile entity) {
    String actionType = entity.actionType;
    // A null value is paired with property id 0, so the field is left out of the record instead of
    // being written as null.
    int propActionType = actionType != null ? PROP_ACTION_TYPE : 0;
    String name1 = entity.name1;
    int propName1 = name1 != null ? PROP_NAME1 : 0;
    String name2 = entity.name2;
    int propName2 = name2 != null ? PROP_NAME2 : 0;
    String description = entity.description;
    int propDescription = description != null ? PROP_DESCRIPTION : 0;
    byte[] bitmap = entity.bitmap;
    int propBitmap = bitmap != null ? PROP_BITMAP : 0;
    // Flag 1 opens the record. This call carries the nullable strings and the bitmap bytes, and
    // the id stays 0 because the record is not finished yet.
    collect430000(cursor, 0, 1, propActionType, actionType, propName1, name1, propName2, name2, propDescription, description, propBitmap, bitmap, 0, null, 0, null);
    String percentDisplay = entity.percentDisplay;
    int propPercentDisplay = percentDisplay != null ? PROP_PERCENT_DISPLAY : 0;
    // Flag 0 continues the record with percentDisplay, id1 to id3, position, tintColor and
    // isHeader stored as 1/0.
    collect313311(cursor, 0, 0, propPercentDisplay, percentDisplay, 0, null, 0, null, 0, null, PROP_ID1, entity.id1, PROP_ID2, entity.id2, PROP_ID3, entity.id3, PROP_POSITION, entity.position, PROP_TINT_COLOR, entity.tintColor, PROP_IS_HEADER, entity.isHeader ? 1 : 0, 0, 0, 0, 0);
    // Flag 2 closes the record; an entity id of 0 inserts a new row, and the call returns the id
    // that was assigned or kept.
    long id = collect004000(cursor, entity.id, 2, PROP_ID4, entity.id4, PROP_CAN_COLORIZE, entity.canColorize ? 1 : 0, 0, 0, 0, 0);
    // Writing the id back means a later updateTile or equals call sees the tile as stored.
    entity.id = id;
    return id;
  }

  static final class Factory implements CursorFactory<MenuTile> {
    @Override
    public Cursor<MenuTile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new MenuTileCursor(tx, cursor, boxStore);
    }
  }
}
