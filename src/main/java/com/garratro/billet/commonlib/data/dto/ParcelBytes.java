/*
 * Persists Parcelable objects as rows of raw bytes. saveList converts each element with
 * AppUtils.toBytes into a new row and returns the ids in list order, and loadList turns such an id
 * array back into objects using the given creator.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcelable;

import app.util.AppUtils;
import com.garratro.billet.commonlib.App;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.List;

@Entity
public class ParcelBytes {
    public long id;
    public byte[] data;

    public ParcelBytes(long id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public static <T extends Parcelable> List<T> loadList(long[] idList, Parcelable.Creator<T> creator) {
        ParcelBytes entity = null;
        List<T> result = new ArrayList<T>();
        // Ids with no stored row, or with null data, are skipped. The result can then be shorter
        // than idList and no longer line up with it position by position.
        for (long id : idList) {
            entity = App.getBoxStore().boxFor(ParcelBytes.class).get(id);
            if (entity != null && entity.data != null) {
                result.add(AppUtils.createFromBytes(entity.data, creator));
            }
        }
        return result;
    }

    public static <T extends Parcelable> long[] saveList(List<T> list) {
        ParcelBytes entity;
        long[] idList = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Id 0 makes the store assign a new id, which put writes into entity.id before the
            // next line reads it.
            entity = new ParcelBytes(0, AppUtils.toBytes(list.get(i)));
            App.getBoxStore().boxFor(ParcelBytes.class).put(entity);
            idList[i] = entity.id;
        }
        return idList;
    }
}
