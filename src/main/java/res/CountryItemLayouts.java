package res;

import enr.transit.maf.R;

/**
 * Layout of a row in the country picker.
 */
public final class CountryItemLayouts {
    public static final int country_item = R.layout.country_item;

    private CountryItemLayouts() {
    }
}
