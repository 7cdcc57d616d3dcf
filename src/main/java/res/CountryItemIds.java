package res;

import enr.transit.maf.R;

/**
 * View ids of a country row.
 */
public final class CountryItemIds {

    public static final int country_name = R.id.country_name;
    public static final int country_row = R.id.country_row;
    public static final int flag_image = R.id.flag_image;

}
