/*
 * Opens the system app-details settings screen for a given package and waits for a result that
 * comes back to the activity under Code.REQUEST_SETTING_APP_DETAILS.
 */
package com.lornevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lornevo.mediascan.Code;

public class SettingsUtils {
    public static void startMyApplicationDetailsForResult(Activity activity, String packageName) {
        // ACTION_APPLICATION_DETAILS_SETTINGS takes the target app as a "package:" scheme URI.
        Uri packageURI = Uri.parse("package:"+packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
        activity.startActivityForResult(intent,Code.REQUEST_SETTING_APP_DETAILS);
    }
}
