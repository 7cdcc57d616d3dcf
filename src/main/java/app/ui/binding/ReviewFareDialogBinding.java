/*
 * Gives typed access to the views of the fare review dialog layout, R.layout.dialog_review_fare,
 * whose root is a RelativeLayout. The two inflate overloads inflate that layout and pass its root
 * to bind. bind looks up fifteen required children in a fixed order and builds the binding only if
 * every one is found. Otherwise it throws a NullPointerException naming the first missing id.
 * getRoot returns the root view that the caller adds to a window or container. The views are
 * stored in final fields, and the binding never looks them up again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class ReviewFareDialogBinding {
    /**
     * Root of the inflated layout, stored after bind casts it to RelativeLayout; it is returned by
     * getRoot, so callers get the same object that was bound.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CommonButtonLightAccent cancelButton;

    @NonNull
    public final CommonButtonLight purchaseButton;

    @NonNull
    public final MessageBar messageBar;

    @NonNull
    public final LinearLayout cardContainer;

    @NonNull
    public final LinearLayout contentContainer;

    @NonNull
    public final LinearLayoutDialogFooter buttonContainer;

    @NonNull
    public final TextViewDialogHeader header;

    @NonNull
    public final TextViewPrimaryDark messageText;

    @NonNull
    public final ImageViewAccent cardIcon;

    @NonNull
    public final TextViewPrimaryDark cardBottomText;

    @NonNull
    public final TextViewPrimaryDark cardTopText;

    /**
     * expiryDateText and startDateText are plain TextView, while the other text fields are
     * TextViewPrimaryDark; bind's generic lookups take their types from these variables, so
     * changing a field's type only needs the view in the layout to match.
     */
    @NonNull
    public final TextView expiryDateText;

    @NonNull
    public final TextViewPrimaryDark fareNameText;

    @NonNull
    public final TextViewPrimaryDark farePriceText;

    @NonNull
    public final TextView startDateText;

    /**
     * Private, so every instance comes from bind and holds fifteen views that were all found; the
     * arguments are stored without further checks.
     */
    private ReviewFareDialogBinding(@NonNull RelativeLayout rootView,
            @NonNull CommonButtonLightAccent cancelButton,
            @NonNull CommonButtonLight purchaseButton, @NonNull MessageBar messageBar,
            @NonNull LinearLayout cardContainer, @NonNull LinearLayout contentContainer,
            @NonNull LinearLayoutDialogFooter buttonContainer, @NonNull TextViewDialogHeader header,
            @NonNull TextViewPrimaryDark messageText, @NonNull ImageViewAccent cardIcon,
            @NonNull TextViewPrimaryDark cardBottomText, @NonNull TextViewPrimaryDark cardTopText,
            @NonNull TextView expiryDateText, @NonNull TextViewPrimaryDark fareNameText,
            @NonNull TextViewPrimaryDark farePriceText, @NonNull TextView startDateText) {
        // Final fields set once here, so the binding keeps pointing at the views found during bind
        // even if the hierarchy changes afterwards.
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.purchaseButton = purchaseButton;
        this.messageBar = messageBar;
        this.cardContainer = cardContainer;
        this.contentContainer = contentContainer;
        this.buttonContainer = buttonContainer;
        this.header = header;
        this.messageText = messageText;
        this.cardIcon = cardIcon;
        this.cardBottomText = cardBottomText;
        this.cardTopText = cardTopText;
        this.expiryDateText = expiryDateText;
        this.fareNameText = fareNameText;
        this.farePriceText = farePriceText;
        this.startDateText = startDateText;
    }

    /**
     * Returns the RelativeLayout that bind received, which is the same object inflate created.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the inflater has no ViewGroup to build layout params from, and
     * the root's layout_ attributes take effect only once the caller adds it somewhere.
     */
    @NonNull
    public static ReviewFareDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When parent is given it is used to build layout params for the root even if attachToParent
     * is false; parent must not be null when attachToParent is true.
     */
    @NonNull
    public static ReviewFareDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, because inflate would otherwise return parent
        // instead of the inflated view, and bind needs the layout's own root.
        View root = inflater.inflate(R.layout.dialog_review_fare, parent, false);
        if (attachToParent) {
            // root is added to parent before bind runs, so if bind then throws for a missing
            // child, root is already attached to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires a root that holds all fifteen ids below it; each failed lookup yields null, which
     * skips the rest of the nesting and lands on the throw at the end.
     */
    @NonNull
    public static ReviewFareDialogBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the first one that is missing.
        int id;
        // Lookups run in this order, so when several views are missing, only the first absent one
        // in this sequence, starting with btn_cancel, is named in the exception.
        id = R.id.btn_cancel;
        CommonButtonLightAccent cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton != null) {
            id = R.id.btn_purchase;
            CommonButtonLight purchaseButton = ViewBindings.findChildViewById(rootView, id);
            if (purchaseButton != null) {
                id = R.id.common_msg_error;
                MessageBar messageBar = ViewBindings.findChildViewById(rootView, id);
                if (messageBar != null) {
                    id = R.id.container_card;
                    LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
                    if (cardContainer != null) {
                        id = R.id.container_content;
                        LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
                        if (contentContainer != null) {
                            id = R.id.d_market_container_btn;
                            LinearLayoutDialogFooter buttonContainer = ViewBindings.findChildViewById(rootView, id);
                            if (buttonContainer != null) {
                                id = R.id.dialog_header;
                                TextViewDialogHeader header = ViewBindings.findChildViewById(rootView, id);
                                if (header != null) {
                                    id = R.id.dialog_message;
                                    TextViewPrimaryDark messageText = ViewBindings.findChildViewById(rootView, id);
                                    if (messageText != null) {
                                        id = R.id.icon_card;
                                        ImageViewAccent cardIcon = ViewBindings.findChildViewById(rootView, id);
                                        if (cardIcon != null) {
                                            id = R.id.text_card_bottom;
                                            TextViewPrimaryDark cardBottomText = ViewBindings.findChildViewById(rootView, id);
                                            if (cardBottomText != null) {
                                                id = R.id.text_card_top;
                                                TextViewPrimaryDark cardTopText = ViewBindings.findChildViewById(rootView, id);
                                                if (cardTopText != null) {
                                                    id = R.id.text_expiry_date;
                                                    TextView expiryDateText = ViewBindings.findChildViewById(rootView, id);
                                                    if (expiryDateText != null) {
                                                        id = R.id.text_fare_name;
                                                        TextViewPrimaryDark fareNameText = ViewBindings.findChildViewById(rootView, id);
                                                        if (fareNameText != null) {
                                                            id = R.id.text_fare_price;
                                                            TextViewPrimaryDark farePriceText = ViewBindings.findChildViewById(rootView, id);
                                                            if (farePriceText != null) {
                                                                id = R.id.text_start_date;
                                                                TextView startDateText = ViewBindings.findChildViewById(rootView, id);
                                                                if (startDateText != null) {
                                                                    // Reached only after every lookup succeeded; the
                                                                    // cast to RelativeLayout is the only check on the
                                                                    // root's own type and throws ClassCastException for
                                                                    // any other root.
                                                                    return new ReviewFareDialogBinding((RelativeLayout) rootView, cancelButton, purchaseButton, messageBar, cardContainer, contentContainer, buttonContainer, header, messageText, cardIcon, cardBottomText, cardTopText, expiryDateText, fareNameText, farePriceText, startDateText);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the id whose lookup failed; for example, if text_fare_price is missing, the
        // message ends with a resource name of the form package:id/text_fare_price.
        String missingId = rootView.getResources().getResourceName(id);
        // The error is thrown as a NullPointerException, not returned as null, so a caller never
        // receives a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
