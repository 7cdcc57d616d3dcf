package com.garratro.billet.commonlib;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.lang.reflect.Field;

import app.core.SecurePrefs;

/**
 * Robolectric starts a new App for each test in the same JVM: the singletons that cache the
 * previous test's preferences, settings and folders are dropped, so that they are made again from the new
 * App's context, as in a new process.
 */
public final class AppStatics {

    private AppStatics() {
    }

    public static void reset() {
        try {
            clear(SecurePrefs.class, "instance");
            clear(AppSettings.class, "instance");
            clear(AppSettings.class, "preferences");
            clear(bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory.class, "instance");
            // the top-up mode, read from the settings once a process
            clear(app.topup.TopUpHelper.class, "topUpMode");
            // the client of the previous test's server
            clear(com.garratro.billet.commonlib.transport.retrofit.TransportApiClient.class, "instance");
            // the event bus, on which the previous test's screens are still registered
            clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
            // FileProvider keeps each authority's folders, those of the test that first used it
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
