package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.commonlib.data.dto.MenuTile;

/**
 * Tile with no options. Its view is empty with zero height, and it always counts as having a tag
 * so it never blocks the action.
 */
public class ScanQrTile extends TileBase {

    public ScanQrTile(MenuTile tile) {
        super(tile);
        this.menuTile.actionType = MenuTile.ActionType.SCAN_QR_CODE.name();
    }

    @Override
    public View createView(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(lp);
        return root;
    }

    @Override
    public boolean isTagSelected() {
        return true;
    }
}
