/*
 * Publishes two resource identifiers as static constants for other code.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import enr.transit.maf.R;

public final class ResourceIdsA {

    public final static int firstResId=R.drawable.contactless_qr_3x;
    public final static int secondResId=R.drawable.contactless_qr_here;
}
