/*
 * Binds R.layout.fragment_tags_dsk to a RecyclerView, a FabAccent, two TextViewPrimaryDark labels,
 * a SwipeRefreshLayout and a nested ImageButtonDetailBinding for the header, rooted at a
 * CustomFragmentContainerRelative. Both inflate overloads end in bind. bind looks up the six ids
 * in a fixed order and throws a NullPointerException naming the first one missing. All fields are
 * final and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTagsDskBinding {

  private final CustomFragmentContainerRelative rootView;

  /**
   * Bound from R.id.ac_main_tags_list; the layout must keep that id, since bind fails without it.
   */
  public final RecyclerView recyclerView;

  public final FabAccent fab;

  public final TextViewPrimaryDark noTagsLower;

  public final TextViewPrimaryDark noTagsUpper;

  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Wraps the subtree under R.id.header_inner rather than a single view.
   */
  public final ImageButtonDetailBinding header;

  private FragmentTagsDskBinding(
      CustomFragmentContainerRelative rootView,
      RecyclerView recyclerView,
      FabAccent fab,
      TextViewPrimaryDark noTagsLower,
      TextViewPrimaryDark noTagsUpper,
      SwipeRefreshLayout swipeRefresh,
      ImageButtonDetailBinding header
  ) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.fab = fab;
    this.noTagsLower = noTagsLower;
    this.noTagsUpper = noTagsUpper;
    this.swipeRefresh = swipeRefresh;
    this.header = header;
  }

  public static FragmentTagsDskBinding bind(View rootView) {
    // Keeps the id of the current lookup so the failure path can name it.
    int id;
    // Example: if f_tags_label_no_tags_upper is absent, the block breaks there with id still set
    // to it, and the swipe holder and header are never searched.
    missingId: {
      id = R.id.ac_main_tags_list;
      RecyclerView acMainTagsList = ViewBindings.findChildViewById(rootView, id);
      if (acMainTagsList == null) {
        break missingId;
      }

      id = R.id.f_tags_fab;
      FabAccent fTagsFab = ViewBindings.findChildViewById(rootView, id);
      if (fTagsFab == null) {
        break missingId;
      }

      id = R.id.f_tags_label_no_tags_lower;
      TextViewPrimaryDark fTagsLabelNoTagsLower = ViewBindings.findChildViewById(rootView, id);
      if (fTagsLabelNoTagsLower == null) {
        break missingId;
      }

      id = R.id.f_tags_label_no_tags_upper;
      TextViewPrimaryDark fTagsLabelNoTagsUpper = ViewBindings.findChildViewById(rootView, id);
      if (fTagsLabelNoTagsUpper == null) {
        break missingId;
      }

      id = R.id.f_tags_swipe_holder;
      SwipeRefreshLayout fTagsSwipeHolder = ViewBindings.findChildViewById(rootView, id);
      if (fTagsSwipeHolder == null) {
        break missingId;
      }

      id = R.id.header_inner;
      View headerInner = ViewBindings.findChildViewById(rootView, id);
      if (headerInner == null) {
        break missingId;
      }
      // Only called once headerInner is non-null.
      ImageButtonDetailBinding header = ImageButtonDetailBinding.bind(headerInner);

      // The cast needs the root to be a CustomFragmentContainerRelative; otherwise
      // ClassCastException is thrown.
      return new FragmentTagsDskBinding((CustomFragmentContainerRelative) rootView,
          acMainTagsList, fTagsFab, fTagsLabelNoTagsLower, fTagsLabelNoTagsUpper,
          fTagsSwipeHolder, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FragmentTagsDskBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentTagsDskBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so the layout root is returned. A non-null parent still
    // gives it layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_tags_dsk, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public CustomFragmentContainerRelative getRootView() {
    return rootView;
  }
}
