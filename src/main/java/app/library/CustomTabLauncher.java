package app.library;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.safedk.android.utils.Logger;

import in.ralmerio.mohit.bible.R;

public final class CustomTabLauncher {
  public static final void openUrl(Context context, String url) {
    v8.e_2.x(url, "url");
    v8.e_2.x(context, "context");
    Uri uri = Uri.parse(url);
    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
    // URL bar hides on scroll; title visibility 1 shows the page title.
    intentBuilder.a.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
    intentBuilder.a.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
    // toolbar color from the theme, forced fully opaque
    Integer toolbarColor = new CustomTabColorSchemeParams.Builder().a = context.getResources()
        .getColor(R.color.colorPrimary) | -16777216;
    intentBuilder.d = new CustomTabColorSchemeParams(toolbarColor, null, null, null).b();
    CustomTabsIntent intent = intentBuilder.a();

    // Any launch exception, e.g. no app able to handle the intent, is swallowed here and at most
    // logged, so callers never see it.
    try {
      launchCustomTab(intent, context, uri);
    } catch (Exception e) {
      if (ig.b_2.a) {
        ha.a_2 logger = zh.b_2.a;
        if (zh.b_2.c.length > 0) {
          logger.b(e, "Error while launching custom tab intents");
        }
      }
    }

  }

  /**
   * Logs the call before launching.
   */
  public static void launchCustomTab(CustomTabsIntent intent, Context context, Uri uri) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
    // A null uri returns quietly without opening anything.
    if (uri == null) {
      return;
    }
    intent.launchUrl(context, uri);
  }
}
