/*
 * Exposes one view id from R as a constant.
 */
package app.viewmodel;

import enr.transit.maf.R;

public final class ResourceIds {
    public static final int viewId = R.id.view_tree_view_model_store_owner;
}
