/*
 * Builds the authenticated Volley GET requests of the sync layer, queues them and routes their
 * outcomes to listener callbacks. Each entry point creates a request whose headers carry a bearer
 * token, gives it a tag and a retry policy, and adds it to the shared App request queue. The
 * success and error lambdas call the deliver* helpers. These check the listener for null, log
 * errors to AuditEvent and turn a VolleyError into a TransportException carrying the HTTP status
 * code. loadStatCounts and loadTransportItems use the tags to cancel an earlier request of the
 * same kind before starting a new one.
 */
package app.sync;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.BusRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.SecurePrefs;

public final class BusRequests {

    /**
     * Загрузка счетчиков
     *
     * @param listener результат (строка или ошибка)
     */
    public static void loadStatCounts(Date fromDate, StringListener listener) {
        final String url = AppSettings.getInstance().getHostUrl() + "/api/v2/uevents/counts";
        String url2 = url;
        try {
            // The start date is formatted, then URL-encoded, so reserved characters in the
            // timestamp do not break the query string.
            url2 = url + "?date_from=" + URLEncoder.encode(LocaleFormats.formatIsoMillisZone(fromDate), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);//can never happen, utf8 must be supported
        }
        // Cancelling by tag first leaves at most one counts request in flight. Volley gives a
        // cancelled request no callback at all.
        App.getRequestQueue().cancelAll("getStatCounts");
        // Method 0 is GET, and executeStringRequest turns the null body into an empty one.
        executeStringRequest("getStatCounts", url2, 0, null, listener);
    }

    /**
     * Success path: with a null listener, the map is simply discarded.
     */
    private static void deliverBusList(BusListRequest.BusListListener listener, HashMap<Long, BusRaw> items) {
        if (listener != null) {
            listener.onResult(items, null);
        }
    }

    /**
     * Status code 0 stands for a failure with no HTTP response, such as a timeout or a lost
     * connection. The error is logged even when no listener is set.
     */
    private static void deliverBusListError(BusListRequest.BusListListener listener, VolleyError error) {
        AuditEvent.logException(error);
        if (listener != null) {
            listener.onResult(null, TransportException.fromExceptionWithCode(error, error.networkResponse == null ? 0 : error.networkResponse.statusCode));
        }
    }

    private static void deliverRoutes(RouteListRequest.RouteListListener listener, RouteManager route) {
        if (listener != null) {
            listener.onResult(route, null);
        }
    }

    private static void deliverRoutesError(RouteListRequest.RouteListListener listener, VolleyError error) {
        AuditEvent.logException(error);
        if (listener != null) {
            listener.onResult(null, TransportException.fromExceptionWithCode(error, error.networkResponse == null ? 0 : error.networkResponse.statusCode));
        }
    }

    private static void deliverString(StringListener listener, String text) {
        if (listener != null) {
            listener.onResult(text, null);
        }
    }

    private static void deliverStringError(StringListener listener, VolleyError error) {
        AuditEvent.logException(error);
        if (listener != null) {
            // Unlike the other error paths, the string callback also receives the server's error
            // body as text, or null when there is none.
            listener.onResult(extractErrorBody(error), TransportException.fromExceptionWithCode(error, error.networkResponse == null ? 0 : error.networkResponse.statusCode));
        }
    }

    /**
     * Nothing is cancelled here, so overlapping route loads each run and each report.
     */
    public static void loadRoutes(RouteListRequest.RouteListListener listener) {
        startRouteRequest(listener);
    }

    public static void loadTransportItems(BusListRequest.BusListListener listener) {
        // Drops any pending position request, so an older list is not delivered after a newer one
        // has been requested.
        App.getRequestQueue().cancelAll("loadTransportItems");
        startBusListRequest(listener);
    }

    private static void startBusListRequest(BusListRequest.BusListListener listener) {
        // page=0 with page_size=2500 asks for everything in one page; no further pages are
        // requested.
        final String url = AppSettings.getInstance().getHostUrl() + "/api/v2/services/devices?page=0&page_size=2500";

        AuditEvent.log("net", "startBusListRequest, url: " + url);
        Response.Listener<HashMap<Long, BusRaw>> responseListener =
                (HashMap<Long, BusRaw> response) -> deliverBusList(listener, response);

        Response.ErrorListener errorResListener =
                (VolleyError error) -> deliverBusListError(listener, error);

        final BusListRequest jsonRequest = new BusListRequest
                (0, url, responseListener, errorResListener) {

            @Override
            public Map<String, String> getHeaders() {
                // The token is read each time getHeaders() is called, not when the request is built.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("authorization", "Bearer " + App.getAccessToken());
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() {
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        jsonRequest.setTag("loadTransportItems");
        // A 10 000 ms timeout, one retry and a backoff multiplier of 1 give at most two attempts
        // of 10 s each, so a dead server is reported after about 20 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1f));

        App.getRequestQueue().add(jsonRequest);
    }

    private static void startRouteRequest(RouteListRequest.RouteListListener listener) {
        String hostUrl = AppSettings.getInstance().getHostUrl() + "/api/v2/services?page_size=2500";
        // When a city id has been saved, the route list is narrowed to that city through fieldIds;
        // otherwise all services are requested.
        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("mapLastCityId"))) {
            hostUrl += "&fieldIds=" + SecurePrefs.getStringPref("mapLastCityId");
        }
        final String url = hostUrl;

        Response.Listener<RouteManager> responseListener =
                (RouteManager response) -> deliverRoutes(listener, response);

        Response.ErrorListener errorResListener =
                (VolleyError error) -> deliverRoutesError(listener, error);

        final RouteListRequest jsonRequest = new RouteListRequest
                (0, url, responseListener, errorResListener){
            @Override
            public Map<String, String> getHeaders() {
                // Same header set as the position request; the bearer token is fetched on each
                // call.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("authorization", "Bearer " + App.getAccessToken());
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() {
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // No code here cancels requests by this tag.
        jsonRequest.setTag("loadRouteData");
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1f));

        App.getRequestQueue().add(jsonRequest);
    }

    /**
     * Shared builder for plain-text requests. It wires the delivery helpers, attaches the headers
     * and the optional UTF-8 JSON body, applies the same retry policy, queues the request and
     * returns it so the caller can keep a reference.
     */
    private static StringRequest executeStringRequest(String tag,
                                                     String url,
                                                     int method,
                                                     String jsonBody,
                                                     StringListener listener) {
        Response.Listener<String> responseListener =
                (String response) -> deliverString(listener, response);

        Response.ErrorListener errorResListener =
                (VolleyError error) -> deliverStringError(listener, error);

        final StringRequest jsonRequest = new StringRequest
                (method, url, responseListener, errorResListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("authorization", "Bearer " + App.getAccessToken());
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() {
                // A null body means an empty payload, as in the GET sent by loadStatCounts.
                return jsonBody != null ? jsonBody.getBytes(StandardCharsets.UTF_8) : new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        jsonRequest.setTag(tag);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1f));

        App.getRequestQueue().add(jsonRequest);
        return jsonRequest;
    }

    /**
     * Returns error.networkResponse.data decoded as UTF-8. Returns null when the response or its data is missing or empty, or when
     * decoding throws.
     */
    private static String extractErrorBody(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                return new String(error.networkResponse.data, StandardCharsets.UTF_8);
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}
