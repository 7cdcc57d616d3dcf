/*
 * Shows one stored event as a bottom sheet, looked up by id in the local object box, filling
 * detail rows and hiding each row whose value is absent. When actions are enabled, it builds a
 * popup menu and a set of animated buttons that fetch an HTML receipt, a QR code or a PDF receipt
 * through the transport API client. Each result is cached in a field so later taps skip the
 * network. The PDF is written to app storage and exposed through a FileProvider URI before the
 * open or share intent runs. An optional map marks the event position and receives lifecycle calls
 * forwarded from the fragment, while the host, an activity or parent fragment implementing
 * DialogHost, is told about loading changes, appeal requests and dismissal.
 */
package app.events

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.core.content.FileProvider

import app.ui.binding.EventDetailsBinding
import app.core.CurrencyUnit
import app.core.SecurePrefs
import app.ui.HtmlDialog
import app.ui.QrDialog
import app.util.AppUtils
import app.util.LocaleFormats

import com.garratro.billet.commonlib.App
import com.garratro.billet.commonlib.control.ImageButtonAccent
import com.garratro.billet.commonlib.control.MessageBar
import com.garratro.billet.commonlib.data.dto.Account
import com.garratro.billet.commonlib.data.dto.AuditEvent
import com.garratro.billet.commonlib.data.dto.EventEntry
import com.garratro.billet.commonlib.data.dto.EventEntryRaw
import com.garratro.billet.commonlib.data.dto.NfcTag
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw
import com.garratro.billet.commonlib.model.settings.AppSettings
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import enr.transit.maf.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Event details dialog.
 */
class EventDetailsDialog : BottomSheetDialogFragment(), OnMapReadyCallback, QrDialog.QrListener {

    /**
     * Set in onAttach from the activity or parent fragment and cleared in onDetach, so every use
     * goes through a null-safe call.
     */
    private var host: DialogHost? = null
    /**
     * Read from the arguments in onCreate; zero or less skips the store lookup and shows the "No
     * event" message instead.
     */
    private var eventId: Long = 0
    /**
     * Gates the whole menu and button block in onCreateView; when false, no actions are built at
     * all.
     */
    private var showActions: Boolean = false
    private var routeName: String? = null
    /**
     * Order number of the event, sent to getEventEntry to fetch the QR code; a QR action is
     * offered only when it is non-empty.
     */
    private var transactionId: String? = null
    /**
     * These three fields are caches: once filled, the matching action reuses the value instead of
     * downloading again for the life of this fragment instance.
     */
    private var receiptUri: Uri? = null
    private var qrCode: String? = null
    private var receiptText: String? = null
    /**
     * Guards against opening the popup a second time while it is already showing; the menu's
     * dismiss listener resets it.
     */
    private var menuOpen: Boolean = false
    private var messageBar: MessageBar? = null

    /**
     * Event position; when null, the map is hidden and onMapReady is never requested, so the
     * non-null assertions there hold.
     */
    private var location: LatLng? = null
    /**
     * Current camera zoom, set to 17 when the map loads and cycled by map taps.
     */
    private var zoomLevel = 0
    /**
     * Kept only while the view exists so the lifecycle overrides can forward to it; nulled in
     * onDestroyView.
     */
    private var mapView: MapView? = null

    /**
     * Assigned in onCreateView only when the matching action is allowed; the download paths
     * disable them while a request is running.
     */
    private var qrButton: ImageButtonAccent? = null
    private var openButton: ImageButtonAccent? = null
    private var shareButton: ImageButtonAccent? = null

