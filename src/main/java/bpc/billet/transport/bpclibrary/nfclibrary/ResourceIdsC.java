/*
 * Publishes two resource identifiers as static constants for other code.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import enr.transit.maf.R;

public final class ResourceIdsC {

    public final static int firstResId=R.layout.mainactivity3;
    public final static int secondResId=R.layout.mainactivity4;
}
