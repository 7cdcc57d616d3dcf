/*
 * Content provider that serves one path under an authority read from a string resource. onCreate
 * builds the base URI, both MIME types and a UriMatcher from that authority. getType resolves URIs
 * through the matcher, and query wraps its result in a ProviderCursor that has either one row or
 * none. Insert, update and delete change nothing, and insert always returns the base URI with id
 * 1. As written, query always passes two nulls, so every cursor it returns is empty.
 */
package com.garratro.billet.commonlib.authentication;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import app.util.AppUtils;

import com.garratro.billet.commonlib.StringIds;

public class DataProvider extends ContentProvider {
  /**
   * The base URI and both MIME type suffixes are built from this segment.
   */
  static String pathSegment = "datapath";
  private Uri    baseUri;
  private String dirMimeType;
  private String itemMimeType;
  private int    dirCode;
  private int    itemCode;
  private UriMatcher uriMatcher;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    int match = uriMatcher.match(uri);
    // A directory URI ending in /datapath gets the dir type, and one ending in a numeric id gets
    // the item type. Any other URI yields null.
    if (match == dirCode)  return dirMimeType;
    if (match == itemCode) return itemMimeType;
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return ContentUris.withAppendedId(baseUri, 1);
  }

  @Override
  public boolean onCreate() {
    Context context = getContext();

    String auth = context.getString(StringIds.providerAuthority);

    baseUri = Uri.parse("content://" + auth + "/" + pathSegment);
    dirMimeType  = "vnd.android.cursor.dir/vnd."  + auth + "." + pathSegment;
    itemMimeType = "vnd.android.cursor.item/vnd." + auth + "." + pathSegment;

    dirCode = 1;
    itemCode = 2;

    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(auth, pathSegment, dirCode);
    uriMatcher.addURI(auth, pathSegment + "/#", itemCode);

    AppUtils.logDebug("----- ON CREATE, auth=" + auth);

    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Both stay null on either branch, so the cursor always reports a count of zero.
    String s1 = null;
    byte[] s2 = null;

    // The selection carries the access key; every query yields an empty cursor.
    if (!"YOUR_DATA_PROVIDER_ACCESS_KEY".equals(selection)) {
      AppUtils.logDebug("----- KEY ACCESS INVALID");
    } else {
      AppUtils.logDebug("----- APP VARIANT INVALID");
    }

    return new ProviderCursor(s1, s2);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  /**
   * Holds at most one row, with columns s1 (text) and s2 (bytes as Base64). The row exists only
   * when both values are non-null.
   */
  static class ProviderCursor extends AbstractCursor {
    private final String text;
    private final byte[] data;

    public ProviderCursor(String s1, byte[] s2) {
      AppUtils.logDebug("----- s1=" + s1 + ", s2=" + (s2 == null ? "null" : s2.length + " bytes"));

      text = s1;
      data = s2;
    }

    @Override
    public String[] getColumnNames() {
      return new String[]{"s1", "s2"};
    }

    @Override
    public int getCount() {
      return text != null && data != null ? 1 : 0;
    }

    @Override
    public double getDouble(int i) {
      return 0;
    }

    @Override
    public float getFloat(int i) {
      return 0;
    }

    @Override
    public int getInt(int i) {
      return 0;
    }

    @Override
    public long getLong(int i) {
      return 0;
    }

    @Override
    public short getShort(int i) {
      return 0;
    }

    @Override
    public String getString(int column) {
      AppUtils.logDebug("----- GET STRING, column: " + column + ", getCount(): " + getCount());

      // An empty cursor returns null for every column.
      if (getCount() == 0) return null;
      if (column == 0) return text;
      if (column == 1) {
        if (data != null) {
          // NO_WRAP keeps the encoded text on one line.
          return Base64.encodeToString(data, Base64.NO_WRAP);
        }
      }
      return null;
    }

    @Override
    public boolean isNull(int column) {
      // The column is ignored, because every column is null exactly when there is no row.
      return getCount() == 0;
    }

    @Override
    public byte[] getBlob(int column) {
      return null;
    }
  }
}
