/*
 * Names the two storage permissions the app asks for and judges a permission request's results,
 * passing it only when at least one result came back and none was denied.
 */
package zalnetec.hdvideoplayer.maxplayer.utils;

import android.Manifest;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** True when every result is granted; an empty result is an interrupted request. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        // One denied entry is enough: {GRANTED, DENIED} returns false at the second element.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
