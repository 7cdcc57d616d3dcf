package com.garratro.billet.clientv2.control.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.material.tabs.TabLayout;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationPanel extends TabLayout {
    private NavigationPanel.NavigationListener listener;
    private final TabLayout.d_2 tabSelectionListener;
    private List<ItemType> bottomItems;
    private int lastSelectedPosition = 0;

    public BottomNavigationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tabSelectionListener = new TabLayout.d_2() {
            // skips the callback caused by restoring the previous selection
            private boolean ignoreNextSelection = false;

            @Override
            public void a(TabLayout.Tab tab) {
            }

            @Override
            public void b(TabLayout.Tab tab) {
                // The flag is cleared on use, so only the first call after it was set is dropped.
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                    return;
                }
                // The tab whose g() is 20160703 never updates lastSelectedPosition, so the
                // position always refers to a regular tab to return to.
                if (tab.g() != 20160703) {
                    lastSelectedPosition = getSelectedTabPosition();
                }
                if (tab.g() == 20160703) {
                    // navigate to side drawer and restore the previously selected tab
                    listener.onMenuClicked();

                    // The flag is set before H is called. If H leads back into b, that call is
                    // skipped and lastSelectedPosition keeps the earlier tab.
                    ignoreNextSelection = true;

                    H(x(lastSelectedPosition));
                } else if (tab.j() instanceof ItemType) {
                    ItemType type = (ItemType) tab.j();
                    listener.onItemSelected(type, false);
                }
            }

            @Override
            public void c(TabLayout.Tab tab) {
            }
        };

        if (isInEditMode()) {
            // create previewable tab
            TabLayout.Tab tab = A();
            tab.t(1);
            tab.r(android.R.drawable.star_on);
            tab.x("Nav Panel");
            e(tab);
            return;
        }

        // Order matters because ColorStateList takes the first matching state set. Selected tabs
        // get the accent color and all others get light gray (220, 220, 220).
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_selected },
            new int[] { -android.R.attr.state_selected }
        };

        int[] colors = new int[] {
            AppSettings.getInstance().getAccentColor(),
            Color.rgb(220, 220, 220)
        };

        setBackgroundColor(AppSettings.getInstance().getPrimaryDarkColor());
        setTabIconTint(new ColorStateList(states, colors));
        setTabTextColors(new ColorStateList(states, colors));

        bottomItems = getBottomItems();

        int num = 0;
        for (ItemType type : bottomItems) {
            if (!type.isApplicable(getContext()))
                continue;

            TabLayout.Tab tab = A();
            tab.p(R.layout.content_tab_view);
            // Pre-increment numbers the tabs 1, 2, 3... over applicable items only, so skipped
            // items leave no gap.
            tab.t(++num);
            tab.r(type.iconResId);
            tab.w(type.titleRes);
            tab.v(type);
            tab.i.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            e(tab);
        }
    }

    private List<ItemType> getBottomItems() {
        List<ItemType> bottomItems = new ArrayList<>();
        String content = AppSettings.getInstance().getBottomMenuContent();
        // Names must match ItemType constants exactly and are not trimmed, so "WALLET, SHOP"
        // yields only WALLET. An empty setting gives one empty name and so an empty list.
        // Duplicate names are kept.
        for (String item : content.split(",")) {
            try {
                ItemType itemType = ItemType.valueOf(item);
                bottomItems.add(itemType);
            } catch (IllegalArgumentException e) {
                // unknown item names are skipped
            }
        }
        return bottomItems;
    }

    /**
     * This counts parsed names before the isApplicable filter, so it can be larger than the number
     * of tabs.
     */
    public int getItemCount() {
        return bottomItems.size();
    }

    /**
     * tabSelectionListener reaches d() only here, after listener is set, because b calls listener
     * without a null check.
     */
    public void setNavigateListener(NavigationPanel.NavigationListener listener) {
        this.listener = listener;
        d(tabSelectionListener);
    }

    public void setSelectedItem(ItemType type) {
        // This local shadows the NavigationListener field and holds the tab callback.
        final TabLayout.d_2 listener = tabSelectionListener;

        // The callback goes to F before the tab changes below and back to d after them.
        F(listener);

        // reset previous tab
        int oldIndex = getSelectedTabPosition();
        if (oldIndex != -1) {
            TabLayout.Tab tab = x(oldIndex);
            // reset previous tab selection, it will be changed programmatically and does not need to be executed in tabSelectionListener
            I(null, false);

            ItemType oldType = null;
            if (tab != null && tab.j() instanceof ItemType)
                oldType = (ItemType) tab.j();

            if (oldType != null) {
                // set icon
                tab.r(oldType.iconResId);
            }
        }

        // find tab index with specified type and select it if found
        lastSelectedPosition = -1;
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = x(i);
            ItemType tabType = null;
            if (tab != null && tab.j() instanceof ItemType)
                tabType = (ItemType) tab.j();
            if (tabType == type) {
                // select the tab if found
                I(tab, true);
                lastSelectedPosition = i;
                break;
            }
        }

        d(listener);
    }
}
