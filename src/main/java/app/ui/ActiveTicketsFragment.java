/*
 * Lists the user's active train tickets and runs per-ticket actions through TransportApiClient:
 * returning a ticket, showing its QR code, opening or sharing its PDF, and paying for a ticket
 * locked earlier on the device. The list loads after a 200 ms delayed setupRefresh, on
 * pull-to-refresh, and after a purchase or return. Return and PDF actions share pendingCall and
 * pressedButton, so starting one cancels the previous call and re-enables its button. Payment runs
 * checkEnr3ds, then PaymentWebDialog, then onPaymentConfirmed, then confirmTickets, with
 * orderNumber carried between the steps. Every async handler returns early once the fragment has
 * no context.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.train.adapter.TicketListAdapter;
import app.transit.ui.MainView;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Check3dsRequestENR;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dtotrain.Check3dsResponse;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.TicketReturnResponse;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmRequest;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmResponse;
import com.garratro.billet.commonlib.data.dtotrain.TrainTicket;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import retrofit2.Call;

import enr.transit.maf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActiveTicketsFragment extends Fragment implements TicketListAdapter.TicketActionListener, PaymentWebDialog.PaymentListener, QrDialog.QrListener {

    /**
     * Set in onAttach and cleared in onDetach. Several methods declare a local lambda also named
     * callback, which is why the host is reached through this.callback there.
     */
    private MainView callback;
    private SwipeRefreshLayout swipeRefresh;
    private ListView ticketList;
    /**
     * Holds the in-flight return or PDF download, cancelled when another such action starts.
     * Checkout, confirm and list-load calls are not stored here.
     */
    private Call pendingCall;
    /**
     * The action button whose request is running, kept disabled until the request ends, fails with
     * a non-cancel error, is declined, or is replaced by a newer action.
     */
    private ImageButtonAccent pressedButton;
    /**
     * Taken from the 3DS check response and sent back in confirmTickets after the payment dialog
     * reports success. It stays null until a 3DS check succeeds.
     */
    private String orderNumber;

    public ActiveTicketsFragment() {
        // Required empty public constructor
    }

    public static ActiveTicketsFragment newInstance() {
        ActiveTicketsFragment fragment = new ActiveTicketsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            callback = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            callback = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_active_tickets, container, false);

        new NavigationHeader((ViewGroup) root.findViewById(R.id.header_inner), getString(R.string.drawer_menu_active_tickets), () -> callback.onMenuClicked());

        swipeRefresh = root.findViewById(R.id.f_history_swipe);
        ticketList = swipeRefresh.findViewById(R.id.f_history_list);
        ticketList.setDivider(null);
        if (!SecurePrefs.isDarkTheme(ticketList.getContext())) {
            ticketList.setBackgroundResource(R.drawable.bg_list_history);
        }
        ticketList.setEmptyView(root.findViewById(R.id.f_history_empty_text));
        // Starting with an empty adapter lets the empty-text view show until the first load
        // completes.
        ticketList.setAdapter(new TicketListAdapter(getContext(), this, new ArrayList<>()));
        // Loading is deferred by 200 ms. setupRefresh re-checks context and ticketList because the
        // fragment may have lost its view by then.
        root.postDelayed(this::setupRefresh, 200);

        return root;
    }

    /**
     * Writes the bytes to files/pdf/ticket<id>.pdf, overwriting any earlier copy, then opens it
     * through a chooser using a FileProvider URI. For id "42" this writes ticket42.pdf, while
     * shareTicketPdf writes ticket_42.pdf, so the two never overwrite each other. A missing
     * context or an uncreatable directory returns silently, and a write failure is logged.
     */
    public void openTicketPdf(byte[] pdf, String id) {
        if (getContext() == null) {
            return;
        }

        final String fileName = "ticket" + id + ".pdf";
        final File pdfDir = new File(getContext().getFilesDir(), "pdf");
        if (!pdfDir.exists()) {
            if (!pdfDir.mkdirs()) {
                return;
            }
        }
        File pdf_file = new File(pdfDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(pdf_file)) {
            fos.write(pdf);
        } catch (IOException ex) {
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            return;
        }
        // getUriForFile throws IllegalArgumentException unless the provider with this authority is
        // configured to cover the pdf directory.
        Uri uri = FileProvider.getUriForFile(getContext(), "enr.transit.maf.provider", pdf_file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/pdf");
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.ticket_open_chooser_title)));
    }

    /**
     * Static, so it works with any Context. It sends the PDF as an EXTRA_STREAM attachment, with
     * ticket_share_title as both subject and text.
     */
    public static void shareTicketPdf(Context context, byte[] pdf, String id) {
        final String fileName = "ticket_" + id + ".pdf";
        final File pdfDir = new File(context.getFilesDir(), "pdf");
        if (!pdfDir.exists()) {
            if (!pdfDir.mkdirs()) {
                return;
            }
        }
        File pdf_file = new File(pdfDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(pdf_file)) {
            fos.write(pdf);
        } catch (IOException ex) {
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, "enr.transit.maf.provider", pdf_file);
        String appName = context.getString(R.string.ticket_share_title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // NEW_TASK lets startActivity succeed when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.ticket_share_chooser_title)));
    }

    @Override
    public void onInfoRequested(View view, TrainTicket ticket) {
        TransportApiClient.ResultCallback<TicketReturnResponse> callback = (response, error) -> handleReturnResponse(ticket, response, error);
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        pressedButton = (ImageButtonAccent) view;
        pressedButton.setEnabled(false);
        pendingCall = TransportApiClient.getInstance().returnTicket(ticket, false, callback);
    }

    @Override
    public void onEditRequested(TrainTicket ticket) {
        // The QR dialog needs both params and a non-empty qr string. Otherwise the host shows the
        // no-QR page.
        if (ticket.params == null || TextUtils.isEmpty(ticket.params.qr)) {
            this.callback.showPage(R.string.err_ticket_no_qr);
        } else {
            QrDialog.newInstance(getString(R.string.ticket_qr_code_title), ticket.params.qr, null).show(getChildFragmentManager(), QrDialog.class.getSimpleName());
        }
    }

    @Override
    public void onShareRequested(View view, TrainTicket ticket) {
        TransportApiClient.ResultCallback<byte[]> callback = (response, error) -> handleTicketPdf(ticket, (byte[]) response, error);
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        pressedButton = (ImageButtonAccent) view;
        pressedButton.setEnabled(false);
        pendingCall = TransportApiClient.getInstance().downloadTicketPdf(ticket.id, callback);
    }

    @Override
    public void onPrintRequested(View view, TrainTicket ticket) {
        TransportApiClient.ResultCallback<byte[]> callback = (response, error) -> handleSharePdf(ticket, response, error);
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        pressedButton = (ImageButtonAccent) view;
        pressedButton.setEnabled(false);
        pendingCall = TransportApiClient.getInstance().downloadTicketPdf(ticket.id, callback);
    }

    @Override
    public void onPrimaryAction(TrainTicket ticket) {
        NullSafePair<TrainTrip, ArrayList<LockedTicket>> lockedTrip = TrainTrip.loadLockedTrip(requireContext());
        List<LockedTicket> needPay = new ArrayList<>();
        List<LockedTicket> restLock = new ArrayList<>();
        if (lockedTrip != null) {
            for (LockedTicket lock : lockedTrip.second) {
                if (lock.id.equals(ticket.id)) {
                    needPay.add(lock);
                } else {
                    restLock.add(lock);
                }
            }
        }
        if (restLock.size() > 0) {
            // A non-empty restLock is only possible when lockedTrip was non-null, so first can be
            // read here.
            TrainTrip.saveLockedTrip(requireContext(), lockedTrip.first, restLock);
        } else {
            TrainTrip.clearLockedTickets(requireContext());
        }
        if (needPay.size() > 0) {
            startCheckout(needPay);
        } else {
            this.callback.showPage(R.string.err_saved_lock_expired);
        }
        // Reloads right away, without waiting for checkout. The changed saved locks then reach
        // isValidTicket through loadTickets.
        loadTickets(false);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        this.callback.setLoading(loading);
    }

    private void startCheckout(List<LockedTicket> needPay) {
        // The host's search query is set to the checkout banner text. handle3dsResponse resets it
        // on failure, onDismissed resets it on cancel, and handlePurchaseResponse resets it on
        // every outcome. This call is not kept in pendingCall, so other actions cannot cancel it.
        TransportApiClient.ResultCallback<Check3dsResponse> callback = (response, error) -> handle3dsResponse(response, error);
        this.callback.setSearchQuery(getString(R.string.f_market_banner_checkout));
        Check3dsRequestENR request = new Check3dsRequestENR(needPay);
        TransportApiClient.getInstance().checkEnr3ds(request, callback);
    }

    @Override
    public void onPaymentConfirmed() {
        TransportApiClient.ResultCallback<TicketsConfirmResponse> callback = (response, error) -> handlePurchaseResponse(response, error);
        TransportApiClient.getInstance().confirmTickets(new TicketsConfirmRequest(orderNumber), callback);
    }

    @Override
    public void onError(String message) {
        // Also checks callback, because the dialog can report an error after onDetach has cleared
        // it.
        if (getContext() != null && callback != null) {
            this.callback.showTitle(message);
        }
    }

    @Override
    public void onDismissed(boolean cancel) {
        // Only a cancelled dismissal resets the query and switches tabs with the cancel warning.
        // Otherwise the flow waits for handlePurchaseResponse.
        if (cancel) {
            callback.setSearchQuery(null);
            callback.selectTab(R.string.warning_purchase_canceled);
        }
    }

    private void handle3dsResponse(Check3dsResponse response, RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (error == null && response != null) {
            orderNumber = response.ordernumber;
            // LanguageId becomes "1" when app_lang is "ar" and "2" for any other language. It is
            // put into paymentParams before getParamsUrlEncoded builds the request body.
            response.paymentParams.put("LanguageId", getString(R.string.app_lang).equals("ar") ? "1" : "2");
            PaymentWebDialog.newInstance(response.url, response.getParamsUrlEncoded(), getString(R.string.d_webview_enr2_title), AppUtils.getSuccessPath()).show(getChildFragmentManager(), PaymentWebDialog.class.getSimpleName());
        } else {
            if (error != null) {
                this.callback.showError(error.getUserMessage(getContext()));
            } else {
                this.callback.showPage(R.string.err_server_neutral);
            }
            this.callback.setSearchQuery(null);
        }
    }

    /**
     * lockedTrip was read when the request started, not when it returns.
     */
    private void handleTicketsLoaded(NullSafePair<TrainTrip, ArrayList<LockedTicket>> lockedTrip, Paged<TrainTicket> tickets, RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (error != null) {
            callback.showError(error.getUserMessage(getContext()));
        } else {
            // A null page or null content is reported as a server error instead of being shown as
            // an empty list.
            if (tickets == null || tickets.content == null) {
                this.callback.showPage(R.string.err_server_neutral);
            } else {
                List<Integer> availableStatuses = AppSettings.getInstance().getActualTicketStatuses();
                List<TrainTicket> list = new ArrayList<>();
                for (TrainTicket ticket : tickets.content) {
                    // A ticket is listed only if it passes both the locked-trip check and the
                    // status check. Of 5 tickets, if 2 fail either check, the list and the
                    // TICKETS_ACTIVE count both become 3.
                    if (ticket.isValidTicket(lockedTrip) && ticket.isActiveTicket(availableStatuses)) {
                        list.add(ticket);
                    }
                }
                ticketList.setAdapter(new TicketListAdapter(getContext(), this, list));
                this.callback.setItemCount(ItemType.TICKETS_ACTIVE, list.size());
            }
        }
    }

    private void handleTicketPdf(TrainTicket ticket, byte[] pdf, RequestException error) {
        if (getContext() == null) {
            return;
        }
        // A cancelled call is ignored entirely. The action that cancelled it has already
        // re-enabled the old button and replaced pendingCall, so touching them would disturb the
        // newer request.
        if (error != null && error.isCanceled()) {
            return;
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        if (pendingCall != null) {
            pendingCall = null;
        }
        if (pdf != null && error == null) {
            openTicketPdf(pdf, ticket.id);
        } else {
            this.callback.showPage(R.string.err_network);
        }
    }

    private void handleSharePdf(TrainTicket ticket, byte[] pdf, RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (error != null && error.isCanceled()) {
            return;
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        if (pendingCall != null) {
            pendingCall = null;
        }
        if (pdf != null && error == null) {
            shareTicketPdf(getContext(), pdf, ticket.id);
        } else {
            this.callback.showPage(R.string.err_server_neutral);
        }
    }

    /**
     * On success the button stays disabled and pendingCall is kept while the confirm dialog is
     * open. The decline runnable or handleReturnResult releases them later. A cancelled error
     * changes nothing and shows no message.
     */
    private void handleReturnResponse(TrainTicket ticket, TicketReturnResponse response, RequestException err) {
        if (getContext() == null) {
            return;
        }
        boolean restore = false;
        if (err != null) {
            restore = !err.isCanceled();
            if (!err.isCanceled()) {
                callback.showError(err.getUserMessage(getContext()));
            }
        } else {
            if (response != null) {
                try {
                    // A null refundValue becomes "" and throws NumberFormatException, which falls
                    // back to the generic return message. For "12.5" the amount 12.5 is shown
                    // instead.
                    confirmReturn(ticket, Double.parseDouble(response.refundValue != null ? response.refundValue : ""));
                } catch (NumberFormatException nfe) {
                    confirmReturn(ticket, null);
                }
            } else {
                restore = true;
                this.callback.showPage(R.string.err_server_neutral);
            }
        }
        if (restore) {
            if (pressedButton != null) {
                pressedButton.setEnabled(true);
            }
            if (pendingCall != null) {
                pendingCall = null;
            }
        }
    }

    /**
     * Second stage of a return. On success it reloads the list and shows the ticket-returned
     * title.
     */
    private void handleReturnResult(TicketReturnResponse response, RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (error != null && error.isCanceled()) {
            return;
        }
        if (pressedButton != null) {
            pressedButton.setEnabled(true);
        }
        if (pendingCall != null) {
            pendingCall = null;
        }
        if (error != null) {
            this.callback.showError(error.getUserMessage(getContext()));
        } else {
            loadTickets(false);
            callback.setTitleRes(R.string.f_history_msg_ticket_returned);
        }
    }

    private void retryReturn(TrainTicket ticket, TransportApiClient.ResultCallback<TicketReturnResponse> callback) {
        // Repeats the return with true after the user confirms. The call is stored in pendingCall
        // so a newer action can still cancel it.
        pendingCall = TransportApiClient.getInstance().returnTicket(ticket, true, callback);
    }

    private void handlePurchaseResponse(TicketsConfirmResponse response, RequestException error) {
        if (getContext() == null) {
            return;
        }
        // Cleared before branching, so every outcome of the confirm step resets the query.
        this.callback.setSearchQuery(null);
        if (error != null) {
            this.callback.showError(error.getUserMessage(getContext()));
        } else {
            if (response == null) {
                this.callback.showPage(R.string.err_network);
            } else {
                loadTickets(false);
                this.callback.setTitleRes(R.string.msg_ticket_purchased);
            }
        }
    }

    /**
     * A null value gives only the generic message. Otherwise currency.toMajor(value) is formatted
     * with the AppSettings currency and placed on a line before it.
     */
    private void confirmReturn(TrainTicket ticket, Double value) {
        TransportApiClient.ResultCallback<TicketReturnResponse> callback = (response, error) -> handleReturnResult(response, error);
        Runnable retry = () -> retryReturn(ticket, callback);
        // Declining re-enables the button and drops pendingCall without cancelling anything,
        // because the first-stage call has already finished.
        Runnable decline = () -> {
            if (pressedButton != null) {
                pressedButton.setEnabled(true);
            }
            pendingCall = null;
        };
        String msg;
        if (value == null) {
            msg = getString(R.string.f_tickets_return_msg);
        } else {
            CurrencyUnit currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            msg = getString(R.string.f_tickets_return_value_msg, LocaleFormats.formatAmount(currency, currency.toMajor(value))) + "\n" + getString(R.string.f_tickets_return_msg);
        }
        AppUtils.showConfirmCancelDialog(getContext(), getString(R.string.f_tickets_return_title), msg, getString(R.string.f_tickets_return_btn), android.R.drawable.ic_dialog_info, retry, decline);
    }

    private void setupRefresh() {
        if (getContext() == null || ticketList == null) {
            return;
        }
        swipeRefresh.setColorSchemeColors(AppSettings.getInstance().getAccentColor(), AppSettings.getInstance().getPrimaryDarkColor());
        // A pull gesture calls reloadTickets, which passes flash as true.
        swipeRefresh.setOnRefreshListener(this::reloadTickets);
        loadTickets(false);
    }

    /**
     * With flash true the spinner is not started, because SwipeRefreshLayout already shows it
     * during the user's pull gesture. The locked trip is read before the request so
     * handleTicketsLoaded filters against it.
     */
    private void loadTickets(boolean flash) {
        NullSafePair<TrainTrip, ArrayList<LockedTicket>> lockedTrip = TrainTrip.loadLockedTrip(requireContext());
        TransportApiClient.ResultCallback<Paged<TrainTicket>> callback = (tickets, error) -> handleTicketsLoaded(lockedTrip, tickets, error);
        if (!flash) {
            swipeRefresh.setRefreshing(true);
        }
        TransportApiClient.getInstance().getTrainTickets(callback);
    }

    private void reloadTickets() {
        loadTickets(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Async handlers check getContext first, so they stop before reaching the nulled callback.
        callback = null;
    }

}
