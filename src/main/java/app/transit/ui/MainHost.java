/*
 * Lets a screen toggle loading and reach the splash activity and navigator.
 */
package app.transit.ui;

import com.garratro.billet.clientv2.ActivitySplash;

public interface MainHost {
    void setLoading(boolean loading);

    ActivitySplash getSplashActivity();

    MainView getNavigator();
}
