/*
 * Holds typed references to the views of the event details dialog layout and builds them from an
 * inflated hierarchy. The inflate overloads inflate R.layout.dialog_event_details without
 * attaching it, optionally add the result to a parent, and then hand the root to bind. bind looks
 * up every required child by id in a fixed order and casts each one to its expected class. On the
 * first absent view it throws a NullPointerException naming that id's resource. Only a complete
 * set of lookups reaches the private constructor, so every public field of an instance refers to a
 * non-null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.google.android.gms.maps.MapView;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances can only come from bind, because the constructor is private; all fields are final and
 * set once, so a binding stays tied to the single hierarchy it was built from.
 */
public final class EventDetailsBinding {
    /**
     * Kept private and exposed through getRoot; bind casts the passed root to RelativeLayout, so a
     * layout whose root is another class fails there with ClassCastException rather than with the
     * missing-view message.
     */
    private final RelativeLayout rootView;

    /**
     * Found under the id common_msg_error, not under an id that follows the field name.
     */
    public final MessageBar messageBar;

    public final LinearLayout detailsContainer;

    public final TextViewDialogHeader detailsHeader;

    /**
     * This field and showHtmlShareButton come from the ids d_show_html_btn_open and
     * d_show_html_btn_share.
     */
    public final ImageButtonAccent showHtmlOpenButton;

    public final ImageButtonAccent showHtmlShareButton;

    public final TextView deviceNumber;

    public final TextView itemEventAction;

    public final ImageButtonAccent itemEventActionIcon;

    public final ImageButtonAccent itemEventActionQr;

    /**
     * itemEventActionType and itemEventSum are typed TextViewPrimaryDark, so a plain TextView
     * under their ids in the layout fails the cast in bind.
     */
    public final TextViewPrimaryDark itemEventActionType;

    public final LinearLayout itemEventContainerDetails;

    public final LinearLayout itemEventContainerExtended;

    public final TextView itemEventDate;

    /**
     * The closed and open status icons are two separate lookups, so the layout must contain both
     * ids for bind to succeed.
     */
    public final ImageView itemEventIconStatusClosed;

    public final ImageView itemEventIconStatusOpen;

    public final LinearLayout itemEventLine1;

    public final TextViewPrimaryDark itemEventSum;

    public final TableLayout itemEventTableDetails;

    public final TextView tripDataAccount;

    public final TextView tripDataAction;

    public final TextView tripDataAmount;

    public final TextView tripDataCurrency;

    public final TextView tripDataDesc;

    public final TextView tripDataEventDate;

    public final TextView tripDataFare;

    public final TextView tripDataId;

    /**
     * The binding only stores this MapView; the Google Maps SDK expects its host to forward
     * lifecycle calls such as onCreate and onResume to it, and nothing in this class does so.
     */
    public final MapView tripDataMap;

    public final TextView tripDataMerchant;

    public final TextView tripDataPayDate;

    public final TextView tripDataService;

    public final TextView tripDataStatus;

    public final TextView tripDataStopFrom;

    public final TextView tripDataStopTo;

    public final TextView tripDataTagName;

    /**
     * Bound from the id item_trip_data_tag_number_dsp, whose _dsp suffix is not part of the field
     * name, so search for that id when changing the layout.
     */
    public final TextView tripDataTagNumber;

    public final TextView tripDataTagType;

    public final TextView tripDataTerminalDate;

    public final TextView tripDataTicket;

    public final TextView tripDataTrNumber;

    /**
     * tripDataTransport is the only tripData field typed TextViewAccent, so its view in the layout
     * must be that class rather than a plain TextView.
     */
    public final TextViewAccent tripDataTransport;

    /**
     * The label fields from here on are TextViewAccent lookups under ids beginning
     * item_trip_label_, separate from the tripData value fields they sit beside.
     */
    public final TextViewAccent labelAction;

    public final TextViewAccent labelEventDate;

    public final TextViewAccent labelId;

    public final TextViewAccent labelPayDate;

    public final TextViewAccent labelStatus;

    public final TextViewAccent labelStopFrom;

    public final TextViewAccent labelTerminalDate;

