/*
 * Binds the extended map fragment layout. Its views are a MapView with a progress overlay, a
 * bottom sheet with a header, back button, list and empty text, and a navigation panel with two
 * PathStopEditEx views and start and cancel buttons. It also has four switches, a trip plan
 * button, a location button and a nested header binding. inflate creates fragment_map_ex and
 * passes its root to bind, which resolves twenty-two children in a fixed order, wraps header_inner
 * in ImageButtonDetailBinding and builds the binding through the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.clientv2.maps.PathStopEditEx;
import com.garratro.billet.commonlib.control.BottomSheetListView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.google.android.gms.maps.MapView;

import enr.transit.maf.R;

public final class MapExFragmentBinding {
  private final CustomFragmentContainerRelative rootView;

  public final CommonButtonRightIcon btnTripPlan;

  /**
   * Found under f_map_btn_show_navigation; the field name drops the prefix that many of this
   * layout's ids carry.
   */
  public final ImageButtonAccent btnShowNavigation;

  /**
   * The MapView from Google Play services maps, found under f_map_map; bind only locates it and
   * calls nothing on it.
   */
  public final MapView map;

  /**
   * mapProgress is the LinearLayout found under f_map_progress, and mapProgressBar is the
   * ProgressBar under f_map_progress_bar. They are separate lookups, and bind fails if either is
   * absent.
   */
  public final LinearLayout mapProgress;

  public final ProgressBar mapProgressBar;

  public final RelativeLayout mapsBottomSheet;

  public final ImageButtonAccent mapsBottomSheetBtnBack;

  public final TextViewPrimaryDark mapsBottomSheetHeader;

  public final LinearLayout mapsBottomSheetTitleContainer;

  /**
   * Found under f_maps_btn_show_location and typed as a plain ImageButton, unlike the
   * ImageButtonAccent fields beside it.
   */
  public final ImageButton btnShowLocation;

  public final LinearLayout mapsContainerNav;

  /**
   * listview and listviewEmpty come from f_maps_listview and f_maps_listview_empty, and both must
   * be present for bind to return.
   */
  public final BottomSheetListView listview;

  public final TextViewPrimaryDark listviewEmpty;

  public final CommonButtonLightAccent navigationBtnCancel;

  public final CommonButtonLight navigationBtnStart;

  /**
   * Both PathStopEditEx fields come from f_maps_navigation_point_a and f_maps_navigation_point_b
   * respectively.
   */
  public final PathStopEditEx navigationPointA;

  public final PathStopEditEx navigationPointB;

  /**
   * A nested binding for the header_inner child rather than a view; bind creates it.
   */
  public final ImageButtonDetailBinding headerInner;

  /**
   * Each of the four SwitchAccent fields comes from the switch_ id matching its name, and bind
   * requires all four.
   */
  public final SwitchAccent switchRoutes;

  public final SwitchAccent switchStopBubbles;

  public final SwitchAccent switchTransport;

  public final SwitchAccent switchTransportBubbles;

  /**
   * Takes every view already resolved by bind in field order. Adding a field means changing this
   * signature and the call at the end of bind together.
   */
  private MapExFragmentBinding(CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon btnTripPlan, ImageButtonAccent btnShowNavigation, MapView map,
      LinearLayout mapProgress, ProgressBar mapProgressBar, RelativeLayout mapsBottomSheet,
      ImageButtonAccent mapsBottomSheetBtnBack, TextViewPrimaryDark mapsBottomSheetHeader,
      LinearLayout mapsBottomSheetTitleContainer, ImageButton btnShowLocation,
      LinearLayout mapsContainerNav, BottomSheetListView listview,
      TextViewPrimaryDark listviewEmpty, CommonButtonLightAccent navigationBtnCancel,
      CommonButtonLight navigationBtnStart, PathStopEditEx navigationPointA,
      PathStopEditEx navigationPointB, ImageButtonDetailBinding headerInner,
      SwitchAccent switchRoutes, SwitchAccent switchStopBubbles, SwitchAccent switchTransport,
      SwitchAccent switchTransportBubbles) {
    this.rootView = rootView;
    this.btnTripPlan = btnTripPlan;
    this.btnShowNavigation = btnShowNavigation;
    this.map = map;
    this.mapProgress = mapProgress;
    this.mapProgressBar = mapProgressBar;
    this.mapsBottomSheet = mapsBottomSheet;
    this.mapsBottomSheetBtnBack = mapsBottomSheetBtnBack;
    this.mapsBottomSheetHeader = mapsBottomSheetHeader;
    this.mapsBottomSheetTitleContainer = mapsBottomSheetTitleContainer;
    this.btnShowLocation = btnShowLocation;
    this.mapsContainerNav = mapsContainerNav;
    this.listview = listview;
    this.listviewEmpty = listviewEmpty;
    this.navigationBtnCancel = navigationBtnCancel;
    this.navigationBtnStart = navigationBtnStart;
    this.navigationPointA = navigationPointA;
    this.navigationPointB = navigationPointB;
    this.headerInner = headerInner;
    this.switchRoutes = switchRoutes;
    this.switchStopBubbles = switchStopBubbles;
    this.switchTransport = switchTransport;
    this.switchTransportBubbles = switchTransportBubbles;
  }

  public CustomFragmentContainerRelative getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from one and is attached
   * nowhere.
   */
  public static MapExFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MapExFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout parameters without
    // adding the view. addView below attaches only when attachToParent is true, and then parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_map_ex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves twenty-two children in the order below. The first missing child stops the search and
   * is reported by name, so later children are never checked.
   */
  public static MapExFragmentBinding bind(View rootView) {
    // Each lookup records its id first so the exception below can name the missing view.
    int id;
    // Breaking out of this labeled block skips the return and reaches the throw. The id variable
    // then holds the last id tried, which is the one that failed.
    missingId: {
      id = R.id.btn_trip_plan;
      CommonButtonRightIcon btnTripPlan = ViewBindings.findChildViewById(rootView, R.id.btn_trip_plan);
      if (btnTripPlan == null) {
        break missingId;
      }

      id = R.id.f_map_btn_show_navigation;
      ImageButtonAccent btnShowNavigation = ViewBindings.findChildViewById(rootView, R.id.f_map_btn_show_navigation);
      if (btnShowNavigation == null) {
        break missingId;
      }

      // Ids here mix prefixes: f_map_ for the map and its progress views, f_maps_ for the sheet,
      // list and navigation panel, and none for the trip plan button, header and switches. The
      // field names drop those prefixes.
      id = R.id.f_map_map;
      MapView map = ViewBindings.findChildViewById(rootView, R.id.f_map_map);
      if (map == null) {
        break missingId;
      }

      id = R.id.f_map_progress;
      LinearLayout mapProgress = ViewBindings.findChildViewById(rootView, R.id.f_map_progress);
      if (mapProgress == null) {
        break missingId;
      }

      id = R.id.f_map_progress_bar;
      ProgressBar mapProgressBar = ViewBindings.findChildViewById(rootView, R.id.f_map_progress_bar);
      if (mapProgressBar == null) {
        break missingId;
      }

      id = R.id.f_maps_bottom_sheet;
      RelativeLayout mapsBottomSheet = ViewBindings.findChildViewById(rootView, R.id.f_maps_bottom_sheet);
      if (mapsBottomSheet == null) {
        break missingId;
      }

      id = R.id.f_maps_bottom_sheet_btn_back;
      ImageButtonAccent mapsBottomSheetBtnBack = ViewBindings.findChildViewById(rootView, R.id.f_maps_bottom_sheet_btn_back);
      if (mapsBottomSheetBtnBack == null) {
        break missingId;
      }

      id = R.id.f_maps_bottom_sheet_header;
      TextViewPrimaryDark mapsBottomSheetHeader = ViewBindings.findChildViewById(rootView, R.id.f_maps_bottom_sheet_header);
      if (mapsBottomSheetHeader == null) {
        break missingId;
      }

      id = R.id.f_maps_bottom_sheet_title_container;
      LinearLayout mapsBottomSheetTitleContainer = ViewBindings.findChildViewById(rootView, R.id.f_maps_bottom_sheet_title_container);
      if (mapsBottomSheetTitleContainer == null) {
        break missingId;
      }

      id = R.id.f_maps_btn_show_location;
      ImageButton btnShowLocation = ViewBindings.findChildViewById(rootView, R.id.f_maps_btn_show_location);
      if (btnShowLocation == null) {
        break missingId;
      }

      id = R.id.f_maps_container_nav;
      LinearLayout mapsContainerNav = ViewBindings.findChildViewById(rootView, R.id.f_maps_container_nav);
      if (mapsContainerNav == null) {
        break missingId;
      }

      id = R.id.f_maps_listview;
      BottomSheetListView listview = ViewBindings.findChildViewById(rootView, R.id.f_maps_listview);
      if (listview == null) {
        break missingId;
      }

      id = R.id.f_maps_listview_empty;
      TextViewPrimaryDark listviewEmpty = ViewBindings.findChildViewById(rootView, R.id.f_maps_listview_empty);
      if (listviewEmpty == null) {
        break missingId;
      }

      id = R.id.f_maps_navigation_btn_cancel;
      CommonButtonLightAccent navigationBtnCancel = ViewBindings.findChildViewById(rootView, R.id.f_maps_navigation_btn_cancel);
      if (navigationBtnCancel == null) {
        break missingId;
      }

      id = R.id.f_maps_navigation_btn_start;
      CommonButtonLight navigationBtnStart = ViewBindings.findChildViewById(rootView, R.id.f_maps_navigation_btn_start);
      if (navigationBtnStart == null) {
        break missingId;
      }

      id = R.id.f_maps_navigation_point_a;
      PathStopEditEx navigationPointA = ViewBindings.findChildViewById(rootView, R.id.f_maps_navigation_point_a);
      if (navigationPointA == null) {
        break missingId;
      }

      id = R.id.f_maps_navigation_point_b;
      PathStopEditEx navigationPointB = ViewBindings.findChildViewById(rootView, R.id.f_maps_navigation_point_b);
      if (navigationPointB == null) {
        break missingId;
      }

      id = R.id.header_inner;
      // Looked up as a plain View and wrapped only after the null check, so
      // ImageButtonDetailBinding.bind never receives null. Anything it throws passes through
      // unchanged.
      View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
      if (headerInner == null) {
        break missingId;
      }
      ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);

      id = R.id.switch_routes;
      SwitchAccent switchRoutes = ViewBindings.findChildViewById(rootView, R.id.switch_routes);
      if (switchRoutes == null) {
        break missingId;
      }

      id = R.id.switch_stop_bubbles;
      SwitchAccent switchStopBubbles = ViewBindings.findChildViewById(rootView, R.id.switch_stop_bubbles);
      if (switchStopBubbles == null) {
        break missingId;
      }

      id = R.id.switch_transport;
      SwitchAccent switchTransport = ViewBindings.findChildViewById(rootView, R.id.switch_transport);
      if (switchTransport == null) {
        break missingId;
      }

      id = R.id.switch_transport_bubbles;
      SwitchAccent switchTransportBubbles = ViewBindings.findChildViewById(rootView, R.id.switch_transport_bubbles);
      if (switchTransportBubbles == null) {
        break missingId;
      }

      // The cast requires the root itself to be a CustomFragmentContainerRelative; otherwise
      // ClassCastException is thrown after all twenty-two lookups have passed.
      return new MapExFragmentBinding((CustomFragmentContainerRelative) rootView, btnTripPlan,
          btnShowNavigation, map, mapProgress, mapProgressBar, mapsBottomSheet,
          mapsBottomSheetBtnBack, mapsBottomSheetHeader, mapsBottomSheetTitleContainer,
          btnShowLocation, mapsContainerNav, listview, listviewEmpty, navigationBtnCancel,
          navigationBtnStart, navigationPointA, navigationPointB, binding_headerInner, switchRoutes,
          switchStopBubbles, switchTransport, switchTransportBubbles);
    }
    // Example: with switch_transport absent, the twenty lookups before it succeed, id holds
    // R.id.switch_transport, and switch_transport_bubbles is never looked up. The message then
    // carries switch_transport's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
