package com.garratro.billet.clientv2;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.control.navigation.DrawerItems;
import com.garratro.billet.commonlib.SignInScreens;

import enr.transit.maf.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The app from its launcher to the main screen, signed in to the server stand-in through the
 * sign-in screens; the drawer's items are tapped as a user taps them.
 */
public final class MainScreen {
    public static final String USER = "254700000001";

    public final SignInScreens app;
    public final MainFragment main;

    private MainScreen(SignInScreens app, MainFragment main) {
        this.app = app;
        this.main = main;
    }

    public static MainScreen open() throws Exception {
        SignInScreens app = SignInScreens.start(ActivitySplash.class);
        app.signInAndSetPin(USER, "1234", "1379");
        return new MainScreen(app, app.waitFor(MainFragment.class));
    }

    public static void close() {
        SignInScreens.stop();
    }

    /** Taps the drawer's item and waits for the screen that it opens. */
    public <T extends Fragment> T tap(ItemType item, Class<T> screen) throws Exception {
        View view = DrawerItems.find(main.getView().findViewById(R.id.nav_header_panel), item);
        if (view == null)
            throw new AssertionError("No drawer item " + item);
        view.performClick();
        return screen(screen);
    }

    /** The phone is online (Robolectric's network has no internet unless given; the app words a server's refusal so only then). */
    public void online() {
        ConnectivityManager cm = main.requireContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper (and the server's answers) until the main screen shows the type. */
    public <T extends Fragment> T screen(Class<T> type) throws Exception {
        return SignInScreens.waitFor(() -> main.currentFragment, type);
    }
}
