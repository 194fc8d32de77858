/*
 * Performs one click action of a menu screen, picked by the type code given at construction.
 * invoke turns the click into an event: it posts a value to one of the view model's LiveData
 * fields (navigation, intentEvent or paywall) or calls openUrl, and most branches also record an
 * analytics event. A debug line is logged only when AppLogFlag is enabled and Timber has planted
 * trees. Codes 0 to 7 and 9 have their own branches, and every other code falls to the
 * manage-subscription branch.
 */
package app.more

import android.content.Intent
import android.net.Uri
import androidx.navigation.ActionOnlyNavDirections
import logging.AppLogFlag
import timber.log.Timber
import `in`.ralmerio.mohit.bible.R
import kotlin.jvm.internal.Lambda

class MoreClickHandler(receiver: MoreViewModel, type: Int) :
    Lambda<Unit>(0) ,
    Function0<Unit> {
  val clickType = type
  val viewModel = receiver

  override fun invoke() {
    when (clickType) {
      0 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped dark_Mode")
        val directions =
            ActionOnlyNavDirections((R.id.action_navigation_more_to_app_theme_dialog))
        viewModel.analytics.trackEvent("Open App Theme Settings")
        // postValue hands the value to observers on the main thread, so invoke does not need to
        // run there.
        viewModel.navigation.postValue(directions)
      }
      1 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped reading goal")
        viewModel.analytics.trackEvent("Open Reading Goal Screen")
        val directions = ActionOnlyNavDirections((R.id.action_navigation_more_to_goalFragment))
        viewModel.navigation.postValue(directions)
      }
      2 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped other apps")
        viewModel.analytics.trackEvent("Open Other Apps URL")
        viewModel.openUrl("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
      }
      3 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Rate App")
        viewModel.analytics.trackEvent("Rate app on play store")
        viewModel.openUrl("https://play.google.com/store/apps/details?id=com.example.bible")
      }
      4 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Share App")
        viewModel.analytics.trackEvent("Share app link")
        val intentEvent = viewModel.intentEvent
        val shareUseCase = viewModel.shareUseCase
        // Both strings come from the application context, so no fragment or activity is needed.
        val title = viewModel.app.applicationContext.getString(R.string.menu_share_app)
        val shareText = viewModel.app.applicationContext.getString(R.string.app_share_text)
        intentEvent.postValue(shareUseCase.createShareIntent(title, shareText))
      }
      5 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Privacy Policy")
        viewModel.analytics.trackEvent("Open privacy policy URL")
        // The URL is read from settings under a fixed key.
        viewModel.openUrl(viewModel.settings.getString("privacy_policy_url"))
      }
      6 -> {
        // Unlike the other navigation branches, this one records no analytics event.
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped About Us")
        val directions = ActionOnlyNavDirections((R.id.action_navigation_more_to_aboutUsFragment))
        viewModel.navigation.postValue(directions)
      }
      7 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Contact Us")
        viewModel.analytics.trackEvent("Tap Contact Us")
        val recipients = arrayOf(viewModel.settings.getString("email_support"))
        val appName = viewModel.app.applicationContext.getString(R.string.app_name)
        // The subject is the app name with a fixed version suffix, for example "Name (3.2.0)".
        val subject = appName.plus(" (3.2.0)")
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        viewModel.intentEvent.postValue(intent)
      }
      9 -> {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Remove Ads")
        // The paywall event carries no value.
        viewModel.paywall.postValue(null)
      }
      else -> {
        // Code 8 and any other unlisted code end up here.
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Tapped Manage Subscription")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = viewModel.subscription.manageUrl
        viewModel.intentEvent.postValue(intent)
      }
    }
  }
}
