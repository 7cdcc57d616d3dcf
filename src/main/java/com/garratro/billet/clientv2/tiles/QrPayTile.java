/*
 * Menu tile for QR payment. It offers secondary tags and then primary tags in a spinner and keeps
 * the chosen tag's id in the tile's id1. createView restores the tag matching id1, or else takes
 * the spinner's current item. It adds a notice when the list is empty and ends with a 12dp spacer.
 * isTagSelected reports whether a tag was chosen.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import app.query.NfcTagQueries;

import enr.transit.maf.R;

import java.util.List;

public class QrPayTile extends TileBase {

    /**
     * Used only by isTagSelected; id1 holds the lasting choice.
     */
    private NfcTag selectedTag;

    public QrPayTile(MenuTile tile) {
        super(tile);
        this.menuTile.actionType = MenuTile.ActionType.PAY_QR.name();
    }

    /**
     * Keeps selectedTag and id1 in step; a null tag stores 0.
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
        // Vertical, so the spinner, the optional notice and the spacer stack in that order.
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams spinnerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SpinnerNfcTag spinner = new SpinnerNfcTag(context);
        spinner.setLayoutParams(spinnerLp);
        spinner.setLabel(R.string.label_choose_card_to_pay_from);
        final List<NfcTag> tags = NfcTagQueries.getSecondaryTags();
        // Adds the primary tags onto the list returned for secondary ones, so secondary tags come
        // first in the spinner.
        tags.addAll(NfcTagQueries.getPrimaryTags());
        spinner.setItems(tags);
        spinner.setOnSelectListener(tag -> selectTag(tag));

        // The first tag whose id equals id1 is restored; if none matches, the fallback below
        // applies.
        for (NfcTag tag : tags) {
            if (tag.getId() == menuTile.id1) {
                selectTag(tag);
                spinner.selectItem(tag);
                break;
            }
        }
        // Nothing matched, so the spinner's current item becomes the choice and is written to id1.
        if (selectedTag == null) {
            selectTag(spinner.getItem());
        }

        root.addView(spinner);

        if (tags.size() == 0) {
            LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView message = new TextView(context);
            message.setLayoutParams(infoLp);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setText(R.string.msg_no_cards_to_pay_with_qr);
            root.addView(message);
        }

        // A blank view 12dp tall closes the layout as bottom spacing.
        LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 12));
        View space = new View(context);
        space.setLayoutParams(spaceLp);
        root.addView(space);
        return root;
    }

    @Override
    public boolean isTagSelected() {
        return (selectedTag != null);
    }
}
