package lib.downloader.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Whether the app may post notifications, and the way to ask for it.
 */
public class NoticePermission {

    /**
     * Read from the platform: on API 33+ the POST_NOTIFICATIONS permission must be granted, and
     * notifications must not be switched off for the app.
     */
    public static boolean isGranted(Context context) {
        // Before API 33 there is no runtime permission; only the app-wide switch counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // This reads the app-wide switch only; per-channel settings are not checked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (where switching notifications on also grants the
     * API 33 permission); the activity gets onActivityResult with requestCode on its return.
     */
    public static void request(Activity activity, int requestCode) {
        String packageName = activity.getPackageName();
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app notification settings screen exists from API 26; older versions open the app
            // details page.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        try {
            // Only the return matters here; the state is read again with isGranted.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)), requestCode);
        }
    }
}
