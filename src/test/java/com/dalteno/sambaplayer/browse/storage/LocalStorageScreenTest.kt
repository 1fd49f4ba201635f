package com.dalteno.sambaplayer.browse.storage

import com.dalteno.sambaplayer.CacheManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.os.Environment
import androidx.core.content.ContextCompat

@RunWith(RobolectricTestRunner::class)
class LocalStorageScreenTest {
    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        println("DIRS " + ContextCompat.getExternalFilesDirs(app, null).toList())
        println("EXT " + Environment.getExternalStorageDirectory() + " " + Environment.getExternalStorageState())
        println("MUSIC " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC))
        println("CACHE " + CacheManager.getCachePath())
        for (f in ContextCompat.getExternalFilesDirs(app, null)) {
            var g: java.io.File? = f
            while (g != null) { println("  " + g + " -> " + storage.MountStateReader.getState(g)); g = g.parentFile }
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val sd = org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard1")
        println("SD " + sd + " " + sd.exists())
        println("DIRS2 " + ContextCompat.getExternalFilesDirs(app, null).toList())
        println("LIST2 " + StorageLocator.listStorages(app).map { it.path + " " + it.rootType + " " + it.removable })
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_REMOVED)
        println("DIRS3 " + ContextCompat.getExternalFilesDirs(app, null).toList())
        println("LIST3 " + StorageLocator.listStorages(app).map { it.path + " " + it.rootType + " " + it.removable })
        println("LIST " + StorageLocator.listStorages(app).map { it.path + " " + it.rootType + " " + it.removable })
    }
}
