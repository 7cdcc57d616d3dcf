package com.garratro.billet.commonlib.transport.retrofit;

import static org.junit.Assert.assertEquals;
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
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-in with a password through AuthApi, and the token refresh that TransportApiClient runs
 * through AuthApi when a call is answered 401.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, "http://127.0.0.1:" + server.getPort());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static <T> T await(CountDownLatch latch, AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("no answer", 0, latch.getCount());
        return ref.get();
    }

    @Test
    public void passwordSignInAndRefreshOn401() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A1\",\"refresh_token\":\"R1\"}"));
        CountDownLatch signedIn = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> result = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("user@example.org", "s3cret pw".getBytes(StandardCharsets.UTF_8), r -> {
            result.set(r);
            signedIn.countDown();
        });
        AuthApi.AuthResult login = await(signedIn, result);
        assertNull(login.error);
        assertEquals("A1", login.accessToken);
        RecordedRequest tokenRequest = server.takeRequest();
        assertEquals("/oauth/token", tokenRequest.getPath());
        String form = tokenRequest.getBody().readUtf8();
        assertTrue(form, form.contains("username=user%40example.org") && form.contains("password=s3cret+pw")
                && form.contains("grant_type=password"));
        assertTrue(tokenRequest.getHeader("Authorization").startsWith("Basic "));

        // what the sign-in screen keeps: the tokens and the credentials
        App.setAccessToken(login.accessToken);
        SecurePrefs.putStringPref("s26", login.refreshToken);
        new AccountStore(RuntimeEnvironment.getApplication()).saveLogin(
                new Credentials("user@example.org", "s3cret pw".getBytes(StandardCharsets.UTF_8)), login.refreshToken);

        // the access token has expired: the call is answered 401, refreshed with R1 and retried
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_token\"}"));
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A2\",\"refresh_token\":\"R2\"}"));
        server.enqueue(new MockResponse().setBody("{\"email\":\"user@example.org\",\"firstName\":\"Ann\"}"));
        CountDownLatch loaded = new CountDownLatch(1);
        AtomicReference<UserProfile> profile = new AtomicReference<>();
        TransportApiClient.getInstance().getUserProfile((p, e) -> {
            profile.set(p);
            loaded.countDown();
        });
        assertEquals("Ann", await(loaded, profile).firstName);
        assertEquals("Bearer A1", server.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = server.takeRequest();
        assertTrue(refresh.getBody().readUtf8().contains("grant_type=refresh_token&refresh_token=R1"));
        assertEquals("Bearer A2", server.takeRequest().getHeader("Authorization"));
        assertEquals("A2", App.getAccessToken());
        assertEquals("R2", SecurePrefs.getStringPref("s26"));
    }

    /** Receives the session-expired event that TransportApiClient posts. */
    public static class SessionListener {
        final CountDownLatch expired = new CountDownLatch(1);

        @Subscribe
        public void onExpired(IntParcelable event) {
            expired.countDown();
        }
    }

    @Test
    public void expiredSessionIsPostedWithoutARefresh() throws Exception {
        // signed in, with a refresh token at hand: still no refresh once the server ends the session
        SecurePrefs.putStringPref("s26", "R1");
        new AccountStore(RuntimeEnvironment.getApplication()).saveLogin(
                new Credentials("user@example.org", "pw".getBytes(StandardCharsets.UTF_8)), "R1");
        SessionListener listener = new SessionListener();
        EventBus.getDefault().register(listener);
        try {
            server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"Session expired\"}"));
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<RequestException> error = new AtomicReference<>();
            TransportApiClient.getInstance().getUserProfile((p, e) -> {
                error.set(e);
                done.countDown();
            });
            await(done, error);
            assertEquals(401, error.get().code);
            assertTrue(listener.expired.await(1, TimeUnit.SECONDS));
            assertEquals(1, server.getRequestCount());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void wrongPasswordIsReportedAsBadPassword() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> result = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("user@example.org", "bad".getBytes(StandardCharsets.UTF_8), r -> {
            result.set(r);
            done.countDown();
        });
        assertTrue(await(done, result).error.isBadPassword());
    }
}