    /**
     * Parameter order must match the argument order of the single call in bind exactly; because
     * many parameters share the type TextView or TextViewAccent, swapping two of them still
     * compiles and silently stores the wrong view in a field.
     */
    private EventDetailsBinding(RelativeLayout rootView, MessageBar messageBar,
            LinearLayout detailsContainer, TextViewDialogHeader detailsHeader,
            ImageButtonAccent showHtmlOpenButton, ImageButtonAccent showHtmlShareButton,
            TextView deviceNumber, TextView itemEventAction, ImageButtonAccent itemEventActionIcon,
            ImageButtonAccent itemEventActionQr, TextViewPrimaryDark itemEventActionType,
            LinearLayout itemEventContainerDetails, LinearLayout itemEventContainerExtended,
            TextView itemEventDate, ImageView itemEventIconStatusClosed,
            ImageView itemEventIconStatusOpen, LinearLayout itemEventLine1,
            TextViewPrimaryDark itemEventSum, TableLayout itemEventTableDetails,
            TextView tripDataAccount, TextView tripDataAction, TextView tripDataAmount,
            TextView tripDataCurrency, TextView tripDataDesc, TextView tripDataEventDate,
            TextView tripDataFare, TextView tripDataId, MapView tripDataMap,
            TextView tripDataMerchant, TextView tripDataPayDate, TextView tripDataService,
            TextView tripDataStatus, TextView tripDataStopFrom, TextView tripDataStopTo,
            TextView tripDataTagName, TextView tripDataTagNumber, TextView tripDataTagType,
            TextView tripDataTerminalDate, TextView tripDataTicket, TextView tripDataTrNumber,
            TextViewAccent tripDataTransport, TextViewAccent labelAction,
            TextViewAccent labelEventDate, TextViewAccent labelId, TextViewAccent labelPayDate,
            TextViewAccent labelStatus, TextViewAccent labelStopFrom,
            TextViewAccent labelTerminalDate) {
        this.rootView = rootView;
        this.messageBar = messageBar;
        this.detailsContainer = detailsContainer;
        this.detailsHeader = detailsHeader;
        this.showHtmlOpenButton = showHtmlOpenButton;
        this.showHtmlShareButton = showHtmlShareButton;
        this.deviceNumber = deviceNumber;
        this.itemEventAction = itemEventAction;
        this.itemEventActionIcon = itemEventActionIcon;
        this.itemEventActionQr = itemEventActionQr;
        this.itemEventActionType = itemEventActionType;
        this.itemEventContainerDetails = itemEventContainerDetails;
        this.itemEventContainerExtended = itemEventContainerExtended;
        this.itemEventDate = itemEventDate;
        this.itemEventIconStatusClosed = itemEventIconStatusClosed;
        this.itemEventIconStatusOpen = itemEventIconStatusOpen;
        this.itemEventLine1 = itemEventLine1;
        this.itemEventSum = itemEventSum;
        this.itemEventTableDetails = itemEventTableDetails;
        this.tripDataAccount = tripDataAccount;
        this.tripDataAction = tripDataAction;
        this.tripDataAmount = tripDataAmount;
        this.tripDataCurrency = tripDataCurrency;
        this.tripDataDesc = tripDataDesc;
        this.tripDataEventDate = tripDataEventDate;
        this.tripDataFare = tripDataFare;
        this.tripDataId = tripDataId;
        this.tripDataMap = tripDataMap;
        this.tripDataMerchant = tripDataMerchant;
        this.tripDataPayDate = tripDataPayDate;
        this.tripDataService = tripDataService;
        this.tripDataStatus = tripDataStatus;
        this.tripDataStopFrom = tripDataStopFrom;
        this.tripDataStopTo = tripDataStopTo;
        this.tripDataTagName = tripDataTagName;
        this.tripDataTagNumber = tripDataTagNumber;
        this.tripDataTagType = tripDataTagType;
        this.tripDataTerminalDate = tripDataTerminalDate;
        this.tripDataTicket = tripDataTicket;
        this.tripDataTrNumber = tripDataTrNumber;
        this.tripDataTransport = tripDataTransport;
        this.labelAction = labelAction;
        this.labelEventDate = labelEventDate;
        this.labelId = labelId;
        this.labelPayDate = labelPayDate;
        this.labelStatus = labelStatus;
        this.labelStopFrom = labelStopFrom;
        this.labelTerminalDate = labelTerminalDate;
    }

