package res;

import enr.transit.maf.R;

/**
 * Layouts of a country row and of a bottom sheet's item.
 */
public final class CountryItemLayouts {

    public static final int country_item = R.layout.country_item;
    public static final int item = R.layout.sheet_item;

}
