/*
 * Fetches the route list over Volley and parses it into a RouteManager. All parsing, which runs on
 * Volley's worker thread, is handed to the RouteManager JSON constructor. cancel() and
 * deliverResponse() share a lock, so a listener that cancel() has cleared is not called.
 */
package app.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.HttpHeaderParser;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Запрос данных о маршрутах
 */
public class RouteListRequest extends Request<RouteManager> {

    public interface RouteListListener {

        void onResult(@Nullable RouteManager result, @Nullable TransportException error);
    }

    private final Object lock = new Object();

    @Nullable
    private Response.Listener<RouteManager> listener;

    public RouteListRequest(int method, String url, @Nullable Response.Listener<RouteManager> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
    }

    @Override
    protected Response<RouteManager> parseNetworkResponse(NetworkResponse response) {

        String json;
        try {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header names a charset the platform does not know, the body is decoded with
            // the default charset.
            json = new String(response.data);
        }

        RouteManager result;
        try {
            // The constructor queries the favourites store for each route, so this database work
            // runs on the worker thread.
            result = new RouteManager(json);
        } catch (JSONException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            // Only a JSONException becomes a ParseError here; other exceptions from the
            // constructor are not caught in this method.
            return Response.error(
                    new ParseError(e));
        }

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void cancel() {
        // The listener is dropped under the lock, so a deliverResponse() call after cancel() delivers nothing.
        super.cancel();

        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(RouteManager response) {
        Response.Listener<RouteManager> listener;
        // Read under the lock and invoked outside it.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
