/*
 * Shows the reports dashboard, a list of chart definitions (Dash records) kept in a local object
 * store, after seeding that store with random dummy transport data. onCreateView builds the
 * header, list and add button, then starts a worker thread that runs generateData. generateData
 * rebuilds the dummy entities unless dataGenerated says they already exist, then posts a toast,
 * showDashes and clearHostState through the header. showDashes seeds three default dashes when
 * none are stored and hands the list to a DashAdapter. Adapter and edit-dialog callbacks then
 * write the store first and mirror each change into the adapter.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.LocaleFormats;

import app.chart.AggregationType;
import app.chart.ChartGrouping;
import app.chart.ChartType;
import app.chart.Period;

import app.train.adapter.DashAdapter;

import app.transit.ui.MainView;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.dto.Dash;
import com.garratro.billet.commonlib.data.dto.DummyBus;
import com.garratro.billet.commonlib.data.dto.DummyClippie;
import com.garratro.billet.commonlib.data.dto.DummyMerchant;
import com.garratro.billet.commonlib.data.dto.DummyRoute;
import com.garratro.billet.commonlib.data.dto.DummyTransaction;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Listens both to row actions from DashAdapter (delete, edit, open) and to the save result of
 * DashEditDialog.
 */
public class DashboardFragment extends Fragment implements DashAdapter.DashActionListener, DashEditDialog.DashEditListener {

    /**
     * Set in onAttach from the activity or the parent fragment and cleared in onDetach, so code
     * that runs after detaching must allow for null.
     */
    private MainView host;
    /**
     * True once dummy data has been written, or when restored from the saved bundle, so that a
     * recreated fragment keeps the existing transactions instead of wiping them.
     */
    private boolean dataGenerated;

    /**
     * Stays null until showDashes runs. deleteDash and onDashSaved still write the store when it
     * is null and only skip the list update.
     */
    private DashAdapter adapter;
    /**
     * Besides drawing the header, it is the handle the worker thread uses to post work back for
     * the UI.
     */
    private NavigationHeader toolbar;
    private ListView dashList;

