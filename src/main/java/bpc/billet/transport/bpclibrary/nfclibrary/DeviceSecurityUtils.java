/*
 * Asks the system KeyguardManager whether the device has a secure lock and whether the lock screen
 * is currently shown. Each call fetches the service from the given Context again, and nothing is
 * cached.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public final class DeviceSecurityUtils {

    public static boolean isSecure(Context context) {
        return queryDeviceSecure(context);
    }

    private static boolean queryDeviceSecure(Context context) {
        KeyguardManager keyguardManager=(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceSecure();
    }

    static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager=(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // API 28 and later use isKeyguardLocked; older releases use inKeyguardRestrictedInputMode
        // instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            return keyguardManager.isKeyguardLocked();
        } else {
            return  keyguardManager.inKeyguardRestrictedInputMode();
        }
    }

}
