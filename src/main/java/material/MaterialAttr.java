package material;

import enr.transit.maf.R;

/**
 * Material theme attributes used as default styles.
 */
public final class MaterialAttr {

    public static final int floatingActionButtonStyle = R.attr.floatingActionButtonStyle;

}
