package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import fg.i_2;

import ge.a0_2;
import ge.b0_2;
import ge.d0_2;
import ge.f0_2;
import ge.w_2;
import ge.z_2;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide client with two API stacks. tokenApi sends the bearer header and re-logs in when
 * the token is rejected. loginApi carries only the default headers, so the password login never
 * goes out with the old token and is never passed through the re-login step.
 */
class NetSvcLite {

    private static NetSvcLite instance;
    private final dg.u_2 tokenApi;
    private final dg.u_2 loginApi;
    private final NfcSettings settings;


    /**
     * On success error is null; on failure data is null.
     */
    interface Callback<T> {
        void onResult(T data, RequestError error);
    }

    @Keep
    static class QrResponse {

        String qr;
    }

    /**
     * Each instance takes a fresh UUID and the current time, so build one per request.
     * terminalDate uses Locale.US so its digits stay ASCII whatever the device locale.
     */
    @Keep
    private static class QrRequest {
        private String alias = "qr";
        private String amount = "0";
        private String extOrderNumber = UUID.randomUUID().toString();
        private String terminalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        private IdTag idtag;

        public QrRequest(long userId) {
            this.idtag = new IdTag(userId);
        }

        @Keep
        private static class IdTag {
            public String id;

            public IdTag(long userId) {
                this.id = "" + userId;
            }

        }

    }

    interface QrApi {
        @fg.o("api/v2/qr")
        dg.b_2<QrResponse> requestQr(@fg.a_2 QrRequest request);

        @fg.e_2
        @fg.o("oauth/token")
        dg.b_2<TokenResponse> loginWithPassword(
                @fg.c_2("username") String username,
                @fg.c_2("password") char[] password,
                @fg.c_2("grant_type") String grantType,
                @fg.c_2("scope") String scope,
                @i_2("Authorization") String baseAuth
        );

    }

    private static class CallbackAdapter<T> implements dg.d_2<T> {

        private final Callback<T> callback;

        private CallbackAdapter(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void a(dg.b_2<T> call, Throwable t) {
            if (callback != null) {
                callback.onResult(null, call.q() ? RequestError.canceled() : RequestError.network(t.getMessage()));
            }
        }

        @Override
        public void b(dg.b_2<T> call, dg.t_2<T> response) {
            if (call.q()) { return; }
            else if (callback == null) { return; }

            if (response.e()) {
                callback.onResult(response.a(), null);
            } else {
                int statusCode = response.b();

                RequestError error;
                try {
                    String responseString = response.d() == null
                        ? ""
                        : response.d().q();

                    // An empty or non-JSON body throws here and becomes unexpectedResponse.
                    // Missing keys read as "" and 0.
                    JSONObject jo = new JSONObject(responseString);
                    String  error_description = jo.optString("error"),
                            message = jo.optString("message")
                    ;
                    int code = jo.optInt("code");
                    error = RequestError.requestSpecific(statusCode, code, message, error_description);
                }
                catch(Exception ignored) {
                    error = RequestError.unexpectedResponse(statusCode, ignored.getMessage());
                }

                callback.onResult(null, error);
            }
        }
    }

    /**
     * Added to every request of both clients. Host and User-agent come from settings.
     */
    private d0_2 addDefaultHeaders(w_2.a_2 chain) {
        b0_2 req = chain.m();
        return chain.a(req.h()
            .a("Accept-Language", "en")
            .a("Accept", "*/*")
            .a("User-agent", settings.getUserAgent())
            .a("Host", settings.getHost())
            .b());
    }

    private d0_2 addBearerHeader(w_2.a_2 chain) {
        b0_2 request = chain.m();

        // add Authorization header
        return chain.a(request.h()
                .a("Authorization", "Bearer " + settings.getAuthToken())
                .b());
    }


    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized NetSvcLite getInstance(Context context) {
        if (instance == null) {
            instance = new NetSvcLite(context);
        }

        return instance;
    }

    private static void logDebug(String message) {
        Log.d("NET SVC LITE", message);
    }

