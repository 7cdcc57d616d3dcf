/*
 * Rebuilds ModuleAvailabilityInfo from a parcel written by its writeToParcel. Fields are read by
 * id in any order until the end position from the header, unknown ids are skipped, and absent
 * fields keep their defaults: null list and strings, false flag.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ModuleAvailabilityInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String label = null;
      String sourceId = null;
      boolean available = false;
      ArrayList modules = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               modules = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
               break;
            case 2:
               available = SafeParcelReader.readBoolean(parcel, header);
               break;
            case 3:
               sourceId = SafeParcelReader.createString(parcel, header);
               break;
            case 4:
               label = SafeParcelReader.createString(parcel, header);
               break;
            default:
               // Skipping by header lets parcels with extra field ids still be read.
               SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      // Fails unless reading stopped exactly at the end given by the header.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ModuleAvailabilityInfo(modules, available, sourceId, label);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ModuleAvailabilityInfo[size];
   }
}
