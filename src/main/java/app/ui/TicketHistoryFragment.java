/*
 * Lists the user's train tickets and runs the per-ticket actions: a two-step return, QR display,
 * opening or sharing the ticket PDF, and finishing the purchase of a locked ticket. Tickets load
 * after a 200 ms delay and again on pull-to-refresh, filtered against the locked trip stored on
 * the device. The return, PDF and share actions share one request slot, pendingRequest, and one
 * disabled button, selectedButton. Starting a new action cancels the previous call and re-enables
 * its button, and the callbacks ignore cancelled calls. Purchase runs startCheckout, then
 * on3dsResult, then PaymentWebDialog, then onPaymentConfirmed, with orderNumber carried between
 * the steps.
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

import app.transit.ui.MainView;

import app.core.CurrencyUnit;
import app.core.SecurePrefs;

import app.train.adapter.TicketListAdapter;

public class TicketHistoryFragment extends Fragment implements TicketListAdapter.TicketActionListener, PaymentWebDialog.PaymentListener, QrDialog.QrListener
{
    private ListView ticketList;
    private SwipeRefreshLayout refreshLayout;

    private MainView host;
    /**
     * Holds the one in-flight ticket action, so a new action can cancel it; it is nulled when that
     * action ends.
     */
    private Call pendingRequest;
    /**
     * The anchor button of the in-flight action, kept disabled until the action ends or is
     * superseded.
     */
    private ImageButtonAccent selectedButton;

    /**
     * Set in on3dsResult and read in onPaymentConfirmed, so the confirm request refers to the
     * order the 3DS check created.
     */
    private String orderNumber;

    public TicketHistoryFragment()
    {
        super();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity context is checked before the parent fragment; without a MainView host,
        // attaching throws.
        Object hostObject = context instanceof MainView ? context : getParentFragment() instanceof MainView ? getParentFragment() : null;
        if( hostObject instanceof MainView ) this.host = (MainView) hostObject;
        else throw new RuntimeException( this.getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation." );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = inflater.inflate(R.layout.fragment_history, container, false);
        new NavigationHeader((ViewGroup) result.findViewById(R.id.header_inner), getString(R.string.drawer_menu_history), () -> host.onMenuClicked() );

        this.refreshLayout = result.findViewById( R.id.f_history_swipe );
        this.ticketList = refreshLayout.findViewById( R.id.f_history_list );
        ticketList.setDivider( null );
        // The list background drawable is applied only in the light theme.
        if (!SecurePrefs.isDarkTheme(ticketList.getContext())) ticketList.setBackgroundResource(R.drawable.bg_list_history);
        ticketList.setEmptyView(result.findViewById( R.id.f_history_empty_text ) );
        // Starts with an empty adapter, so the empty view shows until the first load replaces the
        // adapter.
        ticketList.setAdapter( new TicketListAdapter(getContext(), this, new ArrayList<>()) );

        // Run it with delay.
        result.postDelayed(this::setupRefresh, 200);

        return result;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.host = null;
    }

    @Override
    public void onPaymentConfirmed()
    {
        TransportApiClient.ResultCallback<TicketsConfirmResponse> confirmation = this::onPurchaseResult;
        // Confirms the order whose number on3dsResult stored before the payment dialog opened.
        TransportApiClient.getInstance().confirmTickets(new TicketsConfirmRequest(orderNumber), confirmation);
    }

    private void onPurchaseResult(TicketsConfirmResponse result, RequestException error)
    {
        // Network callbacks can arrive after the fragment is detached, so they stop here once
        // there is no context.
        if( this.getContext() == null )return;

        // Clears the checkout banner text that startCheckout put into the search query, whatever
        // the outcome.
        host.setSearchQuery(null);
        if( error != null ) host.showError(error.getUserMessage(this.getContext()) );
        else if( result == null ) host.showPage(R.string.err_network );
        else {
            // false shows the refresh spinner while the list reloads with the newly bought ticket.
            this.loadTickets(false );
            this.host.setTitleRes(R.string.msg_ticket_purchased );
        }
    }

    @Override
    public void onDismissed(boolean isCanceled)
    {
        // Only a cancelled payment is reported; other dismissals leave the host as it is.
        if( isCanceled ) {
            this.host.setSearchQuery(null);
            this.host.selectTab(R.string.warning_purchase_canceled );
        }
    }

    @Override
    public void onError(String message)
    {
        if( this.getContext() == null || this.host == null )return;
        this.host.showTitle(message );
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {
        this.host.setLoading(isLoading );
    }

    @Override
    public void onInfoRequested(View anchor, TrainTicket ticket)
    {
        // This is the first of two return requests, sent with false; its refundValue feeds the
        // confirm dialog, and the request with true is sent only from that dialog's confirm
        // action.
        TransportApiClient.ResultCallback<TicketReturnResponse> callback = (result, error) -> onTicketReturnResult(ticket, result, error );

        // Order matters: cancel the old call, release its button, and only then take the new
        // anchor, so at most one button is disabled at a time.
        if( this.pendingRequest != null ) this.pendingRequest.cancel();
        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        this.selectedButton = (ImageButtonAccent) anchor;
        this.selectedButton.setEnabled(false );
        this.pendingRequest = TransportApiClient.getInstance().returnTicket(ticket, false, callback );
    }

    private void onTicketReturnResult(TrainTicket ticket, TicketReturnResponse result, RequestException error )
    {
        if( this.getContext() == null )return;
        // A superseded call ends here without touching selectedButton or pendingRequest, because
        // those now belong to the newer request.
        if( error != null && error.isCanceled() ) return;

        // On failure the button and slot are released below; on success they stay held until the
        // confirm dialog's cancel or onReturnResult releases them.
        boolean isAborted = false;
        if( error != null ) {
            isAborted = true;
            if( !error.isCanceled() ) host.showError(error.getUserMessage(this.getContext()) );
        }
        else if( result == null ) {
            host.showPage(R.string.err_server_neutral );
            isAborted = true;
        }
        else {
            try{
                // A null refundValue becomes "", and parsing "" throws, so the dialog falls back
                // to the message without an amount; "12.5" gives a refund of 12.5.
                final String refund = (result.refundValue != null ? result.refundValue : "");
                confirmReturn(ticket, Double.parseDouble(refund) );
            }
            catch( NumberFormatException ex ) {
                confirmReturn(ticket, null );
            }
        }

        if( isAborted ) {
            if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
            this.pendingRequest = null;
        }
    }

    @Override
    public void onEditRequested(TrainTicket ticket)
    {
        // The QR dialog opens only when the ticket has params with a non-empty qr string.
        boolean isQrValid = ticket.params != null && !TextUtils.isEmpty(ticket.params.qr );
        if( isQrValid ) {
            final String title = getString(R.string.ticket_qr_code_title );
            QrDialog.newInstance(title, ticket.params.qr, null ).show(getChildFragmentManager(), QrDialog.class.getSimpleName() );
        }
        else host.showPage(R.string.err_ticket_no_qr );
    }

    @Override
    public void onPrintRequested(View anchor, TrainTicket ticket)
    {
        TransportApiClient.ResultCallback<byte[]> callback = (result, error) -> onTicketPdfResult(ticket, result, error );

        if( this.pendingRequest != null ) this.pendingRequest.cancel();
        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        this.selectedButton = (ImageButtonAccent) anchor;
        this.selectedButton.setEnabled(false );
        // Both print and share download the same PDF bytes; they differ only in the callback that
        // handles them.
        this.pendingRequest = TransportApiClient.getInstance().downloadTicketPdf(ticket.id, callback );
    }

    @Override
    public void onShareRequested(View anchor, TrainTicket ticket)
    {
        TransportApiClient.ResultCallback<byte[]> callback = (result, error) -> onTicketShareResult(ticket, result, error );

        if( this.pendingRequest != null ) this.pendingRequest.cancel();
        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        this.selectedButton = (ImageButtonAccent) anchor;
        this.selectedButton.setEnabled(false );
        this.pendingRequest = TransportApiClient.getInstance().downloadTicketPdf(ticket.id, callback );
    }

    /**
     * Writes the bytes to files/pdf/ticket<id>.pdf, overwriting any earlier copy, then offers
     * viewers a FileProvider URI. For id "77" the file is "ticket77.pdf".
     */
    public void openTicketPdf(byte[] result, String ticketID)
    {
        if( this.getContext() == null )return;

        final String fName = "ticket" + ticketID + ".pdf";
        File folder = new File(this.getContext().getFilesDir(), "pdf" );
        if( !folder.exists() ) {
            // If the folder cannot be created, the method returns without showing anything.
            if( !folder.mkdirs() ) return;
        }
        File pdf = new File(folder, fName );

        // try-with-resources closes the stream even if write throws; on an IOException the error
        // is logged and nothing opens.
        try(FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(result);
        }
        catch( java.io.IOException ex ) {

            AuditEvent.logException(ex);
            AppUtils.logError(ex );
            return;

        }
        Uri uri = FileProvider.getUriForFile(
                this.getContext(), "enr.transit.maf.provider", pdf );
        Intent intent = new Intent(Intent.ACTION_VIEW );
        // The grant flags let the app chosen in the chooser read the private file through the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        // Needed because startActivity is called on a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/pdf" );

        this.getContext().startActivity(
                Intent.createChooser(intent, this.getContext().getString(R.string.ticket_open_chooser_title) ) );
    }

    /**
     * Static and takes a Context, so it is usable without a fragment instance. It writes
     * files/pdf/ticket_<id>.pdf, so id "77" gives "ticket_77.pdf", and sends it as EXTRA_STREAM
     * through a share chooser.
     */
    public static void shareTicketPdf(Context context, byte[] result, String ticketID )
    {
        final String fName = "ticket_" + ticketID + ".pdf";
        File folder = new File(context.getFilesDir(), "pdf" );
        // As in openTicketPdf, a failed mkdirs ends the share without a message.
        if( !folder.exists() ) {
            if( !folder.mkdirs() ) return;
        }
        File pdf = new File(folder, fName );

        try(FileOutputStream out = new FileOutputStream(pdf) ) {
            out.write(result );
        }
        catch( IOException ex ) {

            AuditEvent.logException(ex);
            AppUtils.logError(ex );
            return;

        }
        Uri fileUri = FileProvider.getUriForFile(
                context, "enr.transit.maf.provider", pdf );
        final String title = context.getString(R.string.ticket_share_title );
        Intent intent = new Intent(Intent.ACTION_SEND );
        intent.setType("vnd.android.cursor.dir/email" );
        intent.putExtra(Intent.EXTRA_SUBJECT, title );
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri );
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(
                intent, context.getString(R.string.ticket_share_chooser_title ) ) );
    }

    @Override
    public void onPrimaryAction(TrainTicket ticket)
    {
        // Splits the stored locked tickets: a ticket with this id goes to confirm and every other
        // one to active. For locked ids [A, B] and ticket A, confirm is [A] and the stored trip
        // keeps only B.
        NullSafePair<TrainTrip, ArrayList<LockedTicket>> locked =
                TrainTrip.loadLockedTrip(requireContext() );
        List<LockedTicket> confirm = new ArrayList<>();
        List<LockedTicket> active = new ArrayList<>();
        // With no stored trip, both lists stay empty, so the stored tickets are cleared and the
        // expired-lock page is shown.
        if( locked != null ) {
            for( LockedTicket it : locked.second ) {
                if( it.id.equals(ticket.id) ) confirm.add(it );
                else active.add(it );
            }
        }

        // purge tickets which is not requested
        if( active.size() > 0 ) TrainTrip.saveLockedTrip(requireContext(), locked.first, active );
        else TrainTrip.clearLockedTickets(requireContext());

        // now start checkout process if ticket need confirmation
        if( confirm.size() > 0 ) this.startCheckout(confirm );
        else this.host.showPage(R.string.err_saved_lock_expired );
        // The list reloads in every case, so it reflects the trimmed lock state.
        this.loadTickets(false );
    }

    private void startCheckout(List<LockedTicket> tickets)
    {
        TransportApiClient.ResultCallback<Check3dsResponse> callback = (result, error) -> on3dsResult(result, error );
        // Shows the checkout banner through the search query; on3dsResult and onPurchaseResult
        // clear it again.
        host.setSearchQuery(getString(R.string.f_market_banner_checkout ) );
        Check3dsRequestENR request = new Check3dsRequestENR(tickets );
        TransportApiClient.getInstance().checkEnr3ds(request, callback );
    }

    private void on3dsResult(Check3dsResponse result, RequestException error)
    {
        if( this.getContext() == null ) return;

        // Any failure clears the banner and stops the purchase before orderNumber or the payment
        // dialog are touched.
        if( error !=null || result == null ) {
            if( error != null ) host.showError(error.getUserMessage(this.getContext()) );
            else host.showPage(R.string.err_server_neutral );
            host.setSearchQuery(null);
            return;
        }
        this.orderNumber = result.ordernumber;
        final String success = AppUtils.getSuccessPath();
        // Arabic gives "1" and any other app language gives "2"; it must go into paymentParams
        // before getParamsUrlEncoded builds the form data.
        final String lang = getString(R.string.app_lang).equals("ar") ? "1" : "2";
        result.paymentParams.put("LanguageId", lang );
        // Shown in the child fragment manager; this fragment implements PaymentListener.
        PaymentWebDialog
                .newInstance(result.url, result.getParamsUrlEncoded(),
                        getString(R.string.d_webview_enr2_title ), success )
                .show(getChildFragmentManager(), PaymentWebDialog.class.getSimpleName() );
    }

    /**
     * locked is the snapshot read when the request started, so the filter matches the lock state
     * at request time.
     */
    private void onTicketsLoaded(NullSafePair<TrainTrip, ArrayList<LockedTicket>> locked, Paged page, RequestException error)
    {
        if( this.getContext() == null )return;
        // The spinner stops on every outcome, including errors.
        if( this.refreshLayout != null ) this.refreshLayout.setRefreshing(false );
        if( error != null ) this.host.showError(error.getUserMessage(this.getContext()) );
        else if( page == null || page.content == null ) this.host.showPage(R.string.err_server_neutral );
        else {
            // filter tickets
            int ticketCount = 0;
            int confirmCount =0;
            List<TrainTicket> tickets = new ArrayList<>();
            List<Integer> ticketStatuses = AppSettings.getInstance().getActualTicketStatuses();
            // Cast needed because the page is taken as raw Paged.
            for( Object item : page.content ) {
                TrainTicket ticket = (TrainTicket) item;
                // Only tickets that pass isValidTicket are shown and counted; the others are
                // skipped without ending the loop.
                if( ticket.isValidTicket(locked) ) {
                    ++ticketCount;
                    tickets.add(ticket);
                    // Active tickets are counted among the shown ones only, and that count goes to
                    // the TICKETS_ACTIVE badge.
                    if( ticket.isActiveTicket(ticketStatuses) ) ++confirmCount;
                }
                // only the first 50 valid tickets
                if( ticketCount > 49) break;
            }
            // A new adapter replaces the old one on each load instead of updating it.
            this.ticketList.setAdapter( new TicketListAdapter(this.getContext(), this, tickets ) );
            this.host.setItemCount(ItemType.TICKETS_ACTIVE, confirmCount );
        }
    }

    private void onTicketPdfResult(TrainTicket ticket, byte[] result, RequestException error)
    {
        if( this.getContext() == null ) return;
        if( error != null && error.isCanceled() ) return;

        // The button and slot are released only for calls that were not superseded; the cancelled
        // case returned above.
        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        if( this.pendingRequest != null ) this.pendingRequest = null;

        // Any failure, including a null body, shows the network error page.
        if( result != null && error == null ) openTicketPdf(result, ticket.id );
        else host.showPage(R.string.err_network );
    }

    private void onTicketShareResult(TrainTicket ticket, byte[] result, RequestException error)
    {
        if( this.getContext() == null ) return;
        if( error != null && error.isCanceled() ) return;

        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        if( this.pendingRequest != null ) this.pendingRequest = null;

        // Any failure here shows the neutral server error page instead of the network one used for
        // opening.
        if( result != null && error == null ) shareTicketPdf(getContext(), result, ticket.id );
        else host.showPage(R.string.err_server_neutral );
    }

    private void confirmReturn(TrainTicket ticket, Double refund)
    {
        // Nothing is sent until the user answers; either answer releases the held button and slot,
        // directly on cancel or through onReturnResult on confirm.
        TransportApiClient.ResultCallback<TicketReturnResponse> callback = (result, error) -> onReturnResult(result, error );
        // The return is sent only from the confirm button. Cancel releases the button and request slot.
        Runnable onConfirm = () -> startTicketReturn(ticket, callback );
        Runnable onCancel = () -> {
            if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
            this.pendingRequest = null;
        };
        String info;
        // With no refund amount only the generic return message is shown; otherwise the formatted
        // amount line comes first.
        if( refund == null ) info = getString(R.string.f_tickets_return_msg );
        else {
            CurrencyUnit settCurr = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode() );
            // The refund is turned into major units of the currency from AppSettings before
            // formatting.
            double value = settCurr.toMajor(refund );
            info = getString(R.string.f_tickets_return_value_msg, LocaleFormats.formatAmount(settCurr, value) );
            info += "\n" + getString(R.string.f_tickets_return_msg);
        }
        AppUtils.showConfirmCancelDialog(this.getContext(),
                getString(R.string.f_tickets_return_title),
                info, getString(R.string.f_tickets_return_btn),
                android.R.drawable.ic_dialog_info, onConfirm, onCancel );
    }

    private void startTicketReturn(TrainTicket ticket, TransportApiClient.ResultCallback<TicketReturnResponse> callback)
    {
        // The new call goes into the slot so a later action can cancel it; selectedButton stays
        // disabled from onInfoRequested.
        pendingRequest = TransportApiClient.getInstance().returnTicket(ticket, true, callback );
    }

    private void onReturnResult(TicketReturnResponse result, RequestException error)
    {
        if( this.getContext() == null )return;
        if( error != null && error.isCanceled() ) return;

        if( this.selectedButton != null ) this.selectedButton.setEnabled(true );
        if( this.pendingRequest != null ) this.pendingRequest = null;

        // After a successful return the list reloads and the host shows the returned-ticket title.
        if( error != null ) host.showError(error.getUserMessage(this.getContext()) );
        else {
            this.loadTickets(false );
            this.host.setTitleRes(R.string.f_history_msg_ticket_returned );
        }
    }

    /**
     * sync is true only for pull-to-refresh, where SwipeRefreshLayout already shows its spinner.
     * The locked trip is read before the request and passed to onTicketsLoaded.
     */
    private void loadTickets(boolean sync)
    {
        final NullSafePair<TrainTrip, ArrayList<LockedTicket>> locked = TrainTrip.loadLockedTrip(requireContext() );
        TransportApiClient.ResultCallback<Paged<TrainTicket>> callback = (result, error) -> onTicketsLoaded(locked, result, error );
        if( !sync ) this.refreshLayout.setRefreshing(true );
        TransportApiClient.getInstance().getTrainTickets( callback );
    }

    private void refreshTickets()
    {
        this.loadTickets(true );
    }

    /**
     * Runs 200 ms after the view is made and does nothing if the fragment has been detached or the
     * view was never bound.
     */
    private void setupRefresh()
    {
        if( this.getContext() == null || this.ticketList == null ) return;

        this.refreshLayout.setColorSchemeColors(
                AppSettings.getInstance().getAccentColor(), AppSettings.getInstance().getPrimaryDarkColor() );
        this.refreshLayout.setOnRefreshListener( this::refreshTickets );
        // The first load is started here, after the refresh listener is set.
        this.loadTickets(false );
    }

    public static TicketHistoryFragment newInstance()
    {
        TicketHistoryFragment fragment = new TicketHistoryFragment();
        fragment.setArguments( new Bundle() );
        return fragment;
    }
}
