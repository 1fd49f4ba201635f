/*
 * Holds or releases a partial CPU wake lock and a full-mode Wi-Fi lock together, so the CPU and
 * Wi-Fi stay on while the locks are held. setLocksHeld checks isHeld before each acquire or
 * release, so repeated calls with the same value change nothing and only log.
 */
package app.service

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import logging.AppLog

internal class WakeLockManager(context: Context) {
    /**
     * A partial wake lock keeps the CPU running while the screen may turn off.
     */
    private val wakeLock: PowerManager.WakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "SambaPlayer:CPUPartial"
        )
    /**
     * Fetched from the application context, since a WifiManager taken from other contexts can leak
     * them.
     */
    private val wifiLock: WifiManager.WifiLock = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE)
        .let { it as WifiManager }
        .createWifiLock(WifiManager.WIFI_MODE_FULL, "SambaPlayer:WiFi")

    /**
     * Locks are acquired with no timeout, so they stay held until setLocksHeld(false) is called.
     */
    @SuppressLint("WakelockTimeout")
    fun setLocksHeld(held: Boolean) {
        AppLog.info("Requesting WakeLocks: %s", if (held) "ON" else "OFF")
        if (held) {
            if (!wakeLock.isHeld) {
                AppLog.info("Acquire CPU Lock...")
                wakeLock.acquire()
                AppLog.info("CPU Lock %s", if (wakeLock.isHeld) "acquired" else "failed to acquire!")
            } else AppLog.info("CPU Lock already held.")
            if (!wifiLock.isHeld) {
                AppLog.info("Acquire Wifi Lock...")
                wifiLock.acquire()
                AppLog.info("Wifi Lock %s", if (wifiLock.isHeld) "acquired" else "failed to acquire!")
            } else AppLog.info("Wifi Lock already held.")
        } else {
            if (wakeLock.isHeld) {
                AppLog.info("Release CPU Lock...")
                wakeLock.release()
                // isHeld is read again after release to log whether the release took effect.
                AppLog.info("CPU Lock %s", if (wakeLock.isHeld) "failed to release!" else "released")
            } else AppLog.info("CPU Lock wasn't held.")
            if (wifiLock.isHeld) {
                AppLog.info("Release Wifi Lock...")
                wifiLock.release()
                AppLog.info("Wifi Lock %s", if (wifiLock.isHeld) "failed to release!" else "released")
            } else AppLog.info("Wifi Lock wasn't held.")
        }
    }

}
