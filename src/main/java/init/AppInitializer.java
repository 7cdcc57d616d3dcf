package init;

import android.content.Context;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Makes the preferences and the app settings ready for a screen that may start before the
 * application set them up (as the sync adapter does before it reads them).
 */
public final class AppInitializer {

  private AppInitializer() {
  }

  public static void init(Context context) {
    if (SecurePrefs.isUninitialized()) {
      SecurePrefs.init(context.getApplicationContext());
    }
    if (!AppSettings.isInitialized()) {
      AppSettings.init(context.getApplicationContext(), SecurePrefs.isDarkTheme(context));
    }
  }
}
