package app.sync;

import a4.k_2;
import a4.m_2;

import androidx.annotation.Nullable;

import b4.d_2;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Запрос данных о маршрутах
 */
public class RouteListRequest extends a4.n_2<RouteManager> {

    public interface RouteListListener {

        void onResult(@Nullable RouteManager result, @Nullable TransportException error);
    }

    private final Object lock = new Object();

    @Nullable
    private a4.p_2.b_2<RouteManager> listener;

    public RouteListRequest(int method, String url, @Nullable a4.p_2.b_2<RouteManager> listener, @Nullable a4.p_2.a_2 errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
    }

    /**
     * Builds a RouteManager from the body. Any JSON error fails the whole response.
     */
    @Override
    protected a4.p_2<RouteManager> X(k_2 response) {

        String json;
        try {
            json = new String(
                    response.b,
                    d_2.f(response.c));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unsupported.
            json = new String(response.b);
        }

        RouteManager result;
        try {
            result = new RouteManager(json);
        } catch (JSONException e) {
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
    protected void m(RouteManager response) {
        a4.p_2.b_2<RouteManager> listener;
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
