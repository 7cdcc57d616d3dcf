/*
 * Receiving side of the progress listener: it registers under the descriptor string and turns each
 * incoming update into an onStatusUpdate call, which StatusListenerForwarder implements.
 */
package moduleinstall;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

/**
 * Stub for install progress. Only code 1 is handled, carrying one ModuleInstallStatusUpdate; other codes return
 * false.
 */
public abstract class ModuleInstallStatusListenerStub extends zab implements ModuleInstallStatusListener {
   public ModuleInstallStatusListenerStub() {
      super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallStatusListener");
   }

   @Override
   protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
      if (code != 1) {
         return false;
      } else {
         // The update is read before zac.zab is called and the listener runs.
         ModuleInstallStatusUpdate update = (ModuleInstallStatusUpdate)zac.zaa(data, ModuleInstallStatusUpdate.CREATOR);
         zac.zab(data);
         this.onStatusUpdate(update);
         return true;
      }
   }
}
