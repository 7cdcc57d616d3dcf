/*
 * Gives typed access to the trip planning fragment layout, R.layout.fragment_trip_plan, whose root
 * is a CustomFragmentContainerRelative. inflate creates the view tree and passes its root to bind,
 * and getRoot returns that root for the fragment to display. bind finds sixteen required children
 * in a fixed order. One of them, header_inner, is handed on to ImageButtonDetailBinding.bind, and
 * the resulting nested binding is stored in place of the raw view. A missing child stops bind with
 * a NullPointerException that names that child's id. Every field is final and set once, in the
 * private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.clientv2.maps.PathStopEditEx;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageButtonAccent;

import app.ui.binding2.ImageButtonDetailBinding;
import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class TripPlanFragmentBinding {
    /**
     * The root passed to bind, cast to CustomFragmentContainerRelative there and returned
     * unchanged by getRoot.
     */
    @NonNull
    private final CustomFragmentContainerRelative rootView;

    @NonNull
    public final LinearLayout banner;

    @NonNull
    public final CommonButtonRightIcon chooseButton;

    @NonNull
    public final CommonButtonRightIcon locationButton;

    @NonNull
    public final CommonButtonRightIcon searchButton;

    @NonNull
    public final LinearLayout endContent;

    @NonNull
    public final LinearLayout startContent;

    @NonNull
    public final TripPointDot endDot;

    @NonNull
    public final TripPointDot startDot;

    @NonNull
    public final LinearLayout searchResultContainer;

    /**
     * Typed as plain View, so the lookup accepts any view class under f_trip_plan_spacer; it is
     * still required, and a layout without it fails in bind.
     */
    @NonNull
    public final View spacer;

    @NonNull
    public final ImageButtonAccent swapButton;

    @NonNull
    public final FrameLayout swapContainer;

    @NonNull
    public final PathStopEditEx endText;

    @NonNull
    public final PathStopEditEx startText;

    /**
     * Holds the binding built from the header_inner view rather than the view itself, so callers
     * reach the included header's views through this object.
     */
    @NonNull
    public final ImageButtonDetailBinding headerInner;

    @NonNull
    public final ListView recentList;

    /**
     * Private, so bind is the only source of instances and every field passed in has already
     * passed its null check.
     */
    private TripPlanFragmentBinding(@NonNull CustomFragmentContainerRelative rootView,
            @NonNull LinearLayout banner, @NonNull CommonButtonRightIcon chooseButton,
            @NonNull CommonButtonRightIcon locationButton,
            @NonNull CommonButtonRightIcon searchButton, @NonNull LinearLayout endContent,
            @NonNull LinearLayout startContent, @NonNull TripPointDot endDot,
            @NonNull TripPointDot startDot, @NonNull LinearLayout searchResultContainer,
            @NonNull View spacer, @NonNull ImageButtonAccent swapButton,
            @NonNull FrameLayout swapContainer, @NonNull PathStopEditEx endText,
            @NonNull PathStopEditEx startText, @NonNull ImageButtonDetailBinding headerInner,
            @NonNull ListView recentList) {
        this.rootView = rootView;
        this.banner = banner;
        this.chooseButton = chooseButton;
        this.locationButton = locationButton;
        this.searchButton = searchButton;
        this.endContent = endContent;
        this.startContent = startContent;
        this.endDot = endDot;
        this.startDot = startDot;
        this.searchResultContainer = searchResultContainer;
        this.spacer = spacer;
        this.swapButton = swapButton;
        this.swapContainer = swapContainer;
        this.endText = endText;
        this.startText = startText;
        this.headerInner = headerInner;
        this.recentList = recentList;
    }

    /**
     * Returns the root that bind received, which inflate created from fragment_trip_plan.
     */
    @NonNull
    public CustomFragmentContainerRelative getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root's layout_ attributes are not turned into layout params
     * until the caller attaches the view.
     */
    @NonNull
    public static TripPlanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent lets the inflater build the root's layout params even when attachToParent
     * is false; attachToParent true with a null parent fails at addView.
     */
    @NonNull
    public static TripPlanFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the inflated root, not parent, which is
        // the view bind must receive.
        View root = inflater.inflate(R.layout.fragment_trip_plan, parent, false);
        // Attaching happens before bind, so if bind throws, root is left attached to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must contain every id below; findChildViewById returns null for an absent id, and
     * that null skips all deeper lookups and falls through to the throw.
     */
    @NonNull
    public static TripPlanFragmentBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the first one that is missing.
        int id;
        // The lookup order fixes which id the exception names: with both banner and list_recent
        // missing, only banner is reported, because it is checked first.
        id = R.id.banner;
        LinearLayout banner = ViewBindings.findChildViewById(rootView, id);
        if (banner != null) {
            id = R.id.f_trip_plan_btn_choose;
            CommonButtonRightIcon chooseButton = ViewBindings.findChildViewById(rootView, id);
            if (chooseButton != null) {
                id = R.id.f_trip_plan_btn_location;
                CommonButtonRightIcon locationButton = ViewBindings.findChildViewById(rootView, id);
                if (locationButton != null) {
                    id = R.id.f_trip_plan_btn_search;
                    CommonButtonRightIcon searchButton = ViewBindings.findChildViewById(rootView, id);
                    if (searchButton != null) {
                        id = R.id.f_trip_plan_content_end;
                        LinearLayout endContent = ViewBindings.findChildViewById(rootView, id);
                        if (endContent != null) {
                            id = R.id.f_trip_plan_content_start;
                            LinearLayout startContent = ViewBindings.findChildViewById(rootView, id);
                            if (startContent != null) {
                                id = R.id.f_trip_plan_dot_end;
                                TripPointDot endDot = ViewBindings.findChildViewById(rootView, id);
                                if (endDot != null) {
                                    id = R.id.f_trip_plan_dot_start;
                                    TripPointDot startDot = ViewBindings.findChildViewById(rootView, id);
                                    if (startDot != null) {
                                        id = R.id.f_trip_plan_search_result_container;
                                        LinearLayout searchResultContainer = ViewBindings.findChildViewById(rootView, id);
                                        if (searchResultContainer != null) {
                                            id = R.id.f_trip_plan_spacer;
                                            View spacer = ViewBindings.findChildViewById(rootView, id);
                                            if (spacer != null) {
                                                id = R.id.f_trip_plan_swap;
                                                ImageButtonAccent swapButton = ViewBindings.findChildViewById(rootView, id);
                                                if (swapButton != null) {
                                                    id = R.id.f_trip_plan_swap_container;
                                                    FrameLayout swapContainer = ViewBindings.findChildViewById(rootView, id);
                                                    if (swapContainer != null) {
                                                        id = R.id.f_trip_plan_text_end;
                                                        PathStopEditEx endText = ViewBindings.findChildViewById(rootView, id);
                                                        if (endText != null) {
                                                            id = R.id.f_trip_plan_text_start;
                                                            PathStopEditEx startText = ViewBindings.findChildViewById(rootView, id);
                                                            if (startText != null) {
                                                                id = R.id.header_inner;
                                                                // Found as a plain View because its views are bound
                                                                // separately; a missing header_inner leaves id at
                                                                // R.id.header_inner for the error message.
                                                                View headerInner = ViewBindings.findChildViewById(rootView, id);
                                                                if (headerInner != null) {
                                                                    // The nested bind runs before list_recent is looked
                                                                    // up, so any failure it raises surfaces before a
                                                                    // missing list_recent could be reported.
                                                                    ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);
                                                                    id = R.id.list_recent;
                                                                    ListView recentList = ViewBindings.findChildViewById(rootView, id);
                                                                    if (recentList != null) {
                                                                        // Reached only when all sixteen lookups and the
                                                                        // nested bind succeeded; the root cast throws
                                                                        // ClassCastException if the root is not a
                                                                        // CustomFragmentContainerRelative.
                                                                        return new TripPlanFragmentBinding((CustomFragmentContainerRelative) rootView, banner, chooseButton, locationButton, searchButton, endContent, startContent, endDot, startDot, searchResultContainer, spacer, swapButton, swapContainer, endText, startText, binding_headerInner, recentList);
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
        }
        // id holds the last id assigned, which is the one whose lookup failed; for example, if
        // f_trip_plan_swap is missing, the name has the form package:id/f_trip_plan_swap.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException carrying the resource name, so a layout missing a required view
        // fails at bind time rather than returning a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
