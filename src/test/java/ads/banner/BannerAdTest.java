/*
 * Robolectric tests for the main screen's banner slot: which ad network fills the banner container
 * under the settings given through remote, the fall-back from a failed AdMob load to an AppLovin
 * view, and the banner's removal while an app-open ad is on screen. Each test starts MainActivity,
 * then reads the container's children, counting an AppLovin banner as shown only when the
 * container holds exactly one MaxAdView. The app-open test puts a fake AppOpenAd into the
 * Koin-held AppOpenAdManager by reflection, captures the callback the manager registers on it, and
 * fires the dismissal by hand.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import app.library.AppOpenAdManager;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.mohit.bible.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BannerAdTest extends AppTest {
  /**
   * The container found by id in the activity's layout; the tests judge which banner, if any, was
   * added by its children.
   */
  private static FrameLayout container(Activity activity) {
    return activity.findViewById(R.id.admob_banner_ad_container);
  }

  /**
   * An empty container, or one holding a single view of another type, yields false.
   */
  private static boolean showsApplovin(FrameLayout container) {
    return container.getChildCount() == 1 && container.getChildAt(0) instanceof MaxAdView;
  }

  @Test // J119
  public void bannerNetworkFollowsTheSettings() {
    // With AdMob off and AppLovin on, the AppLovin view is already in place when startMain
    // returns, and the log shows the AdMob path was skipped rather than tried and failed.
    remote("enable_admob_banner", "false", "enable_applovin_banner", "true");
    assertTrue(showsApplovin(container(startMain(null))));
    assertTrue(logged("Admob banner is not enabled hence show Applovin"));
    assertFalse(logged("Admob banner load ad error"));

    // With only the AdMob setting given, a second start must leave the container empty.
    remote("enable_admob_banner", "false");
    assertEquals(0, container(startMain(null)).getChildCount());
  }

  @Test // J120 J121 J122
  public void admobBannerThatGetsNoAdFallsBackToApplovin() {
    MainActivity activity = startMain(null);
    FrameLayout container = container(activity);

    // The AdMob failure and the switch to AppLovin happen asynchronously, so the test polls until
    // the AppLovin view is there.
    await(() -> showsApplovin(container));
    assertTrue(logged("Admob banner load ad error { \"Code\": 3, \"Message\": \"No fill.\""));
    assertTrue(logged("Applovin banner ad load failed"));
    // The AppLovin load fails too, yet its view stays in the container, sized to the
    // applovin_banner_height dimension in pixels.
    assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.applovin_banner_height), container.getChildAt(0).getLayoutParams().height);
  }

  @Test // J120 J123 J125: the banner goes while an app-open ad shows and comes back after it
  public void appOpenAdHidesTheBannerUntilDismissed() throws Exception {
    // Built through a controller so the lifecycle can be driven through a background and
    // foreground cycle later.
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    FrameLayout container = container(app.get());
    await(() -> showsApplovin(container));
    // A one-element array lets the anonymous AppOpenAd store the callback, since a Java inner
    // class cannot assign a captured local.
    FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
    // Setting the private appOpenAd field makes the manager treat an ad as loaded; the fake show
    // does nothing, so only the captured callback ends the ad.
    Field ad = AppOpenAdManager.class.getDeclaredField("appOpenAd");
    ad.setAccessible(true);
    ad.set(KoinJavaComponent.get(AppOpenAdManager.class), new AppOpenAd() {
      @Override
      public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback[0] = fullScreenContentCallback;
      }

      @Override
      public void show(Activity activity) {}
    });

    // Coming back to the foreground shows the app-open ad, and the container must empty while it
    // is up.
    app.pause().stop().restart().resume();
    await(() -> container.getChildCount() == 0);
    callback[0].onAdDismissedFullScreenContent();
    await(() -> showsApplovin(container));
    assertTrue(logged("did dismiss app open ad, show banner ad"));
  }
}
