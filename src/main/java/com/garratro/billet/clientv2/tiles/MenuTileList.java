/*
 * Keeps the menu tiles in memory, in display order, and passes every change on to the static
 * MenuTile helpers. The list is filled from MenuTile.loadAll when the object is built and again on
 * each reload call. Add, move and remove hand the new order to saveOrder. Replace keeps the index,
 * so it only calls updateTile.
 */
package com.garratro.billet.clientv2.tiles;

import com.garratro.billet.commonlib.data.dto.MenuTile;

import java.util.ArrayList;
import java.util.List;

public class MenuTileList {
    private final List<MenuTile> tiles = new ArrayList<>();

    public MenuTileList() {
        super();
        // The list is filled right away, so a new instance already holds the loaded tiles.
        reload();
    }

    /**
     * The tile is added at the end, so the returned index is the old size: with 3 tiles it returns
     * 3.
     */
    public int addTile(final MenuTile tile) {
        tiles.add(tile);
        MenuTile.updateTile(tile);
        MenuTile.saveOrder(tiles);
        return tiles.size() - 1;
    }

    public int getCount() {
        return tiles.size();
    }

    public MenuTile getTile(int position) {
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }
        return tiles.get(position);
    }

    /**
     * Linear scan that returns the first tile whose id matches, or null if none does.
     */
    public MenuTile findTileById(long id) {
        for (MenuTile tile : tiles) {
            if (tile.id == id) {
                return tile;
            }
        }
        return null;
    }

    public int indexOfTile(MenuTile tile) {
        return tiles.indexOf(tile);
    }

    /**
     * The tile is taken out first, so toPosition counts in the shortened list: moving 0 to 2 in
     * [A, B, C] gives [B, C, A]. Indices out of range throw from List.
     */
    public void moveTile(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        MenuTile tile = tiles.remove(fromPosition);
        tiles.add(toPosition, tile);
        MenuTile.saveOrder(tiles);
    }

    /**
     * Returns the old index, or -1 when the tile is absent, in which case nothing is deleted or
     * saved.
     */
    public int removeTile(MenuTile tile) {
        int index = tiles.indexOf(tile);
        if (index > -1) {
            tiles.remove(tile);
            MenuTile.deleteTile(tile);
            MenuTile.saveOrder(tiles);
        }
        return index;
    }

    /**
     * Any change made in memory but not saved through MenuTile is dropped.
     */
    public void reload() {
        tiles.clear();
        tiles.addAll(MenuTile.loadAll());
    }

    /**
     * Matches by MenuTile's equals and puts the new object in the same slot, so the order is
     * unchanged and not saved again.
     */
    public int replaceTile(MenuTile tile) {
        int index = tiles.indexOf(tile);
        if (index > -1) {
            tiles.remove(index);
            tiles.add(index, tile);
            MenuTile.updateTile(tile);
        }
        return index;
    }
}
