/*
 * Broadcast receiver whose onReceive does nothing with any intent it receives.
 */
package com.lornevo.activities.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadListener : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
