package com.garratro.billet.clientv2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garratro.billet.clientv2.control.navigation.DrawerItems;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;

/**
 * The main screen that the launcher opens once the user is signed in: its drawer lists the
 * server's items, and an item opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void signedInTheLauncherOpensTheMainScreenWhoseDrawerOpensAScreen() throws Exception {
        MainScreen screen = MainScreen.open();
        View settings = DrawerItems.find(screen.main.getView().findViewById(R.id.nav_header_panel), ItemType.SETTINGS);
        assertNotNull(settings);
        // the rows stand one under another, each of a size to be seen and tapped
        assertTrue(settings.getWidth() > 0 && settings.getHeight() > 0);
        screen.tap(ItemType.ACCOUNTS, com.garratro.billet.clientv2.AccountListFragment.class);
    }
}
