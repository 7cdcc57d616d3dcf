package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.data.dto.CityConfig;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A city that the server's fields gave (stored as a CityConfig row) joins the raw config's
 * general settings, and choosing it applies its settings over them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromServerTest {

    @Before
    public void freshStatics() {
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void storedCityConfigJoinsTheGeneralSettings() {
        String json = "{\"nameEng\":\"Nairobi\",\"nameLocal\":\"Nairobi\",\"hostUrl\":\"https://nbo.transit.example\","
                + "\"locationLat\":-1.29,\"locationLng\":36.82,\"allowPayCode\":true}";
        App.getBoxStore().boxFor(CityConfig.class).put(new CityConfig(0L, "KE", "Nairobi", "Nairobi", json));

        AppSettings settings = AppSettings.getInstance();
        settings.appendCityConfigs();
        assertTrue(settings.isSingleCityConfig());
        assertTrue(settings.selectFirstCityIfSingle());

        assertEquals("https://nbo.transit.example", settings.getHostUrl());
        assertEquals("KES", settings.getCurrencyCode());
        assertTrue(settings.isPayCodeAllowed());
        // the general colour from the raw config stays
        assertEquals(0xFF1565C0, settings.getAccentColor());
        assertEquals("KE", settings.getSelectedCity().first);
    }
}
