package inappcore

import android.content.SharedPreferences

/** Stored flags of the test-device bookkeeping. */
class DeviceSettings(private val preferences: SharedPreferences) {
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)
}

/** Whether this device is a test device or a fresh install, counted over campaign fetches. */
class TestDeviceTracker(val settings: DeviceSettings) {
    var isTestDevice: Boolean = settings.getBoolean("test_device", false)
    var isFreshInstall: Boolean = settings.getBoolean("fresh_install", true)
    var fetchCount: Int = 0
}
