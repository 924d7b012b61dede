/*
 * Holds the app's package installer and content resolver in a view model that outlives
 * configuration changes.
 */
package com.lornevo.androidq

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

class MainMotor(app: Application) : AndroidViewModel(app) {

    private val installer  = app.packageManager.packageInstaller

    private val resolver = app.contentResolver

    fun install(apkUri:Uri){
        viewModelScope
    }



}
