/*
 * Base for menu tiles: each wraps a MenuTile and supplies an editing view and a readiness check.
 * create reads the tile's stored action type and returns the matching subclass. The subclass
 * constructor writes its own action type back onto that same MenuTile object.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.view.View;

import com.garratro.billet.commonlib.data.dto.MenuTile;

public abstract class TileBase {
    /**
     * The caller's object itself, not a copy; subclasses write actionType and id1 into it.
     */
    protected final MenuTile menuTile;

    public TileBase(MenuTile tile) {
        this.menuTile = tile;
    }

    public static TileBase create(MenuTile menuTile) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException for null, before the switch runs.
        final MenuTile.ActionType actionType = MenuTile.ActionType.valueOf(menuTile.actionType);
        switch (actionType) {
            case ADD_TRANSPORT_CARD:
                return new AddTransportCardTile(menuTile);
            case NAVIGATE:
                return new NavigateTile(menuTile);
            case SCAN_QR_CODE:
                return new ScanQrTile(menuTile);
            case PAY_BY_CODE:
                return new PayByCodeTile(menuTile);
            case SHOW_LAST_TRIP:
                return new LastTripTile(menuTile);
            case PAY_QR:
                return new QrPayTile(menuTile);
            case PAY_NFC:
                return new NfcPayTile(menuTile);
            case ADD_BANK_CARD:
                return new AddBankCardTile(menuTile);
            case ADD_VIRTUAL_CARD:
                return new AddVirtualCardTile(menuTile);


            // Reached only by enum constants that have no case above.
            default:
                throw new IllegalArgumentException("Unknown "
                        + MenuTile.ActionType.class.getSimpleName()
                        + " value: "
                        + actionType.name());
        }
    }

    public abstract View createView(Context context);

    /**
     * True when the tile has what it needs to act; tiles that need no tag choice return true.
     */
    public abstract boolean isTagSelected();
}
