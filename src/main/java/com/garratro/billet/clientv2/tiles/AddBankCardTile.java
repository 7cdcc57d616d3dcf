/*
 * Tags the wrapped MenuTile with the ADD_BANK_CARD action and renders it as an empty layout with
 * no height.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.commonlib.data.dto.MenuTile;

public class AddBankCardTile extends TileBase{

    public AddBankCardTile(MenuTile menuTile) {
        super(menuTile);
        this.menuTile.actionType = MenuTile.ActionType.ADD_BANK_CARD.name();
    }

    @Override
    public View createView(Context context) {
        // The layout is as wide as its parent and has a fixed height of 0, so it takes no vertical
        // space.
        ViewGroup.LayoutParams layoutParamsParent =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0
                );

        View view = new LinearLayout(context);
        view.setLayoutParams(layoutParamsParent);

        return view;
    }

    @Override
    public boolean isTagSelected() {
        return true;
    }

}
