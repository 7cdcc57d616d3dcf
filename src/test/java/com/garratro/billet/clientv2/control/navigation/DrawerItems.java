/*
 * Searches a view tree depth-first for the NavigationItemView whose item type matches, and returns
 * the first hit in child order, or null when there is none.
 */
package com.garratro.billet.clientv2.control.navigation;

import android.view.View;
import android.view.ViewGroup;

/** Finds the drawer's row of an item, as a user sees it. */
public final class DrawerItems {
    private DrawerItems() {
    }

    public static View find(View v, ItemType item) {
        if (v instanceof NavigationItemView && ((NavigationItemView) v).getItemType() == item)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), item);
                if (found != null)
                    return found;
            }
        return null;
    }
}
