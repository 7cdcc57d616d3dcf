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
    private final TabLayout.OnTabSelectedListener tabSelectionListener;
    private List<ItemType> bottomItems;
    private int lastSelectedPosition = 0;

    public BottomNavigationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tabSelectionListener = new TabLayout.OnTabSelectedListener() {
            // skips the callback caused by restoring the previous selection
            private boolean ignoreNextSelection = false;

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The flag is cleared on use, so only the first call after it was set is dropped.
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                    return;
                }
                // The tab whose getId() is 20160703 never updates lastSelectedPosition, so the
                // position always refers to a regular tab to return to.
                if (tab.getId() != 20160703) {
                    lastSelectedPosition = getSelectedTabPosition();
                }
                if (tab.getId() == 20160703) {
                    // navigate to side drawer and restore the previously selected tab
                    listener.onMenuClicked();

                    // The flag is set before selectTab is called. If selectTab leads back into onTabSelected, that call is
                    // skipped and lastSelectedPosition keeps the earlier tab.
                    ignoreNextSelection = true;

                    selectTab(getTabAt(lastSelectedPosition));
                } else if (tab.getTag() instanceof ItemType) {
                    ItemType type = (ItemType) tab.getTag();
                    listener.onItemSelected(type, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        if (isInEditMode()) {
            // create previewable tab
            TabLayout.Tab tab = newTab();
            tab.setId(1);
            tab.setIcon(android.R.drawable.star_on);
            tab.setText("Nav Panel");
            addTab(tab);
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

            TabLayout.Tab tab = newTab();
            tab.setCustomView(R.layout.content_tab_view);
            // Pre-increment numbers the tabs 1, 2, 3... over applicable items only, so skipped
            // items leave no gap.
            tab.setId(++num);
            tab.setIcon(type.iconResId);
            tab.setText(type.titleRes);
            tab.setTag(type);
            tab.view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            addTab(tab);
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
        addOnTabSelectedListener(tabSelectionListener);
    }

    public void setSelectedItem(ItemType type) {
        // This local shadows the NavigationListener field and holds the tab callback.
        final TabLayout.OnTabSelectedListener listener = tabSelectionListener;

        // The callback is removed before the tab changes below and added back after them.
        removeOnTabSelectedListener(listener);

        // reset previous tab
        int oldIndex = getSelectedTabPosition();
        if (oldIndex != -1) {
            TabLayout.Tab tab = getTabAt(oldIndex);
            // reset previous tab selection, it will be changed programmatically and does not need to be executed in tabSelectionListener
            selectTab(null, false);

            ItemType oldType = null;
            if (tab != null && tab.getTag() instanceof ItemType)
                oldType = (ItemType) tab.getTag();

            if (oldType != null) {
                // set icon
                tab.setIcon(oldType.iconResId);
            }
        }

        // find tab index with specified type and select it if found
        lastSelectedPosition = -1;
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            ItemType tabType = null;
            if (tab != null && tab.getTag() instanceof ItemType)
                tabType = (ItemType) tab.getTag();
            if (tabType == type) {
                // select the tab if found
                selectTab(tab, true);
                lastSelectedPosition = i;
                break;
            }
        }

        addOnTabSelectedListener(listener);
    }
}
