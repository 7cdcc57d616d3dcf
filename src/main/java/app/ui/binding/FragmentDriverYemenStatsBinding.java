/*
 * Wraps the stats screen layout in one object whose public final fields point at its child views,
 * so callers reach each view without repeated lookups. Both inflate methods build the view tree
 * and pass it to bind, the only place where the fields are resolved. Callers can also use bind on
 * a tree inflated elsewhere. Each child must be present or bind throws, so a constructed binding
 * never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.CommonButton;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentDriverYemenStatsBinding {
  /**
   * Top of the inflated tree, kept private and handed out through getRoot so the caller can attach
   * or return the whole screen.
   */
  private final RelativeLayout rootView;

  public final TextView bannerLoading;

  public final ImageButtonAccent btnBack;

  public final ImageButtonAccent btnMenu;

  public final CommonButton btnMonth;

  public final CommonButton btnToday;

  public final CommonButton btnWeek;

  public final LinearLayout containerPeriod;

  public final CommonText tripsFilterPeriodEnd;

  public final CommonText tripsFilterPeriodStart;

  public final ListView list;

  public final TextViewPrimaryDark textBalance;

  /**
   * Private so that instances come only from bind, which has checked every argument for null
   * before calling it.
   */
  private FragmentDriverYemenStatsBinding(RelativeLayout rootView,
      TextView bannerLoading, ImageButtonAccent btnBack,
      ImageButtonAccent btnMenu, CommonButton btnMonth,
      CommonButton btnToday, CommonButton btnWeek,
      LinearLayout containerPeriod, CommonText tripsFilterPeriodEnd,
      CommonText tripsFilterPeriodStart, ListView list,
      TextViewPrimaryDark textBalance) {
    this.rootView = rootView;
    this.bannerLoading = bannerLoading;
    this.btnBack = btnBack;
    this.btnMenu = btnMenu;
    this.btnMonth = btnMonth;
    this.btnToday = btnToday;
    this.btnWeek = btnWeek;
    this.containerPeriod = containerPeriod;
    this.tripsFilterPeriodEnd = tripsFilterPeriodEnd;
    this.tripsFilterPeriodStart = tripsFilterPeriodStart;
    this.list = list;
    this.textBalance = textBalance;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentDriverYemenStatsBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container. Attaching
    // is off, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  public static FragmentDriverYemenStatsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. The parent still supplies
    // layout parameters, and the explicit addView below keeps root, not the parent, as the view
    // passed to bind. Passing true for attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_driver_yemen_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDriverYemenStatsBinding bind(View rootView) {
    // Set before each lookup and left unchanged when one fails, so after a break it identifies the
    // first missing view in lookup order.
    int id;
    // Any break leaves this block and skips the return, falling through to the exception below.
    missingId: {
      id = R.id.banner_loading;
      TextView bannerLoading = ViewBindings.findChildViewById(rootView, id);
      if (bannerLoading == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButtonAccent btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_menu;
      ImageButtonAccent btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btn_month;
      CommonButton btnMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnMonth == null) {
        break missingId;
      }

      id = R.id.btn_today;
      CommonButton btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.btn_week;
      CommonButton btnWeek = ViewBindings.findChildViewById(rootView, id);
      if (btnWeek == null) {
        break missingId;
      }

      id = R.id.container_period;
      LinearLayout containerPeriod = ViewBindings.findChildViewById(rootView, id);
      if (containerPeriod == null) {
        break missingId;
      }

      id = R.id.f_trips_filter_period_end;
      CommonText tripsFilterPeriodEnd = ViewBindings.findChildViewById(rootView, id);
      if (tripsFilterPeriodEnd == null) {
        break missingId;
      }

      id = R.id.f_trips_filter_period_start;
      CommonText tripsFilterPeriodStart = ViewBindings.findChildViewById(rootView, id);
      if (tripsFilterPeriodStart == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.text_balance;
      TextViewPrimaryDark textBalance = ViewBindings.findChildViewById(rootView, id);
      if (textBalance == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast to RelativeLayout comes after
      // them, so a root of another type fails here with ClassCastException rather than the
      // missing-view error.
      return new FragmentDriverYemenStatsBinding((RelativeLayout) rootView, bannerLoading, btnBack,
          btnMenu, btnMonth, btnToday, btnWeek, containerPeriod, tripsFilterPeriodEnd,
          tripsFilterPeriodStart, list, textBalance);
    }
    // Converts the numeric ID into its package-qualified resource name of the form
    // package:type/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
