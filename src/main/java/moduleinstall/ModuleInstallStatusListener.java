/*
 * Remote progress listener interface; each install status update arrives through onStatusUpdate.
 */
package moduleinstall;

import android.os.IInterface;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

public interface ModuleInstallStatusListener extends IInterface {
   void onStatusUpdate(ModuleInstallStatusUpdate update);
}
