/*
 * Gives typed access to the fifteen required views of item_subscription_normal, whose root is a
 * LinearLayout. bind looks up each ID under the root in alphabetical order of the IDs and fails
 * with a NullPointerException naming the first one that is absent. When all are present it casts
 * the root and passes everything to the private constructor. The two inflate overloads inflate the
 * layout, optionally attach it to a parent and then call bind, so every instance, however it is
 * obtained, has all fifteen references set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSubscriptionNormalBinding {
    @NonNull
    public final LinearLayout cardContainer;
    /**
     * Several field names reorder the words of their IDs: cardContainer comes from container_card,
     * datesTable from container_dates and cardIcon from icon_card, so search the layout by ID.
     */
    @NonNull
    public final TableLayout datesTable;
    @NonNull
    public final ImageViewAccent cardIcon;
    @NonNull
    public final LinearLayout ticketContainer;
    @NonNull
    public final TextView ticketDatePurchase;
    @NonNull
    public final TextViewPrimaryDark ticketDivider;
    @NonNull
    public final TextView ticketEndDate;
    @NonNull
    public final TextViewPrimaryDark ticketNameLocal;
    @NonNull
    public final TextView ticketStartDate;
    @NonNull
    public final TextView textActive;
    @NonNull
    public final TextViewPrimaryDark textCardBottom;
    @NonNull
    public final TextViewPrimaryDark textCardTop;
    @NonNull
    public final TextViewPrimaryDark titleEnd;
    @NonNull
    public final TextViewPrimaryDark titlePurchase;
    @NonNull
    public final TextViewPrimaryDark titleStart;
    /**
     * Returned by getRoot; it is the same object that bind received, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Eleven of the fifteen view parameters are TextView or TextViewPrimaryDark and are matched
     * only by position, so swapping two of the same type at the call in bind compiles and binds
     * the wrong view to a field.
     */
    private ItemSubscriptionNormalBinding(@NonNull LinearLayout rootView,
        @NonNull LinearLayout cardContainer,
        @NonNull TableLayout datesTable, @NonNull ImageViewAccent cardIcon,
        @NonNull LinearLayout ticketContainer, @NonNull TextView ticketDatePurchase,
        @NonNull TextViewPrimaryDark ticketDivider, @NonNull TextView ticketEndDate,
        @NonNull TextViewPrimaryDark ticketNameLocal, @NonNull TextView ticketStartDate,
        @NonNull TextView textActive, @NonNull TextViewPrimaryDark textCardBottom,
        @NonNull TextViewPrimaryDark textCardTop, @NonNull TextViewPrimaryDark titleEnd,
        @NonNull TextViewPrimaryDark titlePurchase, @NonNull TextViewPrimaryDark titleStart) {
        this.rootView = rootView;
        this.cardContainer = cardContainer;
        this.datesTable = datesTable;
        this.cardIcon = cardIcon;
        this.ticketContainer = ticketContainer;
        this.ticketDatePurchase = ticketDatePurchase;
        this.ticketDivider = ticketDivider;
        this.ticketEndDate = ticketEndDate;
        this.ticketNameLocal = ticketNameLocal;
        this.ticketStartDate = ticketStartDate;
        this.textActive = textActive;
        this.textCardBottom = textCardBottom;
        this.textCardTop = textCardTop;
        this.titleEnd = titleEnd;
        this.titlePurchase = titlePurchase;
        this.titleStart = titleStart;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSubscriptionNormalBinding bind(@NonNull View rootView) {
        // id always holds the ID being looked up, so the shared throw reports the first miss in
        // lookup order; e.g. with container_card and container_dates present but icon_card absent,
        // the message names icon_card and the later IDs are never checked.
        int id;
        missingId: {
            id = R.id.container_card;
            LinearLayout cardContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (cardContainer == null) {
                break missingId;
            }

            id = R.id.container_dates;
            TableLayout datesTable = (TableLayout) ViewBindings.findChildViewById(rootView, id);
            if (datesTable == null) {
                break missingId;
            }

            id = R.id.icon_card;
            ImageViewAccent cardIcon = (ImageViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (cardIcon == null) {
                break missingId;
            }

            id = R.id.item_ticket_container;
            LinearLayout ticketContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (ticketContainer == null) {
                break missingId;
            }

            id = R.id.item_ticket_date_purchase;
            TextView ticketDatePurchase = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (ticketDatePurchase == null) {
                break missingId;
            }

            id = R.id.item_ticket_divider;
            TextViewPrimaryDark ticketDivider = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (ticketDivider == null) {
                break missingId;
            }

            id = R.id.item_ticket_end_date;
            TextView ticketEndDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (ticketEndDate == null) {
                break missingId;
            }

            id = R.id.item_ticket_name_local;
            TextViewPrimaryDark ticketNameLocal = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (ticketNameLocal == null) {
                break missingId;
            }

            id = R.id.item_ticket_start_date;
            TextView ticketStartDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (ticketStartDate == null) {
                break missingId;
            }

            id = R.id.text_active;
            TextView textActive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textActive == null) {
                break missingId;
            }

            id = R.id.text_card_bottom;
            TextViewPrimaryDark textCardBottom = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (textCardBottom == null) {
                break missingId;
            }

            id = R.id.text_card_top;
            TextViewPrimaryDark textCardTop = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (textCardTop == null) {
                break missingId;
            }

            id = R.id.title_end;
            TextViewPrimaryDark titleEnd = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (titleEnd == null) {
                break missingId;
            }

            id = R.id.title_purchase;
            TextViewPrimaryDark titlePurchase = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (titlePurchase == null) {
                break missingId;
            }

            id = R.id.title_start;
            TextViewPrimaryDark titleStart = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (titleStart == null) {
                break missingId;
            }

            // Runs only after all fifteen lookups returned non-null; the LinearLayout cast is the
            // last check, and a root of another type fails with a ClassCastException.
            return new ItemSubscriptionNormalBinding((LinearLayout) rootView, cardContainer,
                datesTable, cardIcon, ticketContainer, ticketDatePurchase, ticketDivider,
                ticketEndDate, ticketNameLocal, ticketStartDate, textActive, textCardBottom,
                textCardTop, titleEnd, titlePurchase, titleStart);
        }
        // getResourceName converts the int ID to its package:type/entry name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemSubscriptionNormalBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is created without container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSubscriptionNormalBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the item root itself; when attachToParent
        // is true the view is added below, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.item_subscription_normal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
