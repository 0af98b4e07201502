package sia.filetransfer.sharefile.permissions;

/**
 * Told when every requested permission is granted.
 */
public interface PermissionCallback {
    void onGranted();
}
