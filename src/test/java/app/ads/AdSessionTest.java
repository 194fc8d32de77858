/*
 * Tests the ad session across the app's lifecycle: ad SDK start-up, an app-open ad tried on every
 * return to the foreground, one return held back after a tile sends the user out, the
 * interstitial's show and continuation, and no ads at all for a paid customer. Tests start
 * MainActivity through AppTest helpers and check the log; the interstitial test plants a fake
 * InterstitialAd by reflection to capture its dismissal callback.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import bb.NetworkClient;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.lang.reflect.Field;
import kotlin.Unit;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdSessionTest extends AppTest {
  /**
   * Counts runs of the interstitial's continuation lambda; an array so the lambda can change it,
   * and starting at 0 because JUnit makes a new instance per test.
   */
  private final int[] done = {0};

  /**
   * Returns whether an ad was shown; the lambda runs at once when none is shown, otherwise only
   * after the ad is dismissed.
   */
  private boolean showInterstitial(Activity activity) {
    return KoinJavaComponent.<InterstitialAdManager>get(InterstitialAdManager.class).showInterstitial(activity, () -> {
      done[0]++;
      return Unit.INSTANCE;
    });
  }

  @Test // J118
  public void startUpInitialisesTheAdSdks() {
    remote("enable_applovin_banner", "true");
    startMain(null);
    // The SDK callbacks arrive asynchronously, hence the polling on the log.
    await(() -> logged("Mobile ads initialized"));
    await(() -> logged("AppLovin SDK initialized (25)"));
  }

  @Test // J125
  public void appOpenAdIsTriedWheneverTheAppComesBack() {
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    // The first load fails under test; clearing the log keeps the next checks to what the second
    // return produces.
    await(() -> logged("App open ad load error"));
    ShadowLog.clear();

    // The second return tries to load again and, finding no ad to show, logs that none is loaded.
    app.pause().stop().restart().resume();
    await(() -> logged("App open ad load error"));
    assertTrue(logged("App open ad not loaded"));
  }

  @Test // J124: an import that fails still ends the import flag; a tile that sends the user out holds the next app-open ad back once
  public void aTileHoldsTheAppOpenAdBackOnce() {
    // The opened file does not exist, so the import fails; the flag must still go back to not
    // loading.
    Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "missing.epub")));
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, open).setup();
    AdSessionFlags flags = KoinJavaComponent.get(AdSessionFlags.class);
    await(() -> !flags.isLoading());

    ((BottomNavigationView) app.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_other_apps);
    await(() -> true);
    // Tapping the tile sends the user out; the next return logs suppression and the one after
    // tries the ad normally again.
    tap(app.get().findViewById(R.id.other_apps_recycler_view), "Word Notes");
    ShadowLog.clear();
    app.pause().stop().restart().resume();
    assertTrue(logged("App open ad suppressed"));
    ShadowLog.clear();
    app.pause().stop().restart().resume();
    assertTrue(logged("App open ad not loaded"));
  }

  @Test // J126
  public void interstitialShowsALoadedAdAndGoesOnAfterIt() throws Exception {
    MainActivity activity = startMain(null);
    // With no ad loaded, show returns false and the continuation runs straight away.
    assertFalse(showInterstitial(activity));
    assertEquals(1, done[0]);
    assertTrue(logged("Interstitial ad not loaded"));

    FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
    Field ad = InterstitialAdManager.class.getDeclaredField("admobAd");
    ad.setAccessible(true);
    // Setting the private admobAd field makes the manager treat an ad as loaded; the fake show
    // does nothing.
    ad.set(KoinJavaComponent.get(InterstitialAdManager.class), new InterstitialAd() {
      @Override
      public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback[0] = fullScreenContentCallback;
      }

      @Override
      public void show(Activity activity) {}
    });
    // Now show returns true and the count stays 1 until the dismissal callback runs the
    // continuation, raising it to 2.
    assertTrue(showInterstitial(activity));
    assertEquals(1, done[0]);
    callback[0].onAdDismissedFullScreenContent();
    assertEquals(2, done[0]);
  }

  @Test // J118 J119 J125 J126: an ad-free user gets no ad SDK, banner, app-open ad or interstitial
  public void anAdFreeUserSeesNoAds() {
    await(() -> true);
    // The paid customer is pushed before the activity starts, and the log is cleared so only this
    // start's output counts.
    KoinJavaComponent.<NetworkClient>get(NetworkClient.class).updateCustomerInfo(paidCustomer());
    ShadowLog.clear();
    MainActivity activity = startMain(null);

    assertTrue(logged("Do not initialize admob"));
    assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.admob_banner_ad_container)).getChildCount());
    assertFalse(showInterstitial(activity));
    assertEquals(1, done[0]);
    await(() -> true);
    assertFalse(logged("App open ad"));
    // "nterstitial ad" matches both "Interstitial ad" and "interstitial ad".
    assertFalse(logged("nterstitial ad"));
  }
}
