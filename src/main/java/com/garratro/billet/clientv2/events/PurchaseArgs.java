/*
 * Carries a SeatMapPayload to the seat selection dialog. The public constructor builds the payload
 * from the sector and price, using the currency code set in app settings, and the payload is the
 * only thing written to or read from a Parcel.
 */
package com.garratro.billet.clientv2.events;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.CurrencyUnit;

import com.garratro.billet.commonlib.model.settings.AppSettings;

public class PurchaseArgs implements Parcelable
{
    public final SeatMapPayload payload;

    public PurchaseArgs(double price, String sectorName)
    {
        CurrencyUnit currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        payload = new SeatMapPayload(currency, sectorName, price);
    }

    protected PurchaseArgs(Parcel parcel)
    {
        // Reads back the payload that writeToParcel wrote, with SeatMapPayload's class loader
        // resolving its type.
        payload = parcel.readParcelable(SeatMapPayload.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(payload, flags);
    }

    public static final Creator<PurchaseArgs> CREATOR = new Creator<PurchaseArgs>()
    {
        @Override
        public PurchaseArgs createFromParcel(Parcel parcel)
        {
            return new PurchaseArgs(parcel);
        }

        @Override
        public PurchaseArgs[] newArray(int size)
        {
            return new PurchaseArgs[size];
        }
    };
}
