/*
 * A map with two keys, stored as an outer HashMap from the first key to an inner HashMap (a row)
 * for the second key. put creates a row the first time its first key is used.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class TwoKeyMap<K1, K2, V> {

    private final Map<K1, Map<K2, V>> rows = new HashMap<>();

    public V get(K1 key1, K2 key2) {
        Map<K2, V> row = rows.get(key1);
        // A missing row and a missing entry both give null.
        return row == null ? null : row.get(key2);
    }

    public Map<K2, V> getRow(K1 key1) {
        // Returns the stored inner map itself, so changes made to it are written into this map;
        // returns null for a row that was never created.
        return rows.get(key1);
    }

    public V put(K1 key1, K2 key2, V value) {
        Map<K2, V> row = rows.get(key1);
        if (row == null) {
            row = new HashMap<>();
            rows.put(key1, row);
        }
        return row.put(key2, value);
    }

    public void putAll(TwoKeyMap<K1, K2, V> other) {
        if (other == null) {
            return;
        }

        for (Map.Entry<K1, Map<K2, V>> otherRows : other.rows.entrySet()) {
            Map<K2, V> thisRow = this.rows.get(otherRows.getKey());
            if (thisRow == null) {
                // A new row is copied, so later changes to other's row don't reach this map. An
                // existing row is merged instead, and other's values win on shared second keys.
                rows.put(otherRows.getKey(), new HashMap<>(otherRows.getValue()));
            } else {
                thisRow.putAll(otherRows.getValue());
            }
        }
    }
}