    /**
     * Runs on the thread started in onCreateView, so every UI step at the end goes through
     * toolbar.postAction.
     */
    private void generateData() {

        AppUtils.logDebug("GENERATE DATA " + this.getClass().getSimpleName());

        // Clears all five dummy boxes first, so a second generation replaces the data rather than
        // adding to it.
        if (!dataGenerated) {

            App.getBoxStore().boxFor(DummyTransaction.class).removeAll();
            App.getBoxStore().boxFor(DummyRoute.class).removeAll();
            App.getBoxStore().boxFor(DummyMerchant.class).removeAll();
            App.getBoxStore().boxFor(DummyBus.class).removeAll();
            App.getBoxStore().boxFor(DummyClippie.class).removeAll();

            // Only this route list is put. The buses, merchants and clippies hang off the routes,
            // and the clippies are read back from their own box below.
            final List<DummyRoute> dummyRoutes = new ArrayList<>();

            // Builds two merchants, two routes, six buses (four for the first merchant, two for
            // the second) and fourteen clippies in total.
            final DummyMerchant merchant1 = new DummyMerchant("ПАТП №1 им. Ленинского шалаша");

            final DummyRoute route1 = new DummyRoute("Маршрут #17 Зимний - Смольный");
            dummyRoutes.add(route1);

            final DummyBus route1Bus1 = new DummyBus("Авт. 007 большой");
            route1Bus1.merchant.setTarget(merchant1);
            route1Bus1.route.setTarget(route1);
            route1.buses.add(route1Bus1);

            final DummyClippie r1b1c1 = new DummyClippie("Крупская Н.К.");
            route1Bus1.clippies.add(r1b1c1);
            final DummyClippie r1b1c2 = new DummyClippie("Ленин В.И.");
            route1Bus1.clippies.add(r1b1c2);
            final DummyClippie r1b1c3 = new DummyClippie("Дзержинский Ф.Э.");
            route1Bus1.clippies.add(r1b1c3);

            final DummyBus route1Bus2 = new DummyBus("Авт. 002 средний");
            route1Bus2.merchant.setTarget(merchant1);
            route1Bus2.route.setTarget(route1);
            route1.buses.add(route1Bus2);

            final DummyClippie r1b2c1 = new DummyClippie("Горький М.А.");
            route1Bus2.clippies.add(r1b2c1);
            final DummyClippie r1b2c2 = new DummyClippie("Троцкий Л.Д.");
            route1Bus2.clippies.add(r1b2c2);

            final DummyBus route1Bus3 = new DummyBus("Авт. 099 маршрутка");
            route1Bus3.merchant.setTarget(merchant1);
            route1Bus3.route.setTarget(route1);
            route1.buses.add(route1Bus3);

            final DummyClippie r1b3c1 = new DummyClippie("Каменев Х.З.");
            route1Bus3.clippies.add(r1b3c1);

            final DummyRoute route2 = new DummyRoute("Маршрут №6.К Петроград - Финский залив");
            dummyRoutes.add(route2);

            final DummyBus route2Bus1 = new DummyBus("Авт. небольшой 717");
            route2Bus1.merchant.setTarget(merchant1);
            route2Bus1.route.setTarget(route2);
            route2.buses.add(route2Bus1);

            final DummyClippie r2b1c1 = new DummyClippie("Калинин М.З.");
            route2Bus1.clippies.add(r2b1c1);
            final DummyClippie r2b1c2 = new DummyClippie("Фрунзе Х.З.");
            route2Bus1.clippies.add(r2b1c2);

            final DummyMerchant merchant2 = new DummyMerchant("АТП №60 \"Солнышко\"");

            final DummyBus route2Bus2 = new DummyBus("Авт. с гармошкой синий");
            route2Bus2.merchant.setTarget(merchant2);
            route2Bus2.route.setTarget(route2);
            route2.buses.add(route2Bus2);

            final DummyClippie r2b2c1 = new DummyClippie("Коллонтай А.М.");
            route2Bus2.clippies.add(r2b2c1);
            final DummyClippie r2b2c2 = new DummyClippie("Колчак А.В.");
            route2Bus2.clippies.add(r2b2c2);
            final DummyClippie r2b2c3 = new DummyClippie("Луначарский А.В.");
            route2Bus2.clippies.add(r2b2c3);

            final DummyBus route2Bus3 = new DummyBus("Авт. с гармошкой красный");
            route2Bus3.merchant.setTarget(merchant2);
            route2Bus3.route.setTarget(route2);
            route2.buses.add(route2Bus3);

            final DummyClippie r2b3c1 = new DummyClippie("Бонч-Бруевич В.Д.");
            route2Bus3.clippies.add(r2b3c1);
            final DummyClippie r2b3c2 = new DummyClippie("Кржижановский А.В.");
            route2Bus3.clippies.add(r2b3c2);
            final DummyClippie r2b3c3 = new DummyClippie("Пржевальский Х.З.");
            route2Bus3.clippies.add(r2b3c3);

            App.getBoxStore().boxFor(DummyRoute.class).put(dummyRoutes);

            // Read back from the store so each clippie comes with its stored bus link, which the
            // loop below follows to find the bus, merchant and route.
            final List<DummyClippie> cashiers = App.getBoxStore().boxFor(DummyClippie.class).getAll();
            final List<DummyTransaction> dummyTransactions = new ArrayList<>();
            final Random random = new Random();

            // Starts at the current date and time. Only the hour, minute and second are
            // overwritten per transaction, so each inner loop keeps one calendar day.
            final Calendar calendar = Calendar.getInstance();

            // Covers thirty days: today and the 29 days before it.
            for (int i = 0; i < 30; i++) {

                // Between 200 and 499 transactions per day, so roughly 6,000 to 14,970 in total.
                int size = random.nextInt(300) + 200;

                for (int j = 0; j < size; j++) {

                    // The hour is 6 to 21, so times fall between 06:00:00 and 21:59:59.
                    calendar.set(Calendar.HOUR_OF_DAY, random.nextInt(16) + 6);
                    calendar.set(Calendar.MINUTE, random.nextInt(60));
                    calendar.set(Calendar.SECOND, random.nextInt(60));

                    final DummyTransaction dummyTransaction = new DummyTransaction();
                    final DummyClippie cashier = cashiers.get(random.nextInt(cashiers.size()));

                    dummyTransaction.clippie.setTarget(cashier);
                    // Bus, merchant and route all come from the chosen clippie's bus, so each
                    // transaction's links agree with one another.
                    dummyTransaction.bus.setTarget(cashier.bus.getTarget());
                    dummyTransaction.merchant.setTarget(cashier.bus.getTarget().merchant.getTarget());
                    dummyTransaction.route.setTarget(cashier.bus.getTarget().route.getTarget());

                    dummyTransaction.date = calendar.getTime();
                    dummyTransaction.cash = random.nextBoolean();
                    // The amount is 50 to 140 in steps of 10. For example, nextInt returning 3
                    // gives 3 * 10 + 50 = 80.
                    dummyTransaction.amount = random.nextInt(10) * 10 + 50;

                    dummyTransactions.add(dummyTransaction);

                }

                // move to previous day:
                calendar.add(Calendar.DATE, -1);
            }

            // save to internal storage:
            App.getBoxStore().boxFor(DummyTransaction.class).put(dummyTransactions);

            // Set only after the transaction put has returned, so saved state never claims data
            // that was not written.
            dataGenerated = true;

            // The toast needs the UI, so it is posted rather than shown from this thread.
            if (toolbar != null) {
                toolbar.postAction(() -> showCreatedToast(dummyTransactions));
            }

        } else {
            // Nothing in the store is touched on this branch; the transactions already there are
            // reused.
            if (toolbar != null) {
                toolbar.postAction(this::showReusedToast);
            }
        }

        // show dashes:
        if (getContext() != null && toolbar != null) {
            // Posted after the toast, with showDashes queued before clearHostState.
            toolbar.postAction(this::showDashes);
            toolbar.postAction(this::clearHostState);
        }
    }

