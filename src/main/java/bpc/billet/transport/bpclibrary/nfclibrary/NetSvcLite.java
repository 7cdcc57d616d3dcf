/*
 * Process-wide HTTP client that requests a QR payment token for a user. getInstance builds one
 * instance whose constructor creates two Retrofit clients on the stored base URL. tokenApi sends
 * the bearer token from settings. loginApi has no bearer header and is used only by the
 * authenticator to log in again with the stored username and password when a request gets a 401
 * challenge. requestQrToken enqueues a call on tokenApi, and CallbackAdapter turns Retrofit's
 * success, HTTP error and failure outcomes into one Callback carrying data or a RequestError.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;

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

class NetSvcLite {

    /**
     * The constructor runs only on the first getInstance call, so Context arguments passed later
     * are not used.
     */
    private static NetSvcLite instance;
    private final Retrofit tokenApi;
    private final Retrofit loginApi;
    private final NfcSettings settings;


    /**
     * Receives data with a null error on success, or null data with an error otherwise. A
     * successful response may still carry a null body.
     */
    interface Callback<T> {
        void onResult(T data, RequestError error);
    }

    @Keep
    static class QrResponse {

        String qr;
    }

    /**
     * Serialized by Gson as the JSON body. Each instance gets a fresh random extOrderNumber and
     * the current time with a numeric offset, with alias "qr" and amount "0" fixed.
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
                // The numeric id is sent as a string.
                this.id = "" + userId;
            }

        }

    }

    /**
     * Paths are relative to the base URL, which the constructor ends with a slash.
     */
    interface QrApi {
        @POST("api/v2/qr")
        Call<QrResponse> requestQr(@Body QrRequest request);

        /**
         * Form-encoded password grant; baseAuth is the full Authorization header value.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<TokenResponse> loginWithPassword(
                @Field("username") String username,
                @Field("password") String password,
                @Field("grant_type") String grantType,
                @Field("scope") String scope,
                @Header("Authorization") String baseAuth
        );

    }

    /**
     * Bridges retrofit2.Callback to Callback. A null callback makes every outcome a no-op.
     */
    private static class CallbackAdapter<T> implements retrofit2.Callback<T> {

        private final Callback<T> callback;

        private CallbackAdapter(Callback<T> callback) {
            this.callback = callback;
        }

        /**
         * Cancelled calls still report RequestError.canceled here, while onResponse drops them
         * without calling back.
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (callback != null) {
                callback.onResult(null, call.isCanceled() ? RequestError.canceled() : RequestError.network(t.getMessage()));
            }
        }

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            if (call.isCanceled()) { return; }
            else if (callback == null) { return; }

            if (response.isSuccessful()) {
                callback.onResult(response.body(), null);
            } else {
                int statusCode = response.code();

                RequestError error;
                // The error body is read once as text and parsed as JSON. An empty or non-JSON
                // body lands in the catch and yields unexpectedResponse with the HTTP code.
                // Missing keys default to "" or 0 through optString and optInt.
                try {
                    String responseString = response.errorBody() == null
                        ? ""
                        : response.errorBody().string();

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
     * Applied to both clients. The Host header comes from settings, not from the base URL.
     */
    private Response addDefaultHeaders(Interceptor.Chain chain) throws IOException {
        Request req = chain.request();
        return chain.proceed(req.newBuilder()
            .addHeader("Accept-Language", "en")
            .addHeader("Accept", "*/*")
            .addHeader("User-agent", settings.getUserAgent())
            .addHeader("Host", settings.getHost())
            .build());
    }

    /**
     * Reads the token from settings on each request, so a token stored by the authenticator is
     * used by later calls.
     */
    private Response addBearerHeader(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // add Authorization header
        return chain.proceed(request.newBuilder()
                .addHeader("Authorization", "Bearer " + settings.getAuthToken())
                .build());
    }


    /**
     * Synchronized so that concurrent first calls create a single instance.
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

        Interceptor addDefaultHeaders = this::addDefaultHeaders;
        Interceptor addBearerHeader = this::addBearerHeader;
        // re-login with the stored credentials when the server rejects the token
        Authenticator authenticator = new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {

                // Runs synchronously on the OkHttp thread that got the challenge. It logs in
                // through loginApi with execute(), stores the new access token, and retries the
                // original request with a replaced Authorization header. Returning null gives up
                // and passes on the original response, e.g. when no username or password is stored
                // or the login fails.
                final String username = settings.getUsername();
                final byte[] passwordBytes = settings.getPasswordBytes();

                String scope = "read write trust";
                String grantType = "password";

                if (TextUtils.isEmpty(username) || passwordBytes == null) {
                    return null;
                }

                // Passing wipe as true overwrites the passwordBytes array after decoding; the
                // String built for the call is not overwritten.
                char[] pass = bytesToChars(passwordBytes, true);

                retrofit2.Response<TokenResponse> execute = loginApi
                    .create(QrApi.class)
                    .loginWithPassword(username, new String(pass), grantType, scope, "Basic " + settings.getBasicAuth())
                    .execute();

                if (execute.isSuccessful() && execute.body() != null) {
                    settings.setAuthToken(execute.body().accessToken);

                    return response.request().newBuilder()
                        .header("Authorization", "Bearer " + settings.getAuthToken())
                        .build();
                }

                return null;
            }
        };

        Gson gson = new GsonBuilder().create();
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor((message) -> logDebug(message));
        // BASIC logs only the request and response lines, without headers or bodies.
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // A connection pool allowing zero idle connections keeps no connection for reuse. The
        // client uses HTTP/1.1 only, with 15-second timeouts.
        OkHttpClient authOkhttp = new OkHttpClient.Builder()
            .cache(null)
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
            .retryOnConnectionFailure(true)
        .authenticator(authenticator)
        .addInterceptor(addBearerHeader)
        .addInterceptor(addDefaultHeaders)
        .addInterceptor(logger)
        .build();

        // At most two asynchronous calls run at once on this client; the rest wait in a queue.
        authOkhttp.dispatcher().setMaxRequests(2);

        Retrofit authRetrofit = new Retrofit.Builder()
            .baseUrl(settings.getBaseUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(authOkhttp)
            .build();

        tokenApi = authRetrofit;

        // Same settings but no authenticator or bearer header, so the login call cannot trigger
        // itself again.
        OkHttpClient loginOkhttp = new OkHttpClient.Builder()
            .cache(null)
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
            .retryOnConnectionFailure(true)
        .addInterceptor(addDefaultHeaders)
        .addInterceptor(logger)
        .build();

        loginOkhttp.dispatcher().setMaxRequests(1);

        Retrofit loginRetrofit = new Retrofit.Builder()
            .baseUrl(settings.getBaseUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(loginOkhttp)
            .build();

        this.loginApi = loginRetrofit;
    }

    /**
     * Asynchronous. On Android, Retrofit delivers the callback on the main thread.
     */
    void requestQrToken(long userId, Callback<QrResponse> callback) {
        tokenApi
            .create(QrApi.class)
            .requestQr(new QrRequest(userId))
            .enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Decodes UTF-8 and copies only the decoded range, then overwrites the decoder's buffer with
     * '*'. When wipe is true it overwrites the input bytes too. For example, bytes "ab" give
     * ['a','b'] and leave the input as "**".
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

    /**
     * Only access_token is read from the login response.
     */
    public static class TokenResponse {

        @Expose
        @SerializedName("access_token")
        String accessToken;

    }

}
