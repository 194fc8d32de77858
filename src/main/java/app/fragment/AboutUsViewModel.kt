/*
 * Both values are computed once, when the view model is created, and never change afterwards.
 */
package app.fragment

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import `in`.ralmerio.mohit.bible.R
import analytics.AnalyticsTracker

/**
 * View model of the About screen: the about text and the app version line.
 */
class AboutUsViewModel(app: Application, val analyticsTracker: AnalyticsTracker) : ViewModel() {

    /**
     * getText keeps any styling spans in the string resource.
     */
    val aboutText: LiveData<CharSequence> = MutableLiveData(app.getText(R.string.about_us_text))

    /**
     * Joins the app_version string and the installed version name with one space.
     */
    val appVersion: LiveData<CharSequence> = MutableLiveData(
        "${app.getString(R.string.app_version)} ${versionName(app)}"
    )

    /**
     * A missing package or a null versionName gives "", which leaves a trailing space in
     * appVersion.
     */
    private fun versionName(app: Application): String = try {
        app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
