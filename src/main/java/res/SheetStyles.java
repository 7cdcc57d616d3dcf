package res;

import enr.transit.maf.R;

/**
 * Bottom sheet themes: standard and alternate (dark).
 */
public final class SheetStyles {

    public static final int standard = R.style.SheetStandard;
    public static final int alternate = R.style.SheetAlternate;

}
