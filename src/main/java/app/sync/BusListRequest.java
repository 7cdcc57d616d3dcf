package app.sync;

import a4.k_2;
import a4.m_2;

import androidx.annotation.Nullable;

import b4.d_2;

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
public class BusListRequest extends a4.n_2<HashMap<Long, BusRaw>> {

    public interface BusListListener {

        void onResult(@Nullable HashMap<Long, BusRaw> result, @Nullable TransportException error);
    }

    private final Object lock = new Object();

    @Nullable
    private a4.p_2.b_2<HashMap<Long, BusRaw>> listener;

    public BusListRequest(int method, String url, @Nullable a4.p_2.b_2<HashMap<Long, BusRaw>> listener, @Nullable a4.p_2.a_2 errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
    }

    /**
     * Parses the "content" array into a map keyed by item id. Entries for which fromDto returns
     * null are skipped. A later entry with the same id replaces an earlier one.
     */
    @Override
    protected a4.p_2<HashMap<Long, BusRaw>> X(k_2 response) {

        String json;
        try {
            json = new String(
                    response.b,
                    d_2.f(response.c));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unsupported.
            json = new String(response.b);
        }

        HashMap<Long, BusRaw> result = new HashMap<>();

        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("content");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joItem = ja.getJSONObject(i);
                BusRaw item = BusRaw.fromDto(joItem);
                if (item != null) {
                    result.put(item.id, item);
                }
            }
        } catch (JSONException e) {
            // Any JSON error, including a missing "content" array, fails the whole response. No
            // partial map is returned.
            AuditEvent.logException(e);
            AppUtils.logError(e);
            return a4.p_2.a(
                    new m_2(e));
        }

        return a4.p_2.c(result, d_2.e(response));
    }

    @Override
    public void e() {
        // The listener is dropped under the lock, so an m() call after e() delivers nothing.
        super.e();

        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected void m(HashMap<Long, BusRaw> response) {
        a4.p_2.b_2<HashMap<Long, BusRaw>> listener;
        // The listener is copied under the lock and called outside it, so the callback never runs
        // while the lock is held.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.a(response);
        }
    }
}