    /**
     * Shows the HTML receipt, downloading it once and keeping the decoded text in receiptText so
     * the next call opens the dialog directly.
     */
    private fun loadReceipt() {
        val callback = TransportApiClient.ResultCallback<ByteArray> { bytes, error ->
            // ignore results if the dialog was closed.
            if (context == null) return@ResultCallback

            when {
                error != null -> {
                    // A 400 response is reported as "no receipt" rather than as a network failure;
                    // any other error code gets the generic network message.
                    if (error.code == 400)
                        showErrorRes(R.string.f_trips_no_receipt)
                    else
                        showErrorRes(R.string.err_network)
                }
                // A null or zero-length body also counts as no receipt; the bytes are decoded as
                // UTF-8 and stored before the dialog opens, so the next call takes the cached
                // branch.
                bytes != null && bytes.isNotEmpty() -> {
                    receiptText = String(bytes, Charsets.UTF_8)
                    showReceiptDialog()
                }
                else -> {
                    showErrorRes(R.string.f_trips_no_receipt)
                }
            }

        }
        if (receiptText != null)
            showReceiptDialog()
        else
            TransportApiClient.getInstance().downloadReceipt(eventId, callback)
    }

    /**
     * Makes sure receiptUri points to a PDF on disk, then runs next; when the URI is already
     * cached, next runs at once with no download and no button changes.
     */
    private fun ensureReceiptFile(next: Runnable) {
        val callback = TransportApiClient.ResultCallback<ByteArray> { bytes, error ->
            // ignore results if the dialog was closed.
            if (context == null) return@ResultCallback

            // Runs on every response, success or failure, so the buttons disabled before the
            // request come back half a second later.
            AppUtils.postToMainDelayed(
                Runnable {
                    openButton!!.isEnabled = true
                    shareButton!!.isEnabled = true
                },
                500
            )

            when {
                error != null -> {
                    // Canceled requests show nothing; other errors display the client's own user
                    // message.
                    if (!error.isCanceled) {
                        val errorText = error.getUserMessage(requireContext())
                        showError(errorText)
                    }
                }
                bytes == null -> {
                    showErrorRes(R.string.err_server_neutral)
                }
                else -> {
                    // One file per event: event 42 becomes receipt42.pdf in the pdf folder under
                    // internal files, and a later download for the same event overwrites it.
                    val fileName = "receipt" + eventId + ".pdf"
                    val path: File? = try {
                        File(requireContext().filesDir, "pdf")
                    } catch (e: Exception) {
                        null
                    }
                    // The folder is created on first use; next runs only after the file is written
                    // and the URI is built.
                    if (path != null && (path.exists() || path.mkdirs())) {
                        val file = File(path, fileName)
                        try {
                            // use closes the stream even when write throws; an IOException is
                            // logged, reported and ends the callback without setting receiptUri,
                            // so a later tap retries the download.
                            FileOutputStream(file).use { out -> out.write(bytes) }
                        } catch (e: IOException) {
                            AuditEvent.logException(e)
                            AppUtils.logError(e)
                            showErrorRes(R.string.err_server_neutral)
                            return@ResultCallback
                        }
                        // The URI comes from the app's FileProvider authority, so other apps read
                        // the file through content URI grants rather than a file path.
                        receiptUri = FileProvider.getUriForFile(
                            requireContext(),
                            "enr.transit.maf.provider",
                            file
                        )
                        next.run()
                    }
                }
            }

        }
        if (receiptUri != null)
            next.run()
        else {
            // Both buttons stay disabled until the callback's delayed re-enable, which blocks
            // duplicate downloads from repeated taps.
            openButton!!.isEnabled = false
            shareButton!!.isEnabled = false
            // The receipt is requested in the locale stored in secure preferences.
            TransportApiClient.getInstance().downloadReceiptLocalized(
                eventId, SecurePrefs.getStringPref("locale"), callback
            )
        }
    }

    /**
     * Shows the event QR code, fetching the event by transactionId when no code is cached yet.
     */
    private fun loadEventQr() {
        val callback = TransportApiClient.ResultCallback<EventEntryRaw> { raw, error ->
            // ignore results if the dialog was closed.
            if (context == null) return@ResultCallback

            // Re-enabled on every response, since it was disabled just before the request went
            // out.
            qrButton!!.isEnabled = true

            if (error != null) {
                showErrorRes(R.string.err_network)
                return@ResultCallback
            }

            // The code must be present and non-empty in the parameters map; anything else,
            // including a null response, is reported as no QR.
            if (raw != null && raw.parameters != null && !TextUtils.isEmpty(raw.parameters["qr"])) {
                qrCode = raw.parameters["qr"]
                // update entry
                val entry = EventEntry.fromRaw(raw)
                val eventStore = App.getBoxStore().boxFor(EventEntry::class.java)
                eventStore.put(entry)
                showQrDialog()
            } else {
                showErrorRes(R.string.err_event_no_qr)
            }
        }
        if (qrCode != null)
            showQrDialog()
        else {
            // Disabled while the request runs so repeated taps do not send several requests.
            qrButton!!.isEnabled = false
            TransportApiClient.getInstance().getEventEntry(transactionId, null, callback)
        }
    }

