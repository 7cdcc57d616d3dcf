/*
 * Defines a menu tile whose constructor forces the action type to ADD_VIRTUAL_CARD, replacing any
 * earlier value. Its view is an empty full-width LinearLayout of zero height, so it shows no
 * settings, and isTagSelected is unconditionally true.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.commonlib.data.dto.MenuTile;

public class AddVirtualCardTile extends TileBase {
    public AddVirtualCardTile(MenuTile tile) {
        super(tile);
        this.menuTile.actionType = MenuTile.ActionType.ADD_VIRTUAL_CARD.name();
    }

    @Override
    public View createView(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(lp);
        return parent;
    }

    @Override
    public boolean isTagSelected() {
        return true;
    }
}
