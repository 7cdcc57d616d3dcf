/*
 * Drives password sign-in through AuthApi and the calls TransportApiClient makes after it, against
 * OperatorServer or a MockWebServer on the loopback address. Each test first calls useHost, which
 * sets the base URL and then resets any TransportApiClient singleton already created. signIn and
 * loadProfile turn a callback into a return value with a latch and await. The tests set by hand
 * the shared state a sign-in leaves behind before calling the client: the access token in App, the
 * refresh token under the "s26" pref and the AccountStore login.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.accounts.AccountStore;
import app.core.SecurePrefs;
import app.util.Credentials;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.UserProfile;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * Sign-in with a password through AuthApi, and the token refresh that TransportApiClient runs
 * through AuthApi when a call is answered 401, against the server stand-in; an ended session
 * against an in-test server that answers as the operator's does.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    /**
     * Login name for every sign-in here and for the Credentials saved to AccountStore.
     */
    private static final String USER = "254700000001";
    /**
     * Kept as bytes because loginWithPassword and Credentials both take the password as a byte
     * array; the bad-password case passes its own bytes instead.
     */
    private static final byte[] PASSWORD = "1234".getBytes(StandardCharsets.UTF_8);

    /**
     * Created only by the tests that queue responses themselves; null otherwise, which is why
     * stopServers checks it.
     */
    private MockWebServer mockServer;

    /**
     * Sets the base URL before resetting the client, so the client that getInstance returns
     * afterwards is obtained with the new host already in place.
     */
    private static void useHost(String baseUrl) {
        SignInScreens.pointAtServer(baseUrl);
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
    }

    /**
     * Runs after every test and stops both servers, whichever of them the test used.
     */
    @After
    public void stopServers() throws Exception {
        OperatorServer.stop();
        if (mockServer != null) mockServer.shutdown();
    }

    /** Retrofit hands results to the main looper: run it until the callback came. */
    static <T> T await(CountDownLatch latch, AtomicReference<T> ref) throws InterruptedException {
        // Up to 200 rounds of idling the main looper and waiting 50 ms, about 10 seconds in all,
        // stopping as soon as the callback has counted down.
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        // Fails with "no answer" rather than returning null when no callback came within those
        // rounds.
        assertEquals("no answer", 0, latch.getCount());
        return ref.get();
    }

    /**
     * Package-visible so TransportApiClientTest signs in the same way; on success the result's
     * error is null and it carries both tokens.
     */
    static AuthApi.AuthResult signIn(byte[] password) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> result = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword(USER, password, r -> {
            result.set(r);
            done.countDown();
        });
        return await(done, result);
    }

    private static UserProfile loadProfile() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<UserProfile> profile = new AtomicReference<>();
        // Only the profile is kept and the error dropped, so a failed call returns null here.
        TransportApiClient.getInstance().getUserProfile((p, e) -> {
            profile.set(p);
            done.countDown();
        });
        return await(done, profile);
    }

    @Test
    public void passwordSignInThenRefreshWhenTheTokenExpires() throws Exception {
        useHost(OperatorServer.start());
        AuthApi.AuthResult login = signIn(PASSWORD);
        // Sign-in must succeed before its tokens are stored below.
        assertNull(login.error);
        // what the sign-in screen keeps: the tokens and the credentials
        App.setAccessToken(login.accessToken);
        // The refresh token goes under the "s26" pref; the refresh check further down reads this
        // same key.
        SecurePrefs.putStringPref("s26", login.refreshToken);
        new AccountStore(RuntimeEnvironment.getApplication()).saveLogin(new Credentials(USER, PASSWORD), login.refreshToken);
        // First call, made with the fresh access token.
        assertEquals("Amani", loadProfile().firstName);

        // the server ends the access token: the call is answered 401, refreshed and retried
        OperatorServer.expireTokens();
        // Passes only if the client, on the 401, refreshed through AuthApi and retried the profile
        // call.
        assertEquals("Amani", loadProfile().firstName);
        assertNotEquals(login.accessToken, App.getAccessToken());
        // Both tokens were replaced: the new access token in App and the new refresh token in the
        // pref.
        assertNotEquals(login.refreshToken, SecurePrefs.getStringPref("s26"));

        // A wrong password gives an error whose isBadPassword is true, even after the refresh
        // above.
        assertTrue(signIn("0000".getBytes(StandardCharsets.UTF_8)).error.isBadPassword());
    }

    @Test
    public void passwordSignInAsksForTheThreeScopes() throws Exception {
        mockServer = new MockWebServer();
        // Starts on a free port, read back on the next line to build the loopback base URL.
        mockServer.start();
        useHost("http://127.0.0.1:" + mockServer.getPort());
        // A token answer queued so that signIn completes; its values are not checked.
        mockServer.enqueue(new MockResponse().setBody("{\"access_token\":\"A1\",\"refresh_token\":\"R1\",\"token_type\":\"bearer\",\"expires_in\":3600}"));
        signIn(PASSWORD);
        // a form body: "+" is a space, so the scope reads as the three space-separated scopes
        String body = mockServer.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8();
        // The body is passed as the failure message; the check needs scope to be the last form
        // field.
        assertTrue(body, body.endsWith("&scope=read+write+trust"));
    }

    /** Receives the session-expired event that TransportApiClient posts. */
    public static class SessionListener {
        /**
         * Counted down once by onExpired; later events leave it at zero.
         */
        final CountDownLatch expired = new CountDownLatch(1);

        @Subscribe
        public void onExpired(IntParcelable event) {
            expired.countDown();
        }
    }

    @Test
    public void anEndedSessionIsPostedWithoutARefresh() throws Exception {
        mockServer = new MockWebServer();
        mockServer.start();
        useHost("http://127.0.0.1:" + mockServer.getPort());
        // signed in, with a refresh token at hand: still no refresh once the server ends the session
        App.setAccessToken("A1");
        SecurePrefs.putStringPref("s26", "R1");
        new AccountStore(RuntimeEnvironment.getApplication()).saveLogin(new Credentials(USER, PASSWORD), "R1");
        SessionListener listener = new SessionListener();
        // Registered before the call so the post isn't missed, and unregistered in finally because
        // the default bus outlives the test.
        EventBus.getDefault().register(listener);
        try {
            // The only response queued: a 401 carrying a session-expired message.
            mockServer.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"Session expired\"}"));
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<RequestException> error = new AtomicReference<>();
            TransportApiClient.getInstance().getUserProfile((p, e) -> {
                error.set(e);
                done.countDown();
            });
            // The callback gets a RequestException with the server's 401.
            assertEquals(401, await(done, error).code);
            // Waits up to a second for the event.
            assertTrue(listener.expired.await(1, TimeUnit.SECONDS));
            // One request in all: no refresh and no retry reached the server.
            assertEquals(1, mockServer.getRequestCount());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