    /**
     * Hides every button, then reveals them one by one 50 ms apart: with three buttons they appear
     * at 50, 100 and 150 ms after the call.
     */
    private fun animateButtons(list: List<ImageButtonAccent?>) {
        for (button in list)
            AppUtils.runOnMainThread(Runnable { button!!.visibility = View.INVISIBLE })
        var step = 0
        for (button in list) {
            step += 50
            AppUtils.postToMainDelayed(
                Runnable {
                    AppUtils.animateVisibility(button, View.VISIBLE)
                },
                step.toLong()
            )
        }
    }

    /**
     * Errors go to the message bar; before onCreateView sets it, the text is dropped.
     */
    private fun showError(msg: String) {
        messageBar?.setText(msg)
    }

    private fun showErrorRes(@StringRes msg: Int) {
        showError(getString(msg))
    }

    /**
     * Opens HtmlDialog as a child fragment; callers fill receiptText before calling.
     */
    private fun showReceiptDialog() {
        val receiptText = receiptText
        HtmlDialog.newInstance(receiptText!!)
            .show(childFragmentManager, HtmlDialog::class.java.simpleName)
    }

    /**
     * Needs a non-null qrCode, which both call paths in loadEventQr set or check before reaching
     * here.
     */
    @UiThread
    private fun showQrDialog() {
        QrDialog.newInstanceForEvent(requireContext(), eventId, qrCode!!, getString(R.string.d_event_qr_show))
            .show(childFragmentManager, QrDialog::class.java.simpleName)
    }

    /**
     * Drops one marker at location and starts the camera at zoom 17 on that point.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        if (context == null) return // prevent exception if closed

        MapsInitializer.initialize(requireContext())

        // Clears any earlier markers so only the current position is shown.
        googleMap.clear()
        val markerOptions = MarkerOptions()
        googleMap.addMarker(markerOptions.position(location!!))

        zoomLevel = 17
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location!!, zoomLevel.toFloat()))

        // Each tap zooms in one step until 19, then wraps to 15, giving the cycle 17, 18, 19, 15,
        // 16, 17.
        googleMap.setOnMapClickListener {
            zoomLevel = if (zoomLevel < 19) ++zoomLevel else 15
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel.toFloat()))
        }
    }

    /**
     * Relays QrDialog's loading state to the host; after detach the host is null and the call is
     * skipped.
     */
    override fun onLoadingChanged(loading: Boolean) {
        host?.onLoadingChanged(loading)
    }

