// Stands in for ExoPlayer's util class (shrunk l.x); only the user-agent builder is used.
package com.google.android.exoplayer2.l;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class x {
    /** Returns "name/versionName (Android release)". */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
