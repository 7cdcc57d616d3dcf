package com.garratro.billet.commonlib.transport.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw;

import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each call family of TransportApiClient against an HTTP server: the request it sends, the DTOs
 * it reads back, and what the app keeps of them in its store.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportApiClientTest {

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, "http://127.0.0.1:" + server.getPort());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        App.setAccessToken("T1");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Calls the client and waits for its callback, which Retrofit posts to the main looper. */
    private interface Call<T> {
        void run(TransportApiClient client, TransportApiClient.ResultCallback<T> callback);
    }

    private <T> T call(String body, Call<T> call) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<T> data = new AtomicReference<>();
        AtomicReference<RequestException> error = new AtomicReference<>();
        call.run(TransportApiClient.getInstance(), (d, e) -> {
            data.set(d);
            error.set(e);
            done.countDown();
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("no answer", 0, done.getCount());
        assertNull(error.get());
        return data.get();
    }

    @Test
    public void accountsCardsAndEventsAreReadAndStored() throws Exception {
        BoxStore store = App.getBoxStore();

        List<AccountRaw> accounts = call("[{\"id\":\"41\",\"name\":\"Wallet\",\"balance\":250.5,"
                + "\"balanceCurrency\":\"KES\",\"current\":true,\"status\":1}]", TransportApiClient::getAccounts);
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v2/accounts", request.getPath());
        assertEquals("Bearer T1", request.getHeader("Authorization"));
        store.boxFor(Account.class).put(Account.fromRawList(accounts));
        Account account = store.boxFor(Account.class).get(41);
        assertEquals("Wallet", account.getName());
        assertEquals(250.5, account.getBalance(), 0);
        assertTrue(account.isValid() && account.isCurrent());

        List<TagRaw> tags = call("[{\"id\":\"9\",\"key\":\"04A1B2\",\"name\":\"Card\",\"type\":\"transport_card\","
                + "\"status\":1,\"account\":{\"id\":\"41\"}}]", TransportApiClient::getTags);
        assertEquals("/api/v2/idtags", server.takeRequest().getPath());
        store.boxFor(NfcTag.class).put(NfcTag.fromTagRaw(tags.get(0)));
        NfcTag tag = store.boxFor(NfcTag.class).get(9);
        assertEquals("04A1B2", tag.getUid());
        assertEquals(41, tag.getAccountId());

        Paged<EventEntryRaw> events = call("{\"content\":[{\"id\":\"77\",\"accountId\":\"41\",\"action\":\"DEBIT\","
                + "\"actionType\":1,\"amount\":\"30\",\"amountCurrency\":\"KES\",\"status\":\"CLOSED\","
                + "\"eventDate\":\"2024-05-01T10:15:30.000+0000\",\"idtagId\":\"9\"}],\"totalElements\":1}",
                (c, cb) -> c.getEventEntries("CLOSED", Collections.singletonList("DEBIT"),
                        Collections.singletonList(9L), 20, cb));
        String path = server.takeRequest().getPath();
        assertTrue(path, path.startsWith("/api/v2/uevents?") && path.contains("status=CLOSED")
                && path.contains("action=DEBIT") && path.contains("idtagId=9") && path.contains("page_size=20"));
        List<EventEntry> entries = new ArrayList<>();
        for (EventEntryRaw raw : events.content) entries.add(EventEntry.fromRaw(raw));
        store.boxFor(EventEntry.class).put(entries);
        EventEntry entry = store.boxFor(EventEntry.class).get(77);
        assertEquals(30.0, entry.getAmount(), 0);
        assertEquals(9, entry.getIdTagId());
    }

    @Test
    public void faresRoutesAndStopsAreReadAndStopsStored() throws Exception {
        List<FareRaw> fares = call("[{\"fare\":{\"id\":\"5\",\"name\":\"Day pass\",\"active\":true},"
                + "\"feeRate\":\"100\",\"feeRateCurrency\":\"KES\"}]", (c, cb) -> c.getFares("T-1", "C", cb));
        assertEquals("/api/v2/fares?terminalId=T-1&code=C", server.takeRequest().getPath());
        assertEquals("Day pass", fares.get(0).fare.name);

        Paged<RouteRaw> routes = call("{\"content\":[{\"id\":3,\"name\":\"Line 3\",\"transportType\":\"bus\","
                + "\"points\":[{\"id\":1,\"seqno\":1,\"latlon\":{\"x\":-1.28,\"y\":36.82}}]}]}",
                (c, cb) -> c.getRoutes(12L, cb));
        assertEquals("/api/v2/services?page=0&page_size=2500&fieldIds=12", server.takeRequest().getPath());
        assertEquals("Line 3", routes.content.get(0).name);
        assertEquals(36.82f, routes.content.get(0).points.get(0).latlon.y, 0.001f);

        Paged<ServiceStopRaw> stops = call("{\"content\":[{\"id\":501,\"name\":\"Central\","
                + "\"latlon\":{\"x\":-1.28,\"y\":36.82},\"active\":true}]}", (c, cb) -> c.getServiceStops(3L, cb));
        String path = server.takeRequest().getPath();
        assertTrue(path, path.startsWith("/api/v2/services/stops?") && path.contains("fieldIds=3"));
        // as the trips screen caches them: by the server's ids, which events refer to
        App.getBoxStore().boxFor(ServiceStopRaw.class).removeAll();
        App.getBoxStore().boxFor(ServiceStopRaw.class).put(stops.content);
        ServiceStopRaw stop = App.getBoxStore().boxFor(ServiceStopRaw.class).get(501);
        assertEquals("Central", stop.name);
        assertEquals(-1.28f, stop.latlon.x, 0.001f);
    }

    @Test
    public void errorsCarryTheServerCodeAndABadListBodyReadsAsEmpty() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":17,\"message\":\"Card blocked\"}"));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<RequestException> error = new AtomicReference<>();
        TransportApiClient.getInstance().getUserProfile((d, e) -> {
            error.set(e);
            done.countDown();
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(400, error.get().code);
        assertEquals(17, error.get().subCode);
        assertEquals("Card blocked (17)", error.get().getDisplayMessage());

        assertTrue(this.<List<AccountRaw>>call("not json", TransportApiClient::getAccounts).isEmpty());
    }
}