    /**
     * Finds the host by checking the context first and then the parent fragment; when neither
     * implements DialogHost, attaching fails with a RuntimeException naming both types.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val hostCandidate = when {
            context is EventDetailsDialog.DialogHost -> context
            parentFragment is EventDetailsDialog.DialogHost -> parentFragment
            else -> null
        }
        if (hostCandidate != null)
            this.host = hostCandidate as EventDetailsDialog.DialogHost
        else
            throw RuntimeException(
                EventDetailsDialog::class.java.simpleName
                        + " can be attached only to "
                        + EventDetailsDialog.DialogHost::class.java.simpleName + " implementation."
            )
    }

    /**
     * Makes the sheet cancelable, applies the bottom dialog style and reads the event id and
     * action flag; without arguments both keep their defaults, 0 and false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom)

        if (arguments != null) {
            eventId = requireArguments().getLong(ARG_EVENT_ID)
            showActions = requireArguments().getBoolean(ARG_SHOW_ACTIONS)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Builds the view from the stored event; most detail rows are shown or hidden through
        // their parent view's visibility, so a missing value removes its label too.
        val binding = EventDetailsBinding.inflate(inflater)

        messageBar = binding.messageBar

        // Ids of zero or less skip the store lookup and lead to the not-found message.
        val eventItem = if (eventId <= 0) null else App.getBoxStore()
            .boxFor(EventEntry::class.java)
            .get(eventId)
        if (eventItem == null) {
            messageBar?.setText("No event $eventId found.")
        } else {
            routeName = getString(R.string.route_name_not_set)
            transactionId = eventItem.orderNumber
            val dateTime = eventItem.sortDate
            binding.itemEventDate.text = LocaleFormats.formatDateTime(dateTime)
            val currency = CurrencyUnit.of(eventItem.amountCurrency)
            val amountStr = LocaleFormats.formatAmount(currency, eventItem.amount)
            // Tap events show no amount in the header.
            if (!eventItem.isTap) {
                binding.itemEventSum.text = amountStr
                // colorize amount
                var color = AppSettings.getInstance().primaryDarkColor
                var sign = ""

                // Charges get a minus sign, and refunds get a plus sign in green, lighter on the
                // dark theme; amounts at or below 1e-5 keep the primary dark colour and no sign,
                // so a zero refund shows as a plain amount.
                if (eventItem.isCharge && eventItem.amount > 1e-5) {
                    sign = "-"
                } else if (eventItem.isRefund && eventItem.amount > 1e-5) {
                    color = if (SecurePrefs.isDarkTheme(requireContext())) {
                        EventItemViewHolder.COLOR_LIGHT_GREEN
                    } else
                        EventItemViewHolder.COLOR_GREEN
                    sign = "+"
                }
                binding.itemEventSum.text = sign + amountStr
                binding.itemEventSum.setTextColor(color)
            }
            binding.itemEventAction.setText(eventItem.extendedActionText)

            if (eventItem.isAuthorization) {
                binding.itemEventActionType.visibility = View.VISIBLE
                binding.itemEventActionType.text = eventItem.fareName
            } else {
                binding.itemEventActionType.visibility = View.GONE
            }

            // Exactly one of the open and closed status icons is visible, chosen by isClosed.
            binding.itemEventIconStatusClosed.visibility =
                    if (eventItem.isClosed) View.VISIBLE else View.GONE
            binding.itemEventIconStatusOpen.visibility =
                    if (eventItem.isClosed) View.GONE else View.VISIBLE

            // Trip details
            binding.tripDataId.text = eventItem.id.toString()
            binding.tripDataAction.setText(eventItem.extendedActionText)

            // status
            binding.tripDataStatus.text = eventItem.getStatusText(requireContext())

            // date
            if (eventItem.eventDate == null)
                (binding.tripDataEventDate.parent as View).visibility = View.GONE
            else
                binding.tripDataEventDate.text =
                    LocaleFormats.formatDotDateTime(eventItem.eventDate)

            // payment date shows the event date
            if (eventItem.eventDate == null)
                (binding.tripDataPayDate.parent as View).visibility = View.GONE
            else
                binding.tripDataPayDate.text =
                    LocaleFormats.formatDotDateTime(eventItem.eventDate)

            // terminal date
            val tDate = eventItem.terminalDate
            (binding.tripDataTerminalDate.parent as View).visibility =
                    if (tDate == null) View.GONE else View.VISIBLE
            binding.tripDataTerminalDate.text =
                    if (tDate == null) "" else LocaleFormats.formatDotDateTime(tDate)

            // service stop IDs
            if (eventItem.stpId1 > 0 && eventItem.stpId2 > 0) {
                // Stop names are shown only when both ids are positive, both stops exist locally
                // and both have names; otherwise the rows keep the visibility set in the layout.
                val stopRawStore = App.getBoxStore().boxFor(ServiceStopRaw::class.java)
                val stopFrom = stopRawStore.get(eventItem.stpId1)
                val stopTo = stopRawStore.get(eventItem.stpId2)
                if (stopFrom != null && stopTo != null
                    && !TextUtils.isEmpty(stopFrom.name) && !TextUtils.isEmpty(stopTo.name)
                ) {
                    // show the parent rows of both stops
                    (binding.tripDataStopFrom.parent as View).visibility = View.VISIBLE
                    (binding.tripDataStopTo.parent as View).visibility = View.VISIBLE
                    binding.tripDataStopFrom.text = stopFrom.name
                    binding.tripDataStopTo.text = stopTo.name
                }
            }

            // merchant
            (binding.tripDataMerchant.parent as View).visibility =
                    if (TextUtils.isEmpty(eventItem.merchantDisplayName)) View.GONE else View.VISIBLE
            binding.tripDataMerchant.text = eventItem.merchantDisplayName

            // transport section
            if (TextUtils.isEmpty(eventItem.transportType) && TextUtils.isEmpty(eventItem.depId))
                (binding.tripDataTransport.parent as View).visibility = View.GONE
            else
                (binding.tripDataTransport.parent as View).visibility = View.VISIBLE

            // The transport row shows when either the type or depId is present; the type text is
            // replaced only when non-empty, while the number is always set.
            if (!TextUtils.isEmpty(eventItem.transportType))
                binding.tripDataTransport.text = eventItem.transportType
            binding.tripDataTrNumber.text = eventItem.depId

            // fare
            (binding.tripDataFare.parent as View).visibility =
                    if (TextUtils.isEmpty(eventItem.fareName)) View.GONE else View.VISIBLE
            binding.tripDataFare.text = eventItem.fareName

            // Service
            if (TextUtils.isEmpty(eventItem.serviceName))
                (binding.tripDataService.parent as View).visibility = View.GONE
            else
                binding.tripDataService.text = eventItem.serviceName

            // amount
            (binding.tripDataAmount.parent as View).visibility =
                    if (eventItem.amount < 1e-6) View.GONE else View.VISIBLE
            // The amount and currency rows hide together for amounts below 1e-6, while their text
            // is still filled.
            binding.tripDataAmount.text = LocaleFormats.formatAmount(currency, eventItem.amount)

            // currency
            (binding.tripDataCurrency.parent as View).visibility =
                    if (eventItem.amount < 1e-6) View.GONE else View.VISIBLE
            binding.tripDataCurrency.text = currency.symbol

            // ticket
            (binding.tripDataTicket.parent as View).visibility =
                    if (TextUtils.isEmpty(eventItem.ticketNumber)) View.GONE else View.VISIBLE
            binding.tripDataTicket.text = eventItem.ticketNumber

            // event description
            val resDesc = eventItem.actionDesc
            (binding.tripDataDesc.parent as View).visibility = if (resDesc == 0) View.GONE else View.VISIBLE
            // actionDesc holds a string resource id, and 0 means the event has no description.
            if (resDesc != 0)
                binding.tripDataDesc.setText(resDesc)

            // device number
            (binding.deviceNumber.parent as View).visibility =
                    if (!eventItem.deviceNumber.isNullOrBlank())
                        View.VISIBLE
                    else
                        View.GONE
            binding.deviceNumber.text = eventItem.deviceNumber

            // tag
            (binding.tripDataTagName.parent as View).visibility =
                    if (TextUtils.isEmpty(eventItem.idTagName)) View.GONE else View.VISIBLE
            binding.tripDataTagName.text = eventItem.idTagName

            // tag number
            val tag = if (eventItem.idTagId < 1) null else App.getBoxStore().boxFor(NfcTag::class.java).get(eventItem.idTagId)
            // Bank cards show their uid and other tags their alias; the row is hidden when the
            // value is empty or equals the tag name already shown above.
            val uid =
                if (tag == null) "" else if (tag.isBankCard) tag.uid else tag.alias
            if (uid != null && uid != "" && uid != eventItem.idTagName) {
                (binding.tripDataTagNumber.parent as View).visibility = View.VISIBLE
                binding.tripDataTagNumber.text = uid
            } else {
                (binding.tripDataTagNumber.parent as View).visibility = View.GONE
            }

            // tag type
            val tagType =
                if (tag == null) "" else if (tag.isBankCard)
                    // The tag type label uses the same isBankCard flag; with no tag the type is
                    // empty and its row is hidden.
                    getString(R.string.tag_type_name_bank)
                else
                    getString(R.string.tag_type_name_transport)

            (binding.tripDataTagType.parent as View).visibility =
                    if (TextUtils.isEmpty(tagType)) View.GONE else View.VISIBLE
            binding.tripDataTagType.text = tagType

            // account
            val account = if (eventItem.accountId > 0) App.getBoxStore().boxFor(Account::class.java)
                .get(eventItem.accountId) else null
            (binding.tripDataAccount.parent as View).visibility =
                    if (account == null || TextUtils.isEmpty(account.name)) View.GONE else View.VISIBLE
            binding.tripDataAccount.text = if (account == null) "" else account.name

            // map
            location = eventItem.position
            // The map view needs onCreate before getMapAsync; it gets a null bundle, and later
            // lifecycle calls come from the overrides below.
            if (location == null) {
                binding.tripDataMap.visibility = View.GONE
            } else {
                binding.tripDataMap.visibility = View.VISIBLE
                binding.tripDataMap.onCreate(null)
                mapView = binding.tripDataMap
                binding.tripDataMap.getMapAsync(this)
            }

            // actions are available only for authorization, credit and debit events
            if (showActions) {

                // Each receipt kind is allowed only for authorization, credit or debit events and
                // is also gated by its own app setting; the QR receipt also needs a transaction
                // id.
                var receiptHtmlAllowed =
                    ((eventItem.isAuthorization || eventItem.isCredit || eventItem.isDebit)
                        && AppSettings.getInstance().isHtmlReceiptAllowed)
                var receiptPdfAllowed =
                    ((eventItem.isAuthorization || eventItem.isCredit || eventItem.isDebit)
                        && AppSettings.getInstance().isPdfReceiptAllowed)
                var qrReceiptAllowed =
                    ((eventItem.isAuthorization || eventItem.isCredit || eventItem.isDebit)
                        && AppSettings.getInstance().isQrReceiptAllowed
                        && !TextUtils.isEmpty(transactionId))

                // no receipts for events of type 9
                if (eventItem.actionType == 9) {
                    // An actionType of 9 switches off all three receipt kinds whatever the
                    // settings say.
                    receiptHtmlAllowed = false
                    receiptPdfAllowed = false
                    qrReceiptAllowed = false
                }

                // Collects the buttons to animate in order; the actions icon always comes first,
                // so with QR and PDF allowed the order is icon, QR, share, open.
                val animatedButtons = ArrayList<ImageButtonAccent?>()

                val actionsIcon = binding.itemEventActionIcon
                animatedButtons.add(actionsIcon)
                val actionsMenu = PopupMenu(actionsIcon.context, actionsIcon)
                // Menu item ids 1 to 5 map to appeal, HTML receipt, QR, open PDF and share PDF in
                // the click listener below; the appeal item is always present.
                actionsMenu.menu.add(0, 1, 1, R.string.menu_entry_make_appeal)
                if (receiptHtmlAllowed)
                    actionsMenu.menu.add(0, 2, 2, R.string.menu_entry_receipt)
                if (qrReceiptAllowed) {
                    actionsMenu.menu.add(0, 3, 3, R.string.menu_entry_qr_receipt)
                    qrButton = binding.itemEventActionQr
                    qrButton!!.setOnClickListener { loadEventQr() }
                    animatedButtons.add(qrButton)
                }
                if (receiptPdfAllowed) {
                    actionsMenu.menu.add(0, 4, 3, R.string.ticket_open_chooser_title)
                    actionsMenu.menu.add(0, 5, 3, R.string.chooser_share_receipt)
                    shareButton = binding.showHtmlShareButton
                    if (shareButton != null) {
                        shareButton!!.setOnClickListener { ensureReceiptFile(Runnable { shareReceipt() }) }
                    }
                    animatedButtons.add(shareButton)
                    openButton = binding.showHtmlOpenButton
                    openButton!!.setOnClickListener { ensureReceiptFile(Runnable { openReceipt() }) }
                    animatedButtons.add(openButton)
                }
                // The appeal is forwarded only when a host exists; items 4 and 5 first ensure the
                // PDF file exists and then open or share it, and any other id is consumed with no
                // action.
                actionsMenu.setOnMenuItemClickListener { item ->
                    if (item.itemId == 1 && host != null) {
                        host?.onAppealRequested(eventId)
                        return@setOnMenuItemClickListener true
                    }
                    when (item.itemId) {
                        2 -> loadReceipt()
                        3 -> loadEventQr()
                        else -> {
                            val runnable: Runnable = when (item.itemId) {
                                4 -> Runnable { openReceipt() }
                                5 -> Runnable { shareReceipt() }
                                else -> return@setOnMenuItemClickListener true
                            }
                            ensureReceiptFile(runnable)
                        }
                    }
                    true
                }
                actionsMenu.setOnDismissListener { menuOpen = false }
                actionsIcon.setOnClickListener {
                    // A click while the menu is already open is ignored until the dismiss listener
                    // clears the flag.
                    if (menuOpen) return@setOnClickListener
                    menuOpen = true
                    actionsMenu.show()
                }
                // The button animation starts 400 ms after the view is built and then adds its own
                // 50 ms steps per button.
                AppUtils.postToMainDelayed(Runnable { animateButtons(animatedButtons) }, 400)
            }
        } // end data load

        return binding.root
    }

    /**
     * Opens the cached PDF in an app the user picks; the URI grants let the receiver read the
     * content URI, and NEW_TASK allows starting from a non-activity context.
     */
    private fun openReceipt() {
        val target = Intent(Intent.ACTION_VIEW)
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        target.setDataAndType(receiptUri, "application/pdf")
        requireContext().startActivity(
            Intent.createChooser(
                target,
                getString(R.string.ticket_open_chooser_title)
            )
        )
    }

