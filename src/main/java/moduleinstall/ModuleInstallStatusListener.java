package moduleinstall;

import android.os.IInterface;

import modules.StatusUpdate;

/**
 * Receives progress updates while modules install.
 */
public interface ModuleInstallStatusListener extends IInterface {
   void onStatusUpdate(StatusUpdate update);
}
