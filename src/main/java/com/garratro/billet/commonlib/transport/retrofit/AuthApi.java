/*
 * Wraps the server's OAuth token, logout and user-account endpoints in a Retrofit client backed by
 * one OkHttp client per instance. The constructor sets timeouts, a one-request-at-a-time
 * dispatcher and two interceptors. The first adds Basic authorization to every call except logout
 * and adds language headers to all calls; the second logs traffic to the audit log. Token requests
 * send form bodies built by per-character percent-encoding and are parsed by parseTokenFrom;
 * asynchronous ones reach the caller as an AuthResult through TokenCallback. User-account calls
 * report through deliverResult to a TransportApiClient.ResultCallback, and fetchFields reports
 * through TransportApiClient.JsonCallback.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import android.text.TextUtils;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.SettingsDialogFragment;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.BufferedSink;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class AuthApi
{
	/**
	 * Gson target for the token endpoint's JSON; any member missing from the JSON stays null. The
	 * plain Gson instance in parseTokenFrom honours SerializedName but ignores Expose.
	 */
	static class TokenResponse
	{
		@Expose @SerializedName("access_token")
		String accessToken;

		@Expose @SerializedName("refresh_token")
		String refreshToken;

		@Expose @SerializedName("error")
		String error;
	}

	/**
	 * An object representing the authentication result
	 */
	public static class AuthResult
	{
		/**
		 * Error returned by the authentication API call (null on success)
		 */
		public final RequestException error;

		/**
		 * Access token listed in the response
		 */
		public final String accessToken;

		/**
		 * Refresh token listed in the response
		 */
		public final String refreshToken;

		/**
		 * Failure form: error is set and both tokens are null.
		 */
		AuthResult(RequestException e)
		{
			error = e;
			accessToken = null;
			refreshToken = null;
		}

		/**
		 * Success form: both tokens are copied, and error stays null even if the parsed body
		 * carried an error member.
		 */
		AuthResult(TokenResponse rsp)
		{
			error = null;
			accessToken = rsp.accessToken;
			refreshToken = rsp.refreshToken;
		}
	}

	/**
	 * Body of the user-account endpoints; deliverResult also builds one by hand from an error
	 * body, filling only message and status.
	 */
	public static class AuthResponse
	{
		@Expose @SerializedName("status")
		public String status;

		@Expose @SerializedName("message")
		public String message;

		@Expose @SerializedName("access_token")
		public String accessToken;

		@Expose @SerializedName("refresh_token")
		public String refreshToken;
	}

	/**
	 * Callback for receiving the response to OAuth token request
	 */
	public interface AuthCallback
	{
		/**
		 * Receive token request response
		 * @param rsp Parsed response object
		 */
		void onResult(AuthResult rsp);
	}

	/**
	 * Both token methods post to the same oauth/token path, and the grant_type inside the form
	 * body tells them apart. logout carries its own Authorization header, and interceptRequest
	 * adds no Basic header to it.
	 */
	private interface OAuthApi
	{
		@POST("oauth/token")
		Call<ResponseBody> passwordToken(@Body RequestBody params);

		@POST("oauth/token")
		Call<ResponseBody> refreshToken(@Body RequestBody params);

		@POST("logout")
		Call<Void> logout(@Header("Authorization") String auth);
	}

	private interface UserApi {
		@POST("api/user/changePassword/confirm")
		Call<AuthResponse> changePasswordConfirm(@Body RequestBody params);

		@GET("api/user/changePassword/check")
		Call<AuthResponse> checkPasswordChange(@Query("username") String username,
											   @Query("appId") String appId,
											   @Query("notificationType") String notificationType);

		/**
		 * A null cityId makes Retrofit leave that query parameter out.
		 */
		@GET("api/user/registration/check")
		Call<AuthResponse> checkRegistration(@Query("username") String username,
											 @Query("cityId") Long cityId,
											 @Query("appId") String appId);


		@POST("api/user/registration/confirm")
		Call<AuthResponse> confirmRegistration(@Body RequestBody params);

		@GET
		Call<Paged<FieldDto>> fetchFields(@Url String requestUrl,
										  @Query("key") List<String> keys,
										  @Query("pageNumber") int skip,
										  @Query("pageSize") int count);
	}

	/**
	 * Server root as given; the Retrofit base appends '/', and interceptRequest compares request
	 * URLs against this value to decide on the Host header.
	 */
	private final String baseUrl;
	private final Retrofit retrofit;
	/**
	 * Credential string sent after "Basic " on every non-logout request, computed once from
	 * baseUrl.
	 */
	private final String authHeader;
	/**
	 * Read once per instance when the field initializer runs, so later preference changes don't
	 * reach this client; it is sent as Accept-Language.
	 */
	private final String locale = SecurePrefs.getStringPref("locale");

	public AuthApi(String baseUrl)
	{
		this.baseUrl = baseUrl;
		authHeader = SettingsDialogFragment.buildAuthHeader(baseUrl);
		// A method reference, so the interceptor reads this instance's baseUrl, authHeader and
		// locale.
		Interceptor requestInterceptor = this::interceptRequest;
		// With logAllTraffic set, headers and full bodies are logged; otherwise only the request
		// and response lines are.
		boolean debug = SecurePrefs.getBooleanPref("logAllTraffic");
		HttpLoggingInterceptor.Level level = debug?
				HttpLoggingInterceptor.Level.BODY:
				HttpLoggingInterceptor.Level.BASIC;
		// Passing false for debugTrace routes every logged line to AuditEvent under "net" and
		// never to AppUtils.logTrace.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg)->logMessage(debug, false, msg));
		loggingInterceptor.setLevel(level);
		// Keeps Authorization values out of the log, even at BODY level.
		loggingInterceptor.redactHeader("Authorization");
		int connectionTimeout;
		// b23 stretches the timeout from 15 to 240 seconds, and the same value is used for
		// connect, write and read.
		if(SecurePrefs.getBooleanPref("b23"))
		{
			connectionTimeout = 240; //Sec
		}
		else
		{
			connectionTimeout = 15;
		}
		// Caching is off and only HTTP/1.1 is offered. The pool keeps zero idle connections, so no
		// connection is held open between calls. The request interceptor is added before the
		// logger, so the logged request already includes the added headers.
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.cache(null)
				.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
				.writeTimeout(connectionTimeout, TimeUnit.SECONDS)
				.readTimeout(connectionTimeout, TimeUnit.SECONDS)
				.protocols(Collections.singletonList(Protocol.HTTP_1_1))
				.connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
				.retryOnConnectionFailure(true)
				.addInterceptor(requestInterceptor)
				.addInterceptor(loggingInterceptor)
				.build();
		// Only one enqueued call runs at a time on this client, and further enqueued calls wait.
		// Blocking execute() calls are not limited by this setting.
		httpClient.dispatcher().setMaxRequests(1);
		retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl + "/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient)
				.build();
	}

	/**
	 * Create API client for the application server defined in application settings
	 *
	 * @return AuthApi instance
	 */
	public static AuthApi createDefault()
	{
		return new AuthApi(AppSettings.getInstance().getHostUrl());
	}

	private okhttp3.Response interceptRequest(Interceptor.Chain chain) throws IOException
	{

		Request original = chain.request();
		Request.Builder requestBuilder = original.newBuilder();
		// The logout call carries its own bearer authorization
		if(!chain.request().url().toString().contains("/logout"))
			requestBuilder.addHeader("Authorization", "Basic " + authHeader);
				// Despite the indentation, only the previous statement belongs to the if, so these
				// three headers go on every request, logout included.
				requestBuilder.addHeader("Accept-Language", locale)
					.addHeader("Accept", "*/*")
					.addHeader("User-agent", "enr.transit.maf");
		if(original.url().toString().startsWith(baseUrl))
			requestBuilder.addHeader("Host", baseUrl.replace("http://", "").replace("https://", ""));
		Request request = requestBuilder.build();
		return chain.proceed(request);
	}

	/**
	 * With debugTrace false, as the constructor passes, the audit log always gets the line and
	 * logTrace never runs. With debugTrace true, the audit log gets it only when debug is set, and
	 * logTrace always does.
	 */
	private static void logMessage(boolean debug, boolean debugTrace, String msg)
	{
		if (debug || !debugTrace)
			AuditEvent.log("net", msg);
		if(debugTrace)
			AppUtils.logTrace(msg);
	}

	/**
	 * Turns a token-endpoint outcome into one AuthResult for the listener. onResponse delivers
	 * nothing for a cancelled call, while onFailure has no such check and reports a network error.
	 */
	private class TokenCallback implements Callback<ResponseBody>
	{
		private final AuthCallback listener;

		private TokenCallback(AuthCallback listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			// Failures at the network level, with the throwable's message as the error text.
			this.listener.onResult(new AuthResult(RequestException.network(t.getMessage())));
		}

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> rsp)
		{
			if (call.isCanceled())
				return;
			AuthResult result;
			TokenResponse resp;
			// A non-2xx status, or a 2xx without a body, takes the error path.
			if(!rsp.isSuccessful() || rsp.body() == null)
			{
				int httpStatus = rsp.code();
				if (rsp.errorBody() == null)
					result = new AuthResult(RequestException.unexpectedResponseWithCodes(httpStatus, 0, "Empty response", null));
				else try
				{
					String tmp = rsp.errorBody().string();
					// Checked on the raw text before any JSON parsing and without regard to case,
					// so a plain-text "Session Expired" is recognised. This branch delivers the
					// result and returns early.
					if (tmp.toLowerCase(Locale.ROOT).contains("session expired"))
					{
						result = new AuthResult(RequestException.sessionExpired());
						this.listener.onResult(result);
						return;
					}
					// Text that isn't JSON throws here and ends in the catch below.
					JSONObject errorObj = new JSONObject(tmp);
					String error, msg;
					error = errorObj.optString("error");
					// Maps OAuth error codes: "unauthorized" becomes account locked and
					// "invalid_grant" becomes bad password. Any other error uses
					// error_description, falling back to the error code, and passes the numeric
					// "code" (0 when absent) plus the raw body.
					if("unauthorized".equals(error))
						result = new AuthResult(RequestException.accountLocked());
					else if("invalid_grant".equals(error))
						result = new AuthResult(RequestException.badPassword());
					else
					{
						msg = errorObj.optString("error_description");
						if(TextUtils.isEmpty(msg))
							msg = error;
						result = new AuthResult(RequestException.unexpectedResponseWithCodes(httpStatus, errorObj.optInt("code"), msg, tmp));
					}
				}
				catch (Exception e)
				{
					// The exception message goes in the message slot, and a fixed description
					// fills the slot that otherwise carries the raw body.
					result = new AuthResult(RequestException.unexpectedResponseWithCodes(httpStatus, 0, e.getMessage(), "Cannot parse server response"));
				}
			}
			else try
			{
				// parseTokenFrom returns null for an empty or unparsable body, which is reported
				// as "Empty response received". An IOException while reading the bytes goes to the
				// catch below.
				resp = parseTokenFrom(rsp.body().bytes());
				if(resp != null)
					result = new AuthResult(resp);
				else
					result = new AuthResult(RequestException.unexpectedResponseWithCodes(rsp.code(),
							0, "Empty response received", null));
			}
			catch (Exception e)
			{
				result = new AuthResult(RequestException.unexpectedResponseWithCodes(rsp.code(),
						0, e.getMessage(),"Error reading response"));
			}
			// The single delivery point for every outcome that didn't return early.
			this.listener.onResult(result);
		}
	}

	/**
	 * Decodes the bytes to a char array rather than a String and parses it with Gson, then
	 * overwrites the chars with '*' whether or not parsing succeeded. Returns null for a null or
	 * empty buffer, and when parsing throws, after logging the exception.
	 */
	private TokenResponse parseTokenFrom(byte[] buf)
	{
		TokenResponse resp = null;
		if (buf != null && buf.length != 0)
		{
			char[] data = AppUtils.utf8ToChars(buf, true);
			CharArrayReader charReader = new CharArrayReader(data);
			JsonReader rd = new JsonReader(charReader);
			try
			{
				Gson parser = new Gson();
				resp = parser.fromJson(rd, TokenResponse.class);
			}
			catch (Exception e)
			{
				AppUtils.logError(e);
			}
			Arrays.fill(data, '*');
		}
		return resp;
	}

	/**
	 * Submit login and password to the OAuth token endpoint
	 *
	 * @param login login to access user account
	 * @param password password bytes
	 * @param listener callback for processing the result
	 */
	public void loginWithPassword(String login, byte[] password, final AuthCallback listener)
	{
		// The body is built once into bytes, and the RequestBody writes that same array each time
		// it is sent, so a retry after a connection failure repeats it unchanged.
		final byte[] requestBody = buildPasswordBody(login, password);
		RequestBody body = new RequestBody()
		{
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				sink.write(requestBody);
			}
		};
		// The enqueued call shares the one-at-a-time dispatcher, so it may wait behind other calls
		// from this client.
		retrofit.create(OAuthApi.class).passwordToken(body).enqueue(new TokenCallback(listener));
	}

	/**
	 * Blocking variant used by TransportAccountAuthenticator.getAuthToken. It ignores the HTTP
	 * status: for a non-2xx reply body() is null, so it returns null without reading the error
	 * body, and it throws IOException on network failure.
	 */
	TokenResponse requestPasswordToken(String login, byte[] password) throws IOException
	{
		final byte[] requestBody = buildPasswordBody(login, password);
		RequestBody body = new RequestBody()
		{
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				sink.write(requestBody);
			}
		};
		Response<ResponseBody> rsp = retrofit.create(OAuthApi.class).passwordToken(body).execute();
		return rsp.body() != null? parseTokenFrom(rsp.body().bytes()): parseTokenFrom(null);
	}

	/**
	 * login must be non-null. Values are percent-encoded per character, and the scope constant is
	 * encoded too: "read write trust" is sent as "read+write+trust", so the server sees three
	 * space-separated scopes.
	 */
	private byte[] buildPasswordBody(String login, byte[] password)
	{
		StringBuilder body = new StringBuilder();
		// Example: login "a b&c" becomes "username=a+b%26c". A null login throws
		// NullPointerException.
		body.append("username").append('=').append(urlEncodeChars(login.toCharArray()));
		// The password bytes are decoded to chars and encoded without ever becoming a String.
		body.append('&').append("password").append('=').append(urlEncodeChars(AppUtils.utf8ToChars(password, true)));
		body.append('&').append("grant_type").append('=').append("password");
		body.append('&').append("scope").append('=').append(urlEncodeChars("read write trust".toCharArray()));
		return AppUtils.toUtf8Bytes(body, true);
	}

	/**
	 * Logout the session
	 *
	 * @param token token sent as bearer authorization
	 */
	public void logout(String token)
	{
		// Fire-and-forget: both callbacks are empty, so the caller never learns whether the server
		// ended the session. The Bearer header given here is the only Authorization header, since
		// interceptRequest skips Basic for "/logout" URLs.
		retrofit.create(OAuthApi.class).logout("Bearer " + token).enqueue(new Callback<Void>()
		{
			@Override
			public void onResponse(Call<Void> call, Response<Void> rsp)
			{
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t)
			{
			}
		});
	}

	/**
	 * Request new tokens using a refresh token
	 *
	 * @param token Refresh token obtained from login response
	 * @param listener callback for processing the result
	 */
	public void refreshToken(String token, final AuthCallback listener)
	{
		// Same flow as loginWithPassword with a refresh_token grant. Replies go through
		// TokenCallback, so an "invalid_grant" reply is reported as a bad password.
		final byte[] requestBody = buildRefreshBody(token);
		RequestBody body = new RequestBody()
		{
			@Override
			public MediaType contentType()
			{
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				sink.write(requestBody);
			}
		};
		retrofit.create(OAuthApi.class).refreshToken(body).enqueue(new TokenCallback(listener));
	}

	/**
	 * Blocking variant: returns null for a non-2xx reply or an empty or unparsable body, and
	 * throws IOException on network failure.
	 */
	TokenResponse refreshTokenSync(String token) throws IOException
	{
		final byte[] requestBody = buildRefreshBody(token);
		RequestBody body = new RequestBody()
		{
			@Override
			public MediaType contentType()
			{
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				sink.write(requestBody);
			}
		};
		Response<ResponseBody> rsp = retrofit.create(OAuthApi.class).refreshToken(body).execute();
		return rsp.body() != null? parseTokenFrom(rsp.body().bytes()): parseTokenFrom(null);
	}

	/**
	 * Produces "grant_type=refresh_token&refresh_token=<encoded>"; for example, token "x/y" is
	 * sent as "x%2Fy". A null token throws NullPointerException.
	 */
	private byte[] buildRefreshBody(String refreshToken)
	{
		StringBuilder body = new StringBuilder();
		body.append("grant_type").append('=').append("refresh_token");
		body.append('&').append("refresh_token").append('=').append(urlEncodeChars(refreshToken.toCharArray()));
		return AppUtils.toUtf8Bytes(body, true);
	}

	/**
	 * Encodes each char (or surrogate pair) separately as UTF-8 form data: 'a' stays "a", ' ' becomes "+", '&' becomes
	 * "%26".
	 */
	private char[] urlEncodeChars(char[] plain)
	{
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < plain.length; i++)
		{
			char c = plain[i];
			// A valid surrogate pair is encoded as one code point, and i++ skips its second half.
			// Encoding each half alone would not give the four-byte UTF-8 sequence, such as
			// "%F0%9F%98%80" for U+1F600. A lone surrogate is encoded by itself.
			String s = Character.isHighSurrogate(c) && i + 1 < plain.length && Character.isLowSurrogate(plain[i + 1])?
					new String(plain, i++, 2): String.valueOf(c);
			try
			{
				// Java guarantees UTF-8 support, so the empty catch is not reached.
				buf.append(URLEncoder.encode(s, StandardCharsets.UTF_8.name()));
			}
			catch (UnsupportedEncodingException ignore)
			{
			}
		}
		// Copied out to a fresh array before the builder is overwritten below.
		char[] enc = new char[buf.length()];
		buf.getChars(0, buf.length(), enc, 0);
		// Wipe the intermediate buffer
		for(int i = 0; i < buf.length(); i++)
			buf.setCharAt(i, '*');
		return enc;
	}

	/**
	 * Shared completion path for the user-account calls; exactly one of rsp and e is non-null.
	 * Nothing is delivered when listener is null or the call was cancelled. A 2xx passes the body
	 * on, even if null. An error body with JSON "message" and "status" is delivered as a normal
	 * AuthResponse with no exception, so the error shows only in status; anything else becomes an
	 * unexpected-response error.
	 */
	private void deliverResult(TransportApiClient.ResultCallback<AuthResponse> listener,
							   Call<AuthResponse> call, Response<AuthResponse> rsp, Throwable e) {
		if(listener == null || call.isCanceled())
			return;
		if (e != null)
			listener.onResult(null, RequestException.network(e.getMessage()));
		else if (rsp.isSuccessful())
			listener.onResult(rsp.body(), null);
		else if (rsp.errorBody() == null)
			listener.onResult(null, RequestException.unexpectedResponseWithCodes(rsp.code(),
					0, "Empty response", null));
		else try
		{

			String response = rsp.errorBody().string();
			JSONObject obj = new JSONObject(response);
			AuthResponse rspObj  = new AuthResponse();
			rspObj.message = obj.getString("message");
			rspObj.status = obj.getString("status");
			listener.onResult(rspObj, null);
		} catch (Exception e1) {
			listener.onResult(null, RequestException.unexpectedResponseWithCodes(rsp.code(),
					0, "Unexpected response", null));
		}
	}

	/**
	 * Confirm new password
	 *
	 * @param code code
	 * @param username user name
	 * @param pass new password
	 * @param listener listener handler for response
	 */
	public Call<AuthResponse> confirmPasswordChange(String code, String username, byte[] pass, final TransportApiClient.ResultCallback<AuthResponse> listener) {
		// Body is "code=…&username=…&password=…", each value percent-encoded. The Call is returned
		// so the caller can cancel it, and deliverResult then drops the outcome.
		StringBuilder body = new StringBuilder();
		body.append("code").append('=').append(urlEncodeChars(code.toCharArray()));
		body.append('&').append("username").append('=').append(urlEncodeChars(username.toCharArray()));
		body.append('&').append("password").append('=').append(urlEncodeChars(AppUtils.utf8ToChars(pass, false)));
		final byte[] data = AppUtils.toUtf8Bytes(body, true);
		RequestBody requestBody = new RequestBody()
		{
			@Override
			public MediaType contentType()
			{
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				sink.write(data);
			}
		};
		Call<AuthResponse> call = retrofit.create(UserApi.class).changePasswordConfirm(requestBody);
		call.enqueue(new Callback<AuthResponse>()
		{
			@Override
			public void onResponse(Call<AuthResponse> call,
								   Response<AuthResponse> response)
			{
				deliverResult(listener, call, response, null);
			}

			@Override
			public void onFailure(Call<AuthResponse> call, Throwable t)
			{
				deliverResult(listener, call, null, t);
			}
		});
		return call;
	}

	/**
	 * Check if new password may be set for the user
	 *
	 * @param username  user name
	 * @param cspNotify whether to request notification by e-mail
	 * @param listener  listener handler for response
	 */
	public void checkPasswordChange(String username, boolean cspNotify, final TransportApiClient.ResultCallback<AuthResponse> listener) {
		// The username is lower-cased independently of the default locale. A null notificationType makes
		// Retrofit leave that parameter out.
		Call<AuthResponse> call = retrofit.create(UserApi.class).checkPasswordChange(username.toLowerCase(Locale.ROOT),
				AppSettings.getInstance().getAppSignature(),
				cspNotify ? "EMAIL" : null);
		// The Call isn't returned, so the caller has no handle to cancel this request.
		call.enqueue(new Callback<AuthResponse>()
		{
			@Override
			public void onResponse(Call<AuthResponse> call,
								   Response<AuthResponse> response)
			{
				deliverResult(listener, call, response, null);
			}

			@Override
			public void onFailure(Call<AuthResponse> call, Throwable t)
			{
				deliverResult(listener, call, null, t);
			}
		});
	}

	/**
	 * A cityId of 0 is mapped to null, which omits the parameter. The Call is returned for
	 * cancellation.
	 */
	public Call<AuthResponse> checkRegistration(String username, long cityId, final TransportApiClient.ResultCallback<AuthResponse> listener)
	{
		Call<AuthResponse> call = retrofit.create(UserApi.class).checkRegistration(username.toLowerCase(Locale.ROOT),
				cityId == 0? null: cityId,
				AppSettings.getInstance().getAppSignature());
		call.enqueue(new Callback<AuthResponse>()
		{
			@Override
			public void onResponse(Call<AuthResponse> call,
								   Response<AuthResponse> response)
			{
				deliverResult(listener, call, response, null);
			}

			@Override
			public void onFailure(Call<AuthResponse> call, Throwable t)
			{
				deliverResult(listener, call, null, t);
			}
		});
		return call;
	}

	/**
	 * Fetch field entries
	 *
	 * @param effective true to use the effective host URL, false to use the host URL
	 * @param fields    keys of fields to fetch
	 * @param listener  listener handler for response
	 */
	public Call<Paged<FieldDto>> fetchFields(boolean effective, List<String> fields, final TransportApiClient.ResultCallback<Paged<FieldDto>> listener) {
		// Builds an absolute URL, so the request may leave baseUrl. interceptRequest still adds
		// Basic authorization, but adds Host only when the URL starts with baseUrl. Asks for the
		// first page, pageNumber 0, with up to 1000 entries.
		UserApi api = retrofit.create(UserApi.class);
		String endpoint = effective ?
				AppSettings.getInstance().getRemoteHostUrl() + "/api/v2/fields" :
				AppSettings.getInstance().getHostUrl() + "/api/v2/fields";
		Call<Paged<FieldDto>> call = api.fetchFields(endpoint, fields, 0, 1000);
		call.enqueue(new TransportApiClient.JsonCallback<>(listener));
		return call;
	}

	public Call<AuthResponse> confirmRegistration(String verificationCode, String username, byte[] password, long cityId,
												  TrainPerson profileToCreate,
												  final TransportApiClient.ResultCallback<AuthResponse> listener)
	{
		StringBuilder body = new StringBuilder();
		body.append("code").append('=').append(urlEncodeChars(verificationCode.toCharArray()));
		body.append('&').append("username").append('=').append(urlEncodeChars(username.toCharArray()));
		body.append('&').append("password").append('=').append(urlEncodeChars(AppUtils.utf8ToChars(password, false)));
		// A cityId of zero or below leaves the field out.
		if(cityId > 0)
			body.append('&').append("cityId").append("=").append(cityId);
		// firstName, lastName and patronymicName must be non-null, since toCharArray is called on
		// each. gender and the document number are appended without encoding.
		if(profileToCreate != null)
		{
			body.append('&').append("gender").append('=').append(profileToCreate.gender);
			body.append('&').append("firstName").append('=').append(urlEncodeChars(profileToCreate.firstName.toCharArray()));
			body.append('&').append("lastName").append('=').append(urlEncodeChars(profileToCreate.lastName.toCharArray()));
			body.append('&').append("patronymicName").append('=').append(urlEncodeChars(profileToCreate.patronymicName.toCharArray()));
			body.append('&').append("createPassenger").append('=').append("true");
			// Exactly one of documentId or nationalId is sent, chosen by isMainDocPassport;
			// nationality is one of two fixed values chosen by isForeigner.
			if(profileToCreate.isMainDocPassport())
				body.append('&').append("documentId").append('=').append(profileToCreate.getMainDocNumber());
			if(!profileToCreate.isMainDocPassport())
				body.append('&').append("nationalId").append('=').append(profileToCreate.getMainDocNumber());
			body.append('&').append("nationality").append('=').append(profileToCreate.isForeigner()? "foreigner": "egp");
		}
		final byte[] data = AppUtils.toUtf8Bytes(body, true);
		RequestBody requestBody = new RequestBody()
		{
			@Override
			public MediaType contentType()
			{
				return MediaType.parse("application/x-www-form-urlencoded");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				sink.write(data);
			}
		};
		Call<AuthResponse> call = retrofit.create(UserApi.class).confirmRegistration(requestBody);
		call.enqueue(new Callback<AuthResponse>()
		{
			@Override
			public void onResponse(Call<AuthResponse> call,
								   Response<AuthResponse> response)
			{
				deliverResult(listener, call, response, null);
			}

			@Override
			public void onFailure(Call<AuthResponse> call, Throwable t)
			{
				deliverResult(listener, call, null, t);
			}
		});
		return call;
	}
}