    /**
     * Sends the PDF as a stream attachment, with the chooser title also used as the subject and
     * the body text.
     */
    private fun shareReceipt() {
        val titleRes = getString(R.string.chooser_share_receipt)

        val target = Intent(Intent.ACTION_SEND)
        target.type = "vnd.android.cursor.dir/email"
        target.putExtra(Intent.EXTRA_SUBJECT, titleRes)
        target.putExtra(Intent.EXTRA_TEXT, titleRes)
        target.putExtra(Intent.EXTRA_STREAM, receiptUri)
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireContext().startActivity(Intent.createChooser(target, titleRes))

        // Re-enables both buttons 800 ms after the chooser is started.
        AppUtils.postToMainDelayed(
            Runnable {
                openButton!!.isEnabled = true
                shareButton!!.isEnabled = true
            },
            800
        )
    }

    /**
     * MapView needs the host's lifecycle events forwarded to it; this and the overrides below pass
     * them on only while a map exists.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The map is destroyed and dropped together with the view, so later lifecycle calls skip it.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.host = null
    }

    /**
     * Tells the host which event's sheet closed; after onDetach the host is null and nothing is
     * sent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        host?.onDismissed(eventId)
    }

    /**
     * Callbacks the attaching activity or parent fragment must implement; onAttach checks for it.
     */
    interface DialogHost {
        fun onLoadingChanged(loading: Boolean)
        fun onAppealRequested(eventId: Long)
        fun onDismissed(eventId: Long)
    }

    companion object {

        private const val ARG_EVENT_ID = "argEventId"
        private const val ARG_SHOW_ACTIONS = "argShowActions"

        /**
         * Create new instance of the details dialog
         */
        @JvmStatic
        fun newInstance(entryId: Long, showActions: Boolean): EventDetailsDialog {
            // The id and flag go into the arguments bundle, which the framework restores when it
            // recreates the fragment, so onCreate can read them again.
            val fragment = EventDetailsDialog()
            val args = Bundle()
            args.putLong(ARG_EVENT_ID, entryId)
            args.putBoolean(ARG_SHOW_ACTIONS, showActions)
            fragment.arguments = args
            return fragment
        }
    }
}
