package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.NameVersion;
import safeparcel.ParcelReader;

import java.util.ArrayList;

public final class ModuleAvailabilityInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Fields are read until the end position of this object is reached.
      int end = ParcelReader.readObjectEnd(parcel);
      String label = null;
      String sourceId = null;
      boolean available = false;
      ArrayList modules = null;

      while(parcel.dataPosition() < end) {
         int header = ParcelReader.readFieldHeader(parcel);
         // Fields absent from the parcel keep their defaults here, so modules stays null without
         // field 1.
         switch (ParcelReader.getFieldId(header)) {
            case 1:
               modules = ParcelReader.readTypedList(parcel, header, NameVersion.CREATOR);
               break;
            case 2:
               available = ParcelReader.readBoolean(parcel, header);
               break;
            case 3:
               sourceId = ParcelReader.readString(parcel, header);
               break;
            case 4:
               label = ParcelReader.readString(parcel, header);
               break;
            // Unknown field ids are skipped, so a parcel with extra fields still parses.
            default:
               ParcelReader.skipField(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new ModuleAvailabilityInfo(modules, available, sourceId, label);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ModuleAvailabilityInfo[size];
   }
}