    NetSvcLite(Context context) {
        this.settings = NfcSettingsFactory.getInstance(context);

        w_2 addDefaultHeaders = (w_2) this::addDefaultHeaders;
        w_2 addBearerHeader = (w_2) this::addBearerHeader;
        // re-login with the stored credentials when the server rejects the token
        ge.b_2 authenticator = new ge.b_2() {
            @Override
            public b0_2 a(f0_2 route, d0_2 response) {

                final String username = settings.getUsername();
                final byte[] passwordBytes = settings.getPasswordBytes();

                String scope = "read+write+trust";
                String grantType = "password";

                // Without stored credentials, returns null and attempts no login.
                if (TextUtils.isEmpty(username) || passwordBytes == null) {
                    return null;
                }

                // wipe=true overwrites passwordBytes with '*' once decoded.
                char[] pass = bytesToChars(passwordBytes, true);

                dg.t_2<TokenResponse> execute = loginApi
                    .b(QrApi.class)
                    .loginWithPassword(username, pass, grantType, scope, "Basic " + settings.getBasicAuth())
                    .l();

                if (execute.e() && execute.a() != null) {
                    // Only a successful login with a body stores a new token; otherwise null is
                    // returned.
                    settings.setAuthToken(execute.a().accessToken);

                    return response.X().h()
                        .b();
                }

                return null;
            }
        };

        u9.e_2 gson = new u9.f_2().b();
        te.a_2 logger = new te.a_2((message) -> logDebug(message));
        logger.d(te.a_2.a_3.BASIC);

        // Both clients use 15 s limits and HTTP/1.1 only. They differ only in the authenticator
        // and the bearer header.
        z_2 authOkhttp = new z_2.a_2()
            .d(null)
            .e(15, TimeUnit.SECONDS)
            .Y(15, TimeUnit.SECONDS)
            .M(15, TimeUnit.SECONDS)
            .L(Collections.singletonList(a0_2.HTTP_1_1))
            .f(new ge.k_2(0, 5, TimeUnit.MINUTES))
            .N(true)
        .b(authenticator)
        .a(addBearerHeader)
        .a(addDefaultHeaders)
        .a(logger)
        .c();

        authOkhttp.u().m(2);

        dg.u_2 authRetrofit = new dg.u_2.b_2()
            .c(settings.getBaseUrl() + "/")
            .a(eg.a_2.g(gson))
            .f(authOkhttp)
            .d();

        tokenApi = authRetrofit;

        z_2 loginOkhttp = new z_2.a_2()
            .d(null)
            .e(15, TimeUnit.SECONDS)
            .Y(15, TimeUnit.SECONDS)
            .M(15L, TimeUnit.SECONDS)
            .L(Collections.singletonList(a0_2.HTTP_1_1))
            .f(new ge.k_2(0, 5, TimeUnit.MINUTES))
            .N(true)
        .a(addDefaultHeaders)
        .a(logger)
        .c();

        loginOkhttp.u().m(1);

        dg.u_2 loginRetrofit = new dg.u_2.b_2()
            .c(settings.getBaseUrl() + "/")
            .a(eg.a_2.f())
            .f(loginOkhttp)
            .d();

        this.loginApi = loginRetrofit;
    }

    void requestQrToken(long userId, Callback<QrResponse> callback) {
        tokenApi
            .b(QrApi.class)
            .requestQr(new QrRequest(userId))
            .X(new CallbackAdapter<>(callback));
    }

    /**
     * Decodes UTF-8 and copies only the decoded range; malformed bytes become U+FFFD. The
     * decoder's buffer is then filled with '*' so only the returned array keeps the characters.
     * wipe does the same to the input bytes.
     */
    public static char[] bytesToChars(byte[] bytes, boolean wipe) {
        CharBuffer cbuf = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = Arrays.copyOfRange(cbuf.array(), cbuf.position(), cbuf.limit());
        Arrays.fill(cbuf.array(), '*');
        if (wipe) {
            Arrays.fill(bytes, (byte) '*');
        }
        return chars;
    }

    public static class TokenResponse {

        @v9.a_2
        @v9.c_2("access_token")
        String accessToken;

    }

}
