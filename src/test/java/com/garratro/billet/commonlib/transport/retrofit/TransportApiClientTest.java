/*
 * Runs each TransportApiClient call family and checks the DTOs it returns, then, for accounts,
 * cards and events, what the ObjectBox store holds after they are converted and put. Tests sign in
 * to OperatorServer through AuthApiTest.signIn, or start a MockWebServer and queue its answers
 * themselves; either way useHost sets the base URL before the singleton is reset. The two call
 * overloads turn the callback into a return value: one hands the error back to the caller, the
 * other asserts there was none.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.OperatorServer;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * Each call family of TransportApiClient against the server stand-in: the DTOs it reads back and
 * what the app keeps of them in its store. Stops and the error rules against an in-test server (the
 * stand-in sends a stop's type as text, where the app reads a number).
 */
@RunWith(RobolectricTestRunner.class)
public class TransportApiClientTest {

    /**
     * Null unless a test starts it, so stopServers checks before shutting it down.
     */
    private MockWebServer mockServer;

    private static void useHost(String baseUrl) {
        SignInScreens.pointAtServer(baseUrl);
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
    }

    /**
     * Only the access token is set in App; no refresh token is stored here.
     */
    private static void signedInToTheStandIn() throws Exception {
        useHost(OperatorServer.start());
        AuthApi.AuthResult login = AuthApiTest.signIn("1234".getBytes(StandardCharsets.UTF_8));
        assertNull(login.error);
        App.setAccessToken(login.accessToken);
    }

    @After
    public void stopServers() throws Exception {
        OperatorServer.stop();
        if (mockServer != null) mockServer.shutdown();
    }

    /** Calls the client and waits for its answer. */
    private interface Call<T> {
        void run(TransportApiClient client, TransportApiClient.ResultCallback<T> callback);
    }

