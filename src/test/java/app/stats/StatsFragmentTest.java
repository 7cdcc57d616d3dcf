/*
 * Checks the stats screen against live calls. It first fetches the user's accounts and pays one
 * fare through the API client. It then expects the per-action counts to add up to two events, and
 * expects an empty list once the period is narrowed to January 2001. The API callbacks arrive
 * asynchronously, so each step waits through settle, which drives the main looper until a
 * condition holds.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import com.garratro.billet.clientv2.control.LabeledTextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import enr.transit.maf.R;

/**
 * The drawer's DRIVER_YEMEN_STATS: the user's events from the server stand-in summed by action
 * over the period that they span, and none over a period without events.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    private static void settle(BooleanSupplier done) throws Exception {
        // Polls up to 200 times, each time advancing the main looper 100 ms and sleeping 10 ms so
        // that background callbacks can post. The final idle runs even when the condition already
        // holds, so work posted just after it also completes. A condition that never holds does
        // not fail here; the next assertion does.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static int eventsCounted(ListView list) {
        int count = 0;
        // Each row's count comes from its LabeledTextView, and parseInt throws if that text is not
        // a whole number.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            count += Integer.parseInt(((LabeledTextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_count)).getTextView().getText().toString());
        return count;
    }

    private static void pickDate(View field, int year, int month, int day) {
        SignInScreens.click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 0 is January.
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sumsTheEventsOfThePeriodByAction() throws Exception {
        MainScreen screen = MainScreen.open();
        // the user pays one fare at the seeded terminal, beside the seeded unpaid trip
        AtomicReference<List<AccountRaw>> accounts = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((list, e) -> accounts.set(list));
        settle(() -> accounts.get() != null);
        AtomicReference<Object> paid = new AtomicReference<>();
        // The account id goes through String.valueOf before parseLong, so this works whatever
        // numeric type id has.
        TransportApiClient.getInstance().payQrDevice(Long.parseLong(String.valueOf(accounts.get().get(0).id)), 401, "T601",
                (events, e) -> paid.set(e == null ? events : e));
        settle(() -> paid.get() != null);

        StatsFragment stats = screen.tap(ItemType.DRIVER_YEMEN_STATS, StatsFragment.class);
        ListView list = stats.requireView().findViewById(R.id.list);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Two events: the fare just paid plus the seeded unpaid trip.
        assertEquals(2, eventsCounted(list));

        pickDate(stats.requireView().findViewById(R.id.f_trips_filter_period_start), 2001, 0, 1);
        pickDate(stats.requireView().findViewById(R.id.f_trips_filter_period_end), 2001, 0, 31);
        // From 2001-01-01 to 2001-01-31 (month index 0) no event falls in the period, so the
        // adapter is expected to empty.
        settle(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }
}
