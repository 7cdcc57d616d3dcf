package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import api.ModuleApi;
import app.parcel.NameVersion;
import common.Checks;
import common.ObjectUtils;
import modules.InstallRequest;
import safeparcel.ParcelWriter;
import safeparcel.ParcelableBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Parcelable set of modules with an availability flag, an optional source id and an optional
 * label. The field ids 1 to 4 written here must match the switch in ModuleAvailabilityInfoCreator.
 */
public class ModuleAvailabilityInfo extends ParcelableBase {
   public static final Parcelable.Creator<ModuleAvailabilityInfo> CREATOR = new ModuleAvailabilityInfoCreator();
   private static final Comparator SORT_ORDER;
   private final List modules;
   private final boolean available;
   private final String sourceId;
   private final String label;

   public ModuleAvailabilityInfo(List modules, boolean available, String sourceId, String label) {
      // modules must be non-null. The list is stored as given, not copied.
      Checks.notNull(modules);
      this.modules = modules;
      this.available = available;
      this.sourceId = sourceId;
      this.label = label;
   }

   // collects the modules of all given APIs into one sorted list without duplicates
   static ModuleAvailabilityInfo mergeModules(List apis, boolean available) {
      // The TreeSet keeps entries sorted by SORT_ORDER and drops any the comparator treats as
      // equal. The merged list therefore has no duplicates, whatever the API order.
      TreeSet set = new TreeSet(SORT_ORDER);
      Iterator iterator = apis.iterator();

      while(iterator.hasNext()) {
         Collections.addAll(set, ((ModuleApi)iterator.next()).getNameVersions());
      }

      // Merged results never carry a source id or label.
      return new ModuleAvailabilityInfo(new ArrayList(set), available, (String)null, (String)null);
   }

   @Override
   public final boolean equals(Object other) {
      if (other != null) {
         if (!(other instanceof ModuleAvailabilityInfo)) {
            return false;
         } else {
            ModuleAvailabilityInfo info = (ModuleAvailabilityInfo)other;
            // Equality covers all four fields, matching hashCode.
            return this.available == info.available && ObjectUtils.equal(this.modules, info.modules) && ObjectUtils.equal(this.sourceId, info.sourceId) && ObjectUtils.equal(this.label, info.label);
         }
      } else {
         return false;
      }
   }

   public static ModuleAvailabilityInfo fromResponse(InstallRequest request) {
      return mergeModules(request.getApis(), true);
   }

   @Override
   public final int hashCode() {
      return ObjectUtils.hash(this.available, this.modules, this.sourceId, this.label);
   }

   public List<NameVersion> getModules() {
      return this.modules;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      // Changing an id or adding a field needs the same change in the creator's switch.
      int start = ParcelWriter.beginObject(dest);
      ParcelWriter.writeTypedList(dest, 1, this.getModules(), false);
      ParcelWriter.writeBoolean(dest, 2, this.available);
      ParcelWriter.writeString(dest, 3, this.sourceId, false);
      ParcelWriter.writeString(dest, 4, this.label, false);
      ParcelWriter.finishObject(dest, start);
   }

   static {
      SORT_ORDER = ModuleSortOrder.COMPARATOR;
   }
}
