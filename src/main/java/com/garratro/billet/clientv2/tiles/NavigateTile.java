/*
 * Builds a menu tile that targets a navigation destination. Its view holds a labelled spinner
 * listing only the destinations present in the comma-separated menu content from AppSettings. Each
 * selection writes the chosen destination's enum name into menuTile.name1, and the first item is
 * applied at once.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigateTile extends TileBase {
    /**
     * Created in createView and null until then. onItemSelected reads its context, so selection
     * handling needs the view to exist.
     */
    private SpinnerString spinner;

    NavigateTile(MenuTile tile) {
        super(tile);
        this.menuTile.actionType = MenuTile.ActionType.NAVIGATE.name();
    }

    @Override
    public View createView(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(lp);
        parent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinner = new SpinnerString(context);
        spinner.setLayoutParams(lp2);
        spinner.setLabel(R.string.label_tag_select_navigation);
        parent.addView(spinner);

        // Entries must equal the enum names exactly, and items always follow this fixed order, not
        // the order in the setting. Example: "EVENTS,ACCOUNTS" yields the Accounts title first,
        // then the Events title.
        List<String> serverMenu = Arrays.asList(AppSettings.getInstance().getMenuContent().split(","));
        List<String> items = new ArrayList<>();
        if (serverMenu.contains(ItemType.ACCOUNTS.name()))
            items.add(context.getString(ItemType.ACCOUNTS.titleRes));
        if (serverMenu.contains(ItemType.CARDS_ALL.name()))
            items.add(context.getString(ItemType.CARDS_ALL.titleRes));
        if (serverMenu.contains(ItemType.ROUTES_MAP.name()))
            items.add(context.getString(ItemType.ROUTES_MAP.titleRes));
        if (serverMenu.contains(ItemType.STORE_FARE.name()))
            items.add(context.getString(ItemType.STORE_FARE.titleRes));
        if (serverMenu.contains(ItemType.EVENTS.name()))
            items.add(context.getString(ItemType.EVENTS.titleRes));
        if (serverMenu.contains(ItemType.SETTINGS.name()))
            items.add(context.getString(ItemType.SETTINGS.titleRes));
        spinner.setItems(items);
        spinner.setOnSelectListener(itemSelectListener);
        // Applies the item shown at first, so menuTile.name1 is set even if the user never changes
        // the selection.
        itemSelectListener.onItemChosen(spinner.getItem());
        return parent;
    }

    private final LabeledSpinner.OnSelectListener<String> itemSelectListener = this::onItemSelected;

    public SpinnerString getSpinner() {
        return spinner;
    }

    /**
     * Maps the displayed, localised title back to its ItemType by comparing it with each type's
     * title string. Types without a title resource are skipped and the first match wins; with no
     * match, name1 keeps its previous value.
     */
    private void onItemSelected(String selection) {
        for (ItemType item : ItemType.values()) {
            if (item.titleRes != 0) {
                String itemTitle = getSpinner().getContext().getString(item.titleRes);
                if (itemTitle.equals(selection)) {
                    menuTile.name1 = item.name();
                    break;
                }
            }
        }
    }

    @Override
    public boolean isTagSelected() {
        return true;
    }
}
