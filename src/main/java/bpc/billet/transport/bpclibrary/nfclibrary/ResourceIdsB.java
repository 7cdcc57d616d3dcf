/*
 * Publishes one resource identifier as a static constant.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import enr.transit.maf.R;

public final class ResourceIdsB {

    public final static int resId=R.drawable.contactless_place;
}
