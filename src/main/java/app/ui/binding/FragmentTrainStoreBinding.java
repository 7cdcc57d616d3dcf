/*
 * Binds R.layout.fragment_train_store to thirteen fields: twelve required child views and a nested
 * ImageButtonDetailBinding built from the R.id.header_inner view, all under a
 * CustomFragmentContainerRelative root. inflate inflates the layout unattached, optionally adds it
 * to the parent, and passes it to bind. bind checks each of the thirteen ids in a fixed order and
 * stops at the first one that is absent, throwing a NullPointerException that names it. A returned
 * instance therefore always has every field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.clientv2.control.TagList;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTrainStoreBinding {

  /**
   * Private and returned by getRootView; bind casts its argument to this type.
   */
  private final CustomFragmentContainerRelative rootView;

  public final CommonButtonRightIcon searchButton;

  public final LinearLayout departureContainer;

  public final CommonText departureDate;

  public final ActvStation departureStation;

  public final LinearLayout destinationContainer;

  public final ActvStation destinationStation;

  public final ListView storeList;

  public final CheckBox returnCheckbox;

  public final CommonText returnDate;

  public final TextViewPrimaryDark emptyLabel;

  public final TagList tagsSearch;

  /**
   * Built from the header_inner subtree during bind, after that view is confirmed present; the
   * lookup for reservationWarning comes after it.
   */
  public final ImageButtonDetailBinding header;

  public final TextViewAccent reservationWarning;

  /**
   * Called only from bind, once every lookup, including the header subtree, has succeeded.
   */
  private FragmentTrainStoreBinding(
      CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon searchButton,
      LinearLayout departureContainer,
      CommonText departureDate,
      ActvStation departureStation,
      LinearLayout destinationContainer,
      ActvStation destinationStation,
      ListView storeList,
      CheckBox returnCheckbox,
      CommonText returnDate,
      TextViewPrimaryDark emptyLabel,
      TagList tagsSearch,
      ImageButtonDetailBinding header,
      TextViewAccent reservationWarning
  ) {
    this.rootView = rootView;
    this.searchButton = searchButton;
    this.departureContainer = departureContainer;
    this.departureDate = departureDate;
    this.departureStation = departureStation;
    this.destinationContainer = destinationContainer;
    this.destinationStation = destinationStation;
    this.storeList = storeList;
    this.returnCheckbox = returnCheckbox;
    this.returnDate = returnDate;
    this.emptyLabel = emptyLabel;
    this.tagsSearch = tagsSearch;
    this.header = header;
    this.reservationWarning = reservationWarning;
  }

  public static FragmentTrainStoreBinding bind(View rootView) {
    // Tracks the id being searched; on a break it still names the missing view for the exception.
    int id;
    // The thirteen lookups run in order, and the first null leaves the block. For example, a
    // missing R.id.f_store_list stops there, so the return checkbox, return date, labels, header
    // and reservation warning are not searched.
    missingId: {
      id = R.id.f_store_btn_search;
      CommonButtonRightIcon fStoreBtnSearch = ViewBindings.findChildViewById(rootView, id);
      if (fStoreBtnSearch == null) {
        break missingId;
      }

      id = R.id.f_store_departure_container;
      LinearLayout fStoreDepartureContainer = ViewBindings.findChildViewById(rootView, id);
      if (fStoreDepartureContainer == null) {
        break missingId;
      }

      id = R.id.f_store_departure_date;
      CommonText fStoreDepartureDate = ViewBindings.findChildViewById(rootView, id);
      if (fStoreDepartureDate == null) {
        break missingId;
      }

      id = R.id.f_store_departure_station;
      ActvStation fStoreDepartureStation = ViewBindings.findChildViewById(rootView, id);
      if (fStoreDepartureStation == null) {
        break missingId;
      }

      id = R.id.f_store_destination_container;
      LinearLayout fStoreDestinationContainer = ViewBindings.findChildViewById(rootView, id);
      if (fStoreDestinationContainer == null) {
        break missingId;
      }

      id = R.id.f_store_destination_station;
      ActvStation fStoreDestinationStation = ViewBindings.findChildViewById(rootView, id);
      if (fStoreDestinationStation == null) {
        break missingId;
      }

      id = R.id.f_store_list;
      ListView fStoreList = ViewBindings.findChildViewById(rootView, id);
      if (fStoreList == null) {
        break missingId;
      }

      id = R.id.f_store_return_checkbox;
      CheckBox fStoreReturnCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fStoreReturnCheckbox == null) {
        break missingId;
      }

      id = R.id.f_store_return_date;
      CommonText fStoreReturnDate = ViewBindings.findChildViewById(rootView, id);
      if (fStoreReturnDate == null) {
        break missingId;
      }

      id = R.id.f_train_store_listview_empty;
      TextViewPrimaryDark fTrainStoreListviewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fTrainStoreListviewEmpty == null) {
        break missingId;
      }

      id = R.id.f_train_store_tags_search;
      TagList fTrainStoreTagsSearch = ViewBindings.findChildViewById(rootView, id);
      if (fTrainStoreTagsSearch == null) {
        break missingId;
      }

      // Found as a plain View and passed to ImageButtonDetailBinding.bind instead of being stored
      // directly.
      id = R.id.header_inner;
      View headerInner = ViewBindings.findChildViewById(rootView, id);
      if (headerInner == null) {
        break missingId;
      }
      // If this throws, the exception comes from the nested bind, not from this block's missing-id
      // message.
      ImageButtonDetailBinding header = ImageButtonDetailBinding.bind(headerInner);

      // Checked after the header, so a layout missing both views reports header_inner.
      id = R.id.txt_reservation_warning;
      TextViewAccent txtReservationWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtReservationWarning == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null; the cast throws
      // ClassCastException if the root is not a CustomFragmentContainerRelative.
      return new FragmentTrainStoreBinding((CustomFragmentContainerRelative) rootView,
          fStoreBtnSearch, fStoreDepartureContainer, fStoreDepartureDate, fStoreDepartureStation,
          fStoreDestinationContainer, fStoreDestinationStation, fStoreList, fStoreReturnCheckbox,
          fStoreReturnDate, fTrainStoreListviewEmpty, fTrainStoreTagsSearch, header,
          txtReservationWarning);
    }
    // Converts the stored numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FragmentTrainStoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentTrainStoreBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not forwarded, so inflate returns the layout root rather than the parent;
    // a non-null parent still provides layout params.
    View root = inflater.inflate(R.layout.fragment_train_store, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public CustomFragmentContainerRelative getRootView() {
    return rootView;
  }
}
