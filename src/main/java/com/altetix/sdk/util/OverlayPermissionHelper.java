/*
 * On Android 6.0 and later, for an app targeting API 23 or higher, asks for the
 * draw-over-other-apps permission when it is missing. It shows a toast and opens the system
 * settings page for this package with request code 10, so the result comes back to the activity's
 * onActivityResult. Any exception during the check or launch is printed and swallowed.
 */
package com.altetix.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class OverlayPermissionHelper
{
    public static void requestOverlayPermission(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (targetsAndroidM(activity))
            {
                try
                {
                    if (!Settings.canDrawOverlays(activity))
                    {
                        Toast.makeText(activity, "无悬浮窗权限,请开启!", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 10);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads this package's targetSdkVersion; a failed lookup gives false, so no request is made.
     */
    private static boolean targetsAndroidM(Activity activity)
    {
        boolean ret = false;
        try
        {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    0);

            ret = info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
