/*
 * Defines the intent action and extra keys used by DownloadService's start helpers and by
 * onHandleIntent, visible only inside this module.
 */
@file:JvmName("DownloadServiceKt")

package com.lornevo.activities.manager

internal const val ACTION_DOWNLOAD = "com.lornevo.activities.manager.action.DOWNLOAD"
internal const val ACTION_BAZ = "com.lornevo.activities.manager.action.BAZ"
internal const val EXTRA_URL = "com.lornevo.activities.manager.extra.URL"
internal const val EXTRA_FILE_NAME = "com.lornevo.activities.manager.extra.FILE_NAME"