    /**
     * Returns the root passed to bind, which is the freshly inflated view when the inflate path
     * was used.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attachment; with no parent the inflater has no container from
     * which to build layout parameters, so the root's layout_ attributes from XML are not applied.
     */
    public static EventDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since addView is called on it
     * directly.
     */
    public static EventDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the inflater can build layout parameters from the XML, but
        // attachment is always false here; attaching manually below keeps the returned root as the
        // inflated view itself rather than the parent that LayoutInflater.inflate returns when it
        // attaches.
        View root = inflater.inflate(R.layout.dialog_event_details, parent, false);
        if (attachToParent) {
            // Adds the inflated root as the parent's last child.
            parent.addView(root);
        }
        // Binding the inflated root rather than the parent keeps every lookup within this dialog's
        // hierarchy.
        return bind(root);
    }

    /**
     * Accepts any view whose descendants carry all required ids with the expected classes. Lookups
     * run in the order written and stop at the first null. For example, if common_msg_error and
     * d_event_details_container are found but d_event_details_header is not, id is left holding
     * R.id.d_event_details_header, the exception names that resource, and no later id is checked.
     */
    public static EventDetailsBinding bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // The labeled block forms the failure path: every break skips the return and falls to the
        // code after the block, where id still holds the id of the view that was not found.
        missingId: {
            id = R.id.common_msg_error;
            // A view that is present under the id but of another class fails at this cast with
            // ClassCastException, not with the missing-view message; the same holds for every cast
            // in this block.
            MessageBar messageBar = (MessageBar) ViewBindings.findChildViewById(rootView, id);
            if (messageBar == null) {
                break missingId;
            }

            id = R.id.d_event_details_container;
            LinearLayout detailsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (detailsContainer == null) {
                break missingId;
            }

            id = R.id.d_event_details_header;
            TextViewDialogHeader detailsHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, id);
            if (detailsHeader == null) {
                break missingId;
            }

            id = R.id.d_show_html_btn_open;
            ImageButtonAccent showHtmlOpenButton = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (showHtmlOpenButton == null) {
                break missingId;
            }

            id = R.id.d_show_html_btn_share;
            ImageButtonAccent showHtmlShareButton = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (showHtmlShareButton == null) {
                break missingId;
            }

            id = R.id.device_number;
            TextView deviceNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceNumber == null) {
                break missingId;
            }

            id = R.id.item_event_action;
            TextView itemEventAction = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemEventAction == null) {
                break missingId;
            }

            id = R.id.item_event_action_icon;
            ImageButtonAccent itemEventActionIcon = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (itemEventActionIcon == null) {
                break missingId;
            }

            id = R.id.item_event_action_qr;
            ImageButtonAccent itemEventActionQr = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (itemEventActionQr == null) {
                break missingId;
            }

            id = R.id.item_event_action_type;
            TextViewPrimaryDark itemEventActionType = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (itemEventActionType == null) {
                break missingId;
            }

            id = R.id.item_event_container_details;
            LinearLayout itemEventContainerDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemEventContainerDetails == null) {
                break missingId;
            }

            id = R.id.item_event_container_extended;
            LinearLayout itemEventContainerExtended = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemEventContainerExtended == null) {
                break missingId;
            }

            id = R.id.item_event_date;
            TextView itemEventDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemEventDate == null) {
                break missingId;
            }

            id = R.id.item_event_icon_status_closed;
            ImageView itemEventIconStatusClosed = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (itemEventIconStatusClosed == null) {
                break missingId;
            }

            id = R.id.item_event_icon_status_open;
            ImageView itemEventIconStatusOpen = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (itemEventIconStatusOpen == null) {
                break missingId;
            }

            id = R.id.item_event_line1;
            LinearLayout itemEventLine1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemEventLine1 == null) {
                break missingId;
            }

            id = R.id.item_event_sum;
            TextViewPrimaryDark itemEventSum = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (itemEventSum == null) {
                break missingId;
            }

            id = R.id.item_event_table_details;
            TableLayout itemEventTableDetails = (TableLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemEventTableDetails == null) {
                break missingId;
            }

            id = R.id.item_trip_data_account;
            TextView tripDataAccount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataAccount == null) {
                break missingId;
            }

            id = R.id.item_trip_data_action;
            TextView tripDataAction = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataAction == null) {
                break missingId;
            }

            id = R.id.item_trip_data_amount;
            TextView tripDataAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataAmount == null) {
                break missingId;
            }

            id = R.id.item_trip_data_currency;
            TextView tripDataCurrency = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataCurrency == null) {
                break missingId;
            }

            id = R.id.item_trip_data_desc;
            TextView tripDataDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataDesc == null) {
                break missingId;
            }

            id = R.id.item_trip_data_event_date;
            TextView tripDataEventDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataEventDate == null) {
                break missingId;
            }

            id = R.id.item_trip_data_fare;
            TextView tripDataFare = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataFare == null) {
                break missingId;
            }

            id = R.id.item_trip_data_id;
            TextView tripDataId = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataId == null) {
                break missingId;
            }

            id = R.id.item_trip_data_map;
            // MapView comes from the Google Maps library, so the layout must declare that class or
            // a subclass under item_trip_data_map for this cast to pass.
            MapView tripDataMap = (MapView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataMap == null) {
                break missingId;
            }

            id = R.id.item_trip_data_merchant;
            TextView tripDataMerchant = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataMerchant == null) {
                break missingId;
            }

            id = R.id.item_trip_data_pay_date;
            TextView tripDataPayDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataPayDate == null) {
                break missingId;
            }

            id = R.id.item_trip_data_service;
            TextView tripDataService = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataService == null) {
                break missingId;
            }

            id = R.id.item_trip_data_status;
            TextView tripDataStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataStatus == null) {
                break missingId;
            }

            id = R.id.item_trip_data_stop_from;
            TextView tripDataStopFrom = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataStopFrom == null) {
                break missingId;
            }

            id = R.id.item_trip_data_stop_to;
            TextView tripDataStopTo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataStopTo == null) {
                break missingId;
            }

            id = R.id.item_trip_data_tag_name;
            TextView tripDataTagName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTagName == null) {
                break missingId;
            }

            id = R.id.item_trip_data_tag_number_dsp;
            TextView tripDataTagNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTagNumber == null) {
                break missingId;
            }

            id = R.id.item_trip_data_tag_type;
            TextView tripDataTagType = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTagType == null) {
                break missingId;
            }

            id = R.id.item_trip_data_terminal_date;
            TextView tripDataTerminalDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTerminalDate == null) {
                break missingId;
            }

            id = R.id.item_trip_data_ticket;
            TextView tripDataTicket = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTicket == null) {
                break missingId;
            }

            id = R.id.item_trip_data_tr_number;
            TextView tripDataTrNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTrNumber == null) {
                break missingId;
            }

            id = R.id.item_trip_data_transport;
            TextViewAccent tripDataTransport = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (tripDataTransport == null) {
                break missingId;
            }

            id = R.id.item_trip_label_action;
            TextViewAccent labelAction = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelAction == null) {
                break missingId;
            }

            id = R.id.item_trip_label_event_date;
            TextViewAccent labelEventDate = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelEventDate == null) {
                break missingId;
            }

            id = R.id.item_trip_label_id;
            TextViewAccent labelId = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelId == null) {
                break missingId;
            }

            id = R.id.item_trip_label_pay_date;
            TextViewAccent labelPayDate = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelPayDate == null) {
                break missingId;
            }

            id = R.id.item_trip_label_status;
            TextViewAccent labelStatus = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelStatus == null) {
                break missingId;
            }

            id = R.id.item_trip_label_stop_from;
            TextViewAccent labelStopFrom = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelStopFrom == null) {
                break missingId;
            }

            id = R.id.item_trip_label_terminal_date;
            TextViewAccent labelTerminalDate = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (labelTerminalDate == null) {
                break missingId;
            }

            // Reached only after every lookup succeeds, so no argument is null; the root is cast
            // only here, after the children, so a missing child is reported before a root of the
            // wrong class would be.
            return new EventDetailsBinding((RelativeLayout) rootView, messageBar, detailsContainer,
                    detailsHeader, showHtmlOpenButton, showHtmlShareButton, deviceNumber,
                    itemEventAction, itemEventActionIcon, itemEventActionQr, itemEventActionType,
                    itemEventContainerDetails, itemEventContainerExtended, itemEventDate,
                    itemEventIconStatusClosed, itemEventIconStatusOpen, itemEventLine1,
                    itemEventSum, itemEventTableDetails, tripDataAccount, tripDataAction,
                    tripDataAmount, tripDataCurrency, tripDataDesc, tripDataEventDate, tripDataFare,
                    tripDataId, tripDataMap, tripDataMerchant, tripDataPayDate, tripDataService,
                    tripDataStatus, tripDataStopFrom, tripDataStopTo, tripDataTagName,
                    tripDataTagNumber, tripDataTagType, tripDataTerminalDate, tripDataTicket,
                    tripDataTrNumber, tripDataTransport, labelAction, labelEventDate, labelId,
                    labelPayDate, labelStatus, labelStopFrom, labelTerminalDate);
        }
        // getResourceName returns the full name in package:type/entry form, so the message
        // identifies exactly which layout id to restore; it throws Resources.NotFoundException for
        // an id that is not in the resource table.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is an unchecked NullPointerException, so callers of bind and inflate have no
        // checked exception to declare or catch.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
