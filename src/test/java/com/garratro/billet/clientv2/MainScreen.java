package com.garratro.billet.clientv2;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.control.navigation.DrawerItems;
import com.garratro.billet.commonlib.SignInScreens;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import enr.transit.maf.R;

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

    /** Runs the main looper (and the server's answers) until the main screen shows the type. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T screen(Class<T> type) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Fragment current = main.currentFragment;
            if (type.isInstance(current) && current.getView() != null && current.isResumed())
                return (T) current;
            Thread.sleep(10);
        }
        throw new AssertionError("Expected " + type.getSimpleName() + ", the main screen shows " + main.currentFragment);
    }
}