    /**
     * Stores both callback arguments, counts down once, and returns the data through
     * AuthApiTest.await; the caller reads the error from its own reference.
     */
    private static <T> T call(Call<T> call, AtomicReference<RequestException> error) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<T> data = new AtomicReference<>();
        call.run(TransportApiClient.getInstance(), (d, e) -> {
            data.set(d);
            error.set(e);
            done.countDown();
        });
        return AuthApiTest.await(done, data);
    }

    /**
     * For calls expected to succeed: fails the test if the callback carried an error.
     */
    private static <T> T call(Call<T> call) throws Exception {
        AtomicReference<RequestException> error = new AtomicReference<>();
        T data = call(call, error);
        assertNull(error.get());
        return data;
    }

    @Test
    public void accountsCardsAndEventsAreReadAndStored() throws Exception {
        signedInToTheStandIn();
        BoxStore store = App.getBoxStore();

        List<AccountRaw> accounts = call(TransportApiClient::getAccounts);
        // Converted with fromRawList before the put.
        store.boxFor(Account.class).put(Account.fromRawList(accounts));
        // Looked up by the server's id parsed to a long, so the stored Account keeps that id as
        // its box id; a non-numeric id would throw NumberFormatException.
        Account main = store.boxFor(Account.class).get(Long.parseLong(accounts.get(0).id));
        assertEquals("Main", main.getName());
        // Delta 0: the balance must be exactly 5000.
        assertEquals(5000.0, main.getBalance(), 0);
        assertTrue(main.isValid());

        List<NfcTag> tags = new ArrayList<>();
        for (TagRaw raw : call(TransportApiClient::getTags)) tags.add(NfcTag.fromTagRaw(raw));
        store.boxFor(NfcTag.class).put(tags);
        // Two cards stored.
        assertEquals(2, store.boxFor(NfcTag.class).count());
        NfcTag oldCard = null;
        for (NfcTag tag : store.boxFor(NfcTag.class).getAll()) {
            // Every card links to the main account; the one with uid 04FFEE0011 is kept for the
            // checks below.
            assertEquals(main.getId(), tag.getAccountId());
            if ("04FFEE0011".equals(tag.getUid())) oldCard = tag;
        }
        // That card is the system-blocked one.
        assertTrue(oldCard.isSystemBlocked());

        // A single page of events, with nulls for the first three arguments.
        Paged<EventEntryRaw> events = call((c, cb) -> c.getEventEntries(null, null, null, 20, cb));
        List<EventEntry> entries = new ArrayList<>();
        for (EventEntryRaw raw : events.content) entries.add(EventEntry.fromRaw(raw));
        store.boxFor(EventEntry.class).put(entries);
        // Read back from the box by the id the first converted entry got.
        EventEntry debt = store.boxFor(EventEntry.class).get(entries.get(0).getId());
        assertTrue(debt.isAuthorization());
        assertEquals(30.0, debt.getAmount(), 0);
        // The event's tag link points at the blocked card stored above.
        assertEquals(oldCard.getId(), debt.getIdTagId());
    }

    @Test
    public void faresAndRoutesAreRead() throws Exception {
        signedInToTheStandIn();
        List<FareRaw> fares = call((c, cb) -> c.getFares("T601", null, cb));
        // The first fare's nested fare carries its name.
        assertEquals("Single trip", fares.get(0).fare.name);

        Paged<RouteRaw> routes = call((c, cb) -> c.getRoutes(101L, cb));
        assertEquals(2, routes.content.size());
        // Route points come with coordinates.
        assertNotNull(routes.content.get(0).points.get(0).latlon);
    }

    @Test
    public void stopsAreCachedUnderTheServersIds() throws Exception {
        mockServer = new MockWebServer();
        mockServer.start();
        useHost("http://127.0.0.1:" + mockServer.getPort());
        // type is a number here, as the app reads it; x carries -1.2856 and y 36.825.
        mockServer.enqueue(new MockResponse().setBody("{\"content\":[{\"id\":501,\"name\":\"Kencom\",\"type\":1,"
                + "\"latlon\":{\"x\":-1.2856,\"y\":36.825},\"active\":true}]}"));
        Paged<ServiceStopRaw> stops = call((c, cb) -> c.getServiceStops(601L, cb));
        // The client asks for page 0 with page_size 10000 and passes the 601 argument as fieldIds.
        assertEquals("/api/v2/services/stops?page=0&page_size=10000&fieldIds=601", mockServer.takeRequest().getPath());
        // as the trips screen caches them: under the server's ids, which events refer to
        App.getBoxStore().boxFor(ServiceStopRaw.class).removeAll();
        App.getBoxStore().boxFor(ServiceStopRaw.class).put(stops.content);
        // Fetched by 501, the id from the answer, not one the box assigned.
        ServiceStopRaw stop = App.getBoxStore().boxFor(ServiceStopRaw.class).get(501);
        assertEquals("Kencom", stop.name);
        // Tolerance 0.001 because latlon.y is compared as a float.
        assertEquals(36.825f, stop.latlon.y, 0.001f);
    }

    @Test
    public void errorsCarryTheServerCodeAndABadListBodyReadsAsEmpty() throws Exception {
        mockServer = new MockWebServer();
        mockServer.start();
        useHost("http://127.0.0.1:" + mockServer.getPort());
        // An error answer with the server's own code and message in the body.
        mockServer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":17,\"message\":\"Card blocked\"}"));
        AtomicReference<RequestException> error = new AtomicReference<>();
        // The overload that returns the error instead of asserting it is null.
        call(TransportApiClient::getUserProfile, error);
        assertEquals(400, error.get().code);
        // The display message is the server message followed by its code in parentheses.
        assertEquals("Card blocked (17)", error.get().getDisplayMessage());

        // A 200 whose body is not JSON.
        mockServer.enqueue(new MockResponse().setBody("not json"));
        // Reads as an empty list and no error, since this overload asserts the error is null.
        assertTrue(call(TransportApiClient::getAccounts).isEmpty());
    }
}
