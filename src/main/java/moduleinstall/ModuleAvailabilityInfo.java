/*
 * Parcelable request naming the optional features to check or install, plus an availability flag
 * and two optional strings. mergeModules builds it from API objects by pooling their optional
 * features in a TreeSet ordered by ModuleSortOrder.COMPARATOR, and fromResponse applies that to a
 * ModuleInstallRequest with the flag true. writeToParcel writes the four fields under ids 1 to 4,
 * which ModuleAvailabilityInfoCreator reads back by the same ids.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class ModuleAvailabilityInfo extends AbstractSafeParcelable {
   public static final Parcelable.Creator<ModuleAvailabilityInfo> CREATOR = new ModuleAvailabilityInfoCreator();
   /**
    * Assigned in the static block at the end; it sets both the order and the duplicate removal in
    * mergeModules, since a TreeSet treats a compare result of 0 as the same element.
    */
   private static final Comparator SORT_ORDER;
   private final List modules;
   private final boolean available;
   /**
    * sourceId and label are null when built through mergeModules.
    */
   private final String sourceId;
   private final String label;

   public ModuleAvailabilityInfo(List modules, boolean available, String sourceId, String label) {
      // A parcel without field 1 leaves modules null in the creator, so this check throws
      // NullPointerException there.
      Preconditions.checkNotNull(modules);
      this.modules = modules;
      this.available = available;
      this.sourceId = sourceId;
      this.label = label;
   }

   // collects the modules of all given APIs into one sorted list without duplicates
   static ModuleAvailabilityInfo mergeModules(List apis, boolean available) {
      // Example: APIs with features f1, f2 and f2, f3 give [f1, f2, f3] in comparator order,
      // provided the two f2 compare as equal.
      TreeSet set = new TreeSet(SORT_ORDER);
      Iterator iterator = apis.iterator();

      while(iterator.hasNext()) {
         Collections.addAll(set, ((OptionalModuleApi)iterator.next()).getOptionalFeatures());
      }

      return new ModuleAvailabilityInfo(new ArrayList(set), available, (String)null, (String)null);
   }

   @Override
   public final boolean equals(Object other) {
      // All four fields must match; list equality is element by element in order, so the same
      // features in another order are not equal.
      if (other != null) {
         if (!(other instanceof ModuleAvailabilityInfo)) {
            return false;
         } else {
            ModuleAvailabilityInfo info = (ModuleAvailabilityInfo)other;
            return this.available == info.available && Objects.equal(this.modules, info.modules) && Objects.equal(this.sourceId, info.sourceId) && Objects.equal(this.label, info.label);
         }
      } else {
         return false;
      }
   }

   public static ModuleAvailabilityInfo fromResponse(ModuleInstallRequest request) {
      return mergeModules(request.getApis(), true);
   }

   @Override
   public final int hashCode() {
      // Uses the same four fields as equals, keeping equal objects' hash codes equal.
      return Objects.hashCode(this.available, this.modules, this.sourceId, this.label);
   }

   public List<Feature> getModules() {
      return this.modules;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      // These ids must match the creator's switch; with writeNull false, a null sourceId or label
      // is left out and reads back as null.
      SafeParcelWriter.writeTypedList(dest, 1, this.getModules(), false);
      SafeParcelWriter.writeBoolean(dest, 2, this.available);
      SafeParcelWriter.writeString(dest, 3, this.sourceId, false);
      SafeParcelWriter.writeString(dest, 4, this.label, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
   }

   static {
      SORT_ORDER = ModuleSortOrder.COMPARATOR;
   }
}
