package moduleinstall;

import com.google.android.gms.common.Feature;

import java.util.Comparator;

/**
 * The order of the modules in a merged ModuleAvailabilityInfo: by name, then by version. (The
 * served play-services-base keeps its own comparator where code outside it can't reach it.)
 */
final class ModuleSortOrder {
   static final Comparator<Feature> COMPARATOR = (first, second) -> !first.getName().equals(second.getName())
         ? first.getName().compareTo(second.getName())
         : Long.compare(first.getVersion(), second.getVersion());

   private ModuleSortOrder() {
   }
}
