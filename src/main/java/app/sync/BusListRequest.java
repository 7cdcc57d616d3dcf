/*
 * Fetches the list of vehicle positions over Volley and turns it into a map keyed by vehicle id.
 * parseNetworkResponse runs on Volley's worker thread, decodes the body and builds BusRaw items
 * from the "content" array. deliverResponse then hands the map to the listener, unless cancel()
 * has already cleared it. The lock is shared by cancel() and deliverResponse(), so the listener is
 * cleared and read atomically.
 */
package app.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.HttpHeaderParser;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.BusRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Запрос данных о положении транспорта
 */
public class BusListRequest extends Request<HashMap<Long, BusRaw>> {

    /**
     * Callback used by BusRequests: on success, result is filled and error is null; on failure,
     * result is null and error is set.
     */
    public interface BusListListener {

        void onResult(@Nullable HashMap<Long, BusRaw> result, @Nullable TransportException error);
    }

    private final Object lock = new Object();

    @Nullable
    private Response.Listener<HashMap<Long, BusRaw>> listener;

    public BusListRequest(int method, String url, @Nullable Response.Listener<HashMap<Long, BusRaw>> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
    }

    @Override
    protected Response<HashMap<Long, BusRaw>> parseNetworkResponse(NetworkResponse response) {

        String json;
        try {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header names a charset the platform does not know, the body is decoded with
            // the default charset instead of failing.
            json = new String(response.data);
        }

        HashMap<Long, BusRaw> result = new HashMap<>();

        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("content");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joItem = ja.getJSONObject(i);
                BusRaw item = BusRaw.fromDto(joItem);
                // Items that BusRaw.fromDto rejects are skipped. A repeated id overwrites the
                // earlier entry, so the last one wins.
                if (item != null) {
                    result.put(item.id, item);
                }
            }
        } catch (JSONException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            // A missing or malformed "content" array ends up here and reaches the error listener
            // as a ParseError. An empty array instead yields an empty map.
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
    protected void deliverResponse(HashMap<Long, BusRaw> response) {
        Response.Listener<HashMap<Long, BusRaw>> listener;
        // The reference is copied under the lock and called outside it, so a slow listener does
        // not hold the lock.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
