/*
 * Opens a URL in a Custom Tab styled with the app's primary color. openUrl parses the string, gets
 * a configured builder from builder, builds the intent and hands it to launchCustomTab, which
 * writes a SafeDK log line and launches only for a non-null Uri. Any exception from launching is
 * caught and logged through Timber, and only when the app log flag is on and at least one tree is
 * planted.
 */
package app.library;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.safedk.android.utils.Logger;

import in.ralmerio.mohit.bible.R;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class CustomTabLauncher {
  public static final void openUrl(Context context, String url) {
    Intrinsics.checkNotNullParameter(url, "url");
    Intrinsics.checkNotNullParameter(context, "context");
    Uri uri = Uri.parse(url);
    CustomTabsIntent.Builder intentBuilder = builder(context);
    CustomTabsIntent intent = intentBuilder.build();

    // Launch failures are swallowed here, so an unopenable URL never propagates an exception out
    // of openUrl.
    try {
      launchCustomTab(intent, context, uri);
    } catch (Exception e) {
      if (logging.AppLogFlag.enabled) {
        Timber.Tree logger = Timber.Forest;
        // Timber.treeCount() is zero when no tree is planted, and then the error is dropped
        // silently.
        if (Timber.treeCount() > 0) {
          logger.e(e, "Error while launching custom tab intents");
        }
      }
    }

  }

  /** The app's Custom Tab, for the More and Other-apps screens too. */
  public static CustomTabsIntent.Builder builder(Context context) {
    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
    // The toolbar hides its URL bar while the page scrolls, and the page title is shown instead of
    // only the address.
    intentBuilder.setUrlBarHidingEnabled(true);
    intentBuilder.setShowTitle(true);
    // toolbar color from the theme, forced fully opaque
    Integer toolbarColor = context.getResources()
        .getColor(R.color.colorPrimary) | -16777216;
    intentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build());
    return intentBuilder;
  }

  public static void launchCustomTab(CustomTabsIntent intent, Context context, Uri uri) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
    if (uri == null) {
      return;
    }
    intent.launchUrl(context, uri);
  }
}
