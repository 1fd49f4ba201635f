/*
 * Requests WRITE_EXTERNAL_STORAGE from the given activity only when it is not already granted. The
 * user's answer arrives in the activity's onRequestPermissionsResult with request code 1.
 */
package com.dalteno.sambaplayer.ui.main

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object StoragePermissions {
    @JvmStatic
    fun requestStoragePermission(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                arrayOf(WRITE_EXTERNAL_STORAGE), 1)
        }
    }
}