    /**
     * Reached only from the confirm action in onDashDeleted. The same loaded object is passed to
     * the adapter so it can drop the matching row.
     */
    private void deleteDash(long dashId) {

        Dash dash = App.getBoxStore().boxFor(Dash.class).get(dashId);
        App.getBoxStore().boxFor(Dash.class).remove(dash);

        if (adapter != null) {
            adapter.removeDash(dash);
        }
    }

    /**
     * The fragment may have been detached by the time the posted action runs, hence the context
     * check.
     */
    private void showCreatedToast(final List<DummyTransaction> dummyTransactions) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "CREATED DUMMY TRANSACTIONS: " + LocaleFormats.formatInteger(dummyTransactions.size()), Toast.LENGTH_LONG).show();
    }

    private void showReusedToast() {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "USING PREVIOUSLY CREATED TRANSACTIONS", Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the host's search query to null once the dashes are shown.
     */
    private void clearHostState() {
        if (host != null) {
            host.setSearchQuery(null);
        }
    }

    /**
     * Attaches an empty argument bundle, since nothing is passed in.
     */
    @NonNull
    public static DashboardFragment newInstance() {

        AppUtils.logDebug("NEW INSTANCE " + DashboardFragment.class.getSimpleName());

        Bundle args = new Bundle();
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a fresh adapter on every call, replacing any earlier one on the list.
     */
    private void showDashes() {

        AppUtils.logDebug("SHOW DASHES " + this.getClass().getSimpleName());

        // Skips the work if the fragment was detached or its view was never created.
        if (getContext() == null || dashList == null) {
            return;
        }

        List<Dash> dashes = App.getBoxStore().boxFor(Dash.class).getAll();

        // Seeds three defaults only when the box is empty. Their order values are 2, 1 and 3, so
        // the monthly pie chart gets the lowest order.
        if (dashes.size() < 1) {

            Dash dash = new Dash();
            dash.aggregation = AggregationType.SUM.name();
            dash.description = getString(R.string.f_dash_chart_name_1);
            dash.diagramType = ChartType.COLUMN.name();
            dash.grouping = ChartGrouping.DAY.name();
            dash.lastPeriod = Period.LAST_30_DAYS.name();

            // Only this first default sets axis labels; the two pie charts leave them unset.
            dash.axisX = "дни";
            dash.axisY = "выручка в " + AppSettings.getInstance().getCurrencyCode();

            dash.order = 2;
            App.getBoxStore().boxFor(Dash.class).put(dash);

            dash = new Dash();
            dash.aggregation = AggregationType.SUM.name();
            dash.description = getString(R.string.f_dash_chart_name_2);
            dash.diagramType = ChartType.PIE.name();
            dash.grouping = ChartGrouping.MONTH.name();
            dash.lastPeriod = Period.LAST_7_DAYS.name();
            dash.order = 1;
            App.getBoxStore().boxFor(Dash.class).put(dash);

            dash = new Dash();
            dash.aggregation = AggregationType.COUNT.name();
            dash.description = getString(R.string.f_dash_chart_name_3);
            dash.diagramType = ChartType.PIE.name();
            dash.grouping = ChartGrouping.ROUTE.name();
            dash.lastPeriod = Period.LAST_7_DAYS.name();
            dash.order = 3;
            App.getBoxStore().boxFor(Dash.class).put(dash);

            // Reloaded from the store so the list holds the stored records rather than the local
            // objects.
            dashes = App.getBoxStore().boxFor(Dash.class).getAll();
        }

        adapter = new DashAdapter(getContext(), this);
        dashList.setAdapter(adapter);
        adapter.setDashes(dashes);
    }

    /**
     * Deletion runs only when the user confirms; passing null for the cancel action means
     * cancelling does nothing further.
     */
    @Override
    public void onDashDeleted(final long dashId) {

        if (getContext() == null) { return; }

        AppUtils.showConfirmCancelDialog(getActivity(),
                getString(R.string.f_dash_delete_dash_title),
                getString(R.string.f_dash_delete_dash_msg),
                getString(R.string.btn_delete), R.drawable.ic_warning_yellow_48dp,
                () -> deleteDash(dashId),
                null);
    }

    /**
     * An id of 0 means create; the add button passes 0. Any other id loads the stored dash for
     * editing.
     */
    @Override
    public void onDashToggled(final long dashId) {

        final Dash dash;

        if (dashId == 0) {
            // create:
            dash = new Dash();
        } else {
            // update:
            dash = App.getBoxStore().boxFor(Dash.class).get(dashId);
        }

        DashEditDialog
                .newInstance(dash)
                .show(getChildFragmentManager(), DashEditDialog.class.getSimpleName());
    }

    /**
     * Opens the stored dash in a zoom dialog, passing false as its second argument.
     */
    @Override
    public void onDashOpened(final long dashId) {

        final Dash dash = App.getBoxStore().boxFor(Dash.class).get(dashId);

        DashZoomDialog
                .newInstance(dash, false)
                .show(getChildFragmentManager(), "zoom");
    }

    /**
     * Writes the store even when the fragment is detached. addDash is called for both new and
     * edited dashes.
     */
    @Override
    public void onDashSaved(final Dash dash) {

        App.getBoxStore().boxFor(Dash.class).put(dash);

        if (getContext() == null || adapter == null) {
            return;
        }

        adapter.addDash(dash);
    }

    /**
     * Takes the activity as host if it implements MainView, otherwise the parent fragment. If
     * neither does, it throws, so the fragment can't attach.
     */
    @Override
    public void onAttach(Context context) {

        AppUtils.logDebug("ON ATTACH " + this.getClass().getSimpleName());

        super.onAttach(context);

        Object object = context;

        if (!(context instanceof MainView)) {
            if (!(getParentFragment() instanceof MainView)) {
                throw new RuntimeException(this.getClass().getSimpleName() +
                        " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
            }
            object = getParentFragment();
        }

        host = (MainView) object;
    }

    /**
     * Restores the flag from the saved bundle, so a recreated fragment sees the earlier
     * generation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        AppUtils.logDebug("ON CREATE " + this.getClass().getSimpleName());

        super.onCreate(savedInstanceState);

        dataGenerated = false;

        if (savedInstanceState != null) {
            dataGenerated = savedInstanceState.getBoolean(KEY_DATA_GENERATED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        AppUtils.logDebug("ON CREATE VIEW " + this.getClass().getSimpleName());

        // inflate layout:
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // toolbar:
        ViewGroup toolbarGroup = view.findViewById(R.id.header_inner);
        // The menu lambda reads host at click time, relying on onAttach having set it.
        toolbar = new NavigationHeader(toolbarGroup, getString(R.string.action_drawer_reports), () -> host.onMenuClicked());

        dashList = view.findViewById(R.id.f_dash_list);

        //add chart button:
        final CommonButtonLight newDash = view.findViewById(R.id.f_dash_btn_add);

        if (newDash != null) {
            // Passes id 0, which onDashToggled treats as "create a new dash".
            newDash.setOnClickListener(v -> onDashToggled(0));
        }

        // generate data in thread:
        new Thread(this::generateData).start();

        // Returns before generation finishes. The list stays empty until the posted showDashes
        // runs.
        return view;
    }

    @Override
    public void onDestroy() {

        AppUtils.logDebug("ON DESTROY " + this.getClass().getSimpleName());

        super.onDestroy();
    }

    /**
     * Clearing host here is why clearHostState checks it for null.
     */
    @Override
    public void onDetach() {

        AppUtils.logDebug("ON DETACH " + this.getClass().getSimpleName());

        super.onDetach();
        host = null;
    }

    @Override
    public void onPause() {

        AppUtils.logDebug("ON PAUSE " + this.getClass().getSimpleName());

        super.onPause();
    }

    /**
     * Persists the generation flag so onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_DATA_GENERATED, dataGenerated);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_DATA_GENERATED = "key_dataGenerated";

}
