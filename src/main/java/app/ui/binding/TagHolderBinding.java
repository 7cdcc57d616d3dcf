/*
 * Binds the item_holder_tag_dsk layout, whose root is a BottomSheetScrollView, and exposes its
 * single required child, the tags container. inflate inflates unattached, adds the root to the
 * parent on request, and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.BottomSheetScrollView;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class TagHolderBinding {
  @NonNull
  private final BottomSheetScrollView rootView;

  @NonNull
  public final LinearLayout tagsContainer;

  private TagHolderBinding(@NonNull BottomSheetScrollView rootView,
      @NonNull LinearLayout tagsContainer) {
    this.rootView = rootView;
    this.tagsContainer = tagsContainer;
  }

  @NonNull
  public BottomSheetScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so a true attachToParent needs a non-null parent. A null
    // parent is only valid with false.
    View root = inflater.inflate(R.layout.item_holder_tag_dsk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagHolderBinding bind(@NonNull View rootView) {
    // The required child is looked up; if missing, it is reported by name.
    int id;
    missingId: {
      id = R.id.container_tags;
      LinearLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      // The cast assumes the root is a BottomSheetScrollView. Any other root type throws
      // ClassCastException after the child has been found.
      return new TagHolderBinding((BottomSheetScrollView) rootView, tagsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
