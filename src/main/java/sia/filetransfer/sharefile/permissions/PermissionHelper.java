package sia.filetransfer.sharefile.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Calls back at once when all permissions are granted. Otherwise it asks for the missing ones;
 * the caller requests again (e.g. in onResume) to learn that they were granted.
 */
public final class PermissionHelper {

    public static final int REQUEST_CODE = 100;

    public static void request(Activity activity, String[] permissions, String rationale, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
