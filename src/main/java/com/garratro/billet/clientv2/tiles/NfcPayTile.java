/*
 * Menu tile for NFC payment. It lets the user pick one of the secondary NFC tags in a spinner and
 * keeps the chosen tag's id in the tile's id1. createView fills the spinner, restores the tag
 * whose id equals id1, or falls back to the spinner's current item, and adds a notice when there
 * are no tags. isTagSelected then reports whether this left a tag chosen.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import app.query.NfcTagQueries;

import enr.transit.maf.R;

import java.util.List;

public class NfcPayTile extends TileBase {

    /**
     * Used only by isTagSelected; id1 is what keeps the choice on the tile.
     */
    private NfcTag selectedTag;

    public NfcPayTile(MenuTile tile) {
        super(tile);
        this.menuTile.actionType = MenuTile.ActionType.PAY_NFC.name();
    }

    /**
     * Keeps selectedTag and id1 in step; a null tag writes 0 into id1.
     */
    private void selectTag(NfcTag tag) {
        this.selectedTag = tag;
        this.menuTile.id1 = (tag == null) ? 0 : tag.getId();
    }

    @Override
    public View createView(Context context) {
        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(rootLp);

        ViewGroup.LayoutParams spinnerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SpinnerNfcTag spinner = new SpinnerNfcTag(context);
        spinner.setLayoutParams(spinnerLp);
        spinner.setLabel(R.string.label_choose_card_to_pay_from);
        final List<NfcTag> tags = NfcTagQueries.getSecondaryTags();
        spinner.setItems(tags);

        // Each later pick in the spinner goes through selectTag, so id1 tracks the user's choice.
        spinner.setOnSelectListener(tag -> selectTag(tag));
        // Restores the saved choice: the first tag whose id equals id1 is selected. If none
        // matches, selectedTag stays null here.
        for (NfcTag tag : tags) {
            if (tag.getId() == menuTile.id1) {
                selectTag(tag);
                spinner.selectItem(tag);
                break;
            }
        }
        // Nothing matched, so the spinner's current item is adopted and its id written back to
        // id1.
        if (selectedTag == null) {
            selectTag(spinner.getItem());
        }

        root.addView(spinner);

        // With an empty list the spinner is still added, and a 16sp notice follows it.
        if (tags.size() == 0) {
            LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView message = new TextView(context);
            message.setLayoutParams(infoLp);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setText(R.string.msg_no_cards_to_pay_with_nfc);
            root.addView(message);
        }

        return root;
    }

    @Override
    public boolean isTagSelected() {
        return (selectedTag != null);
    }
}
