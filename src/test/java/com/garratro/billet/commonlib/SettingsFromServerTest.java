/*
 * Checks that one server answer listing a country's cities becomes the app's city settings. Each
 * test resets the app's statics, starts a local mock HTTP server and points the app's override
 * host at it, so that the settings loader's request goes there. The test queues a single canned
 * answer and starts the loader with a callback. It then runs the main looper until the callback
 * reports, checks the request path, and reads the joined settings through AppSettings. Afterwards
 * the server stops and the app's store is closed and deleted.
 */
package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.model.settings.ServerSettingsLoader;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's "country" fields give the cities and their settings (stored as CityConfig rows);
 * they join the raw config's general settings, and choosing the city applies them over those.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromServerTest {

    private MockWebServer server;

    @Before
    public void start() throws Exception {
        AppStatics.reset();
        server = new MockWebServer();
        server.start();
        // The mock server listens on a free loopback port, so the URL is built from the port it
        // was given.
        SignInScreens.pointAtServer("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void close() throws Exception {
        server.shutdown();
        // The store is closed before deleteAllFiles, because ObjectBox only deletes the files of a
        // closed store.
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void serverCitiesJoinTheGeneralSettings() throws Exception {
        // This JSON is itself a string value inside the body's JSON, so its quotes are escaped
        // twice: in the body, each \\\" becomes \", which the outer parser reads as a quote inside
        // the "android" value.
        String android = "{\\\"targetPackages\\\":[\\\"*\\\"],\\\"hostUrl\\\":\\\"https://nbo.transit.example\\\","
                + "\\\"locationLat\\\":-1.29,\\\"locationLng\\\":36.82,\\\"allowPayCode\\\":true}";
        server.enqueue(new MockResponse().setBody("{\"content\":[{\"id\":\"1\",\"key\":\"country\",\"shortName\":\"KE\",\"name\":\"Kenya\","
                + "\"fields\":[{\"id\":\"5\",\"key\":\"city\",\"name\":\"Nairobi\",\"params\":{\"android\":\"" + android + "\"}},"
                + "{\"id\":\"6\",\"key\":\"city\",\"name\":\"Nowhere\",\"params\":{\"android\":\"{}\"}}]}]}"));

        // Null means the loader has not called back yet; the loop gives it at most 100 rounds of
        // about 50 ms, idling the main looper in each so that a callback posted there runs.
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        new ServerSettingsLoader().loadSettings(loaded::set);
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, loaded.get());
        // takeRequest returns the first request the server recorded, so this is the loader's one
        // call, asking for the first page of up to 1000 country fields.
        assertEquals("/api/v2/fields?key=country&pageNumber=0&pageSize=1000", server.takeRequest().getPath());

        AppSettings settings = AppSettings.getInstance();
        // The city rows stored by the load are joined into the settings here, before any city
        // query below reads them.
        settings.appendCityConfigs();
        // the city without settings for this app stays out
        assertEquals(Collections.singletonList("Nairobi"), settings.getCitySelectionNames("KE"));
        // With Nairobi as the only listed city, it is picked without a user choice and the call
        // returns true; allowPayCode true in its params then shows through isPayCodeAllowed.
        assertTrue(settings.selectFirstCityIfSingle());
        assertEquals("KES", settings.getCurrencyCode());
        assertTrue(settings.isPayCodeAllowed());
        // the general colour from the raw config stays
        assertEquals(0xFF1565C0, settings.getAccentColor());
        // The selected pair's first value is the country short name "KE", not the city name.
        assertEquals("KE", settings.getSelectedCity().first);
    }
}
