/*
 * Checks what the Application provides once Robolectric has created it: an App instance, a request
 * queue, an ObjectBox store that round-trips an entity, and AppSettings loaded from raw resources.
 * Statics are reset before the test, and the store is closed and its files deleted after it, so
 * each run starts with an empty store.
 */
package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SecurePrefs;

/**
 * The manifest's Application starts: preferences, the ObjectBox store, the request queue and the
 * settings from the raw config.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshStatics() {
        // Drops singletons cached by earlier tests, so preferences and settings are rebuilt from
        // this test's App.
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        // Closing comes first, then the files are deleted, so the next test's App opens a new
        // empty store.
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void appOpensItsStoreAndLoadsTheRawConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getRequestQueue());

        Account account = new Account();
        account.setId(3);
        account.setName("Main");
        App.getBoxStore().boxFor(Account.class).put(account);
        // Reads back by id 3, the id set before put, which shows the store writes and reads the
        // same entity.
        assertEquals("Main", App.getBoxStore().boxFor(Account.class).get(3).getName());

        // the general settings come from res/raw: host, colours, no country yet
        AppSettings settings = AppSettings.getInstance();
        assertEquals("https://api.transit.example", settings.getHostUrl());
        assertNull(settings.getCitySelectionNames("CH"));
        assertFalse(settings.isSingleCityConfig());

        // the override host setting wins
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, "http://127.0.0.1:1");
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        // The same settings instance returns the new host at once, so the override is not fixed
        // when the instance is created.
        assertEquals("http://127.0.0.1:1", settings.getHostUrl());
    }
}
