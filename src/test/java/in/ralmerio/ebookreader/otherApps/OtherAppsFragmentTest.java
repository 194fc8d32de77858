/*
 * Opens the other-apps tab and checks the grid of tiles built from the remote app list: its
 * layout, what a tile tap starts, and a list that fails to parse. A tile flagged for Custom Tabs
 * starts an intent with a session extra and sets the ad session's tile flag; another tile starts a
 * plain ACTION_VIEW.
 */
package in.ralmerio.ebookreader.otherApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ads.AdSessionFlags;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.mohit.bible.R;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.shadows.ShadowToast;

public class OtherAppsFragmentTest extends AppTest {
  @Test // J110
  public void showsTheAppTilesInAThreeColumnGrid() {
    MainActivity activity = startTab(R.id.navigation_other_apps);
    RecyclerView grid = activity.findViewById(R.id.other_apps_recycler_view);

    // The default remote list gives two tiles; the first tile's image is awaited because it loads
    // after binding.
    await(() -> grid.getChildCount() == 2);
    assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    ImageView image = grid.getChildAt(0).findViewById(R.id.other_app_image);
    await(image::getDrawable);
    assertTrue(logged("screen_name=Other Apps"));
  }

  @Test // J111
  public void aTileOpensItsUrlInACustomTabOrTheBrowser() {
    MainActivity activity = startTab(R.id.navigation_other_apps);
    RecyclerView grid = activity.findViewById(R.id.other_apps_recycler_view);
    AdSessionFlags adSession = KoinJavaComponent.get(AdSessionFlags.class);

    tap(grid, "Daily Quotes");
    Intent tab = shadowOf(activity).getNextStartedActivity();
    assertEquals("https://play.google.com/store/apps/details?id=com.example.quotes", tab.getDataString());
    assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    assertTrue(logged("Open CCT URL for Daily Quotes"));
    // Opening a Custom Tab sets tileClicked on the AdSessionFlags taken from Koin.
    assertTrue(adSession.getTileClicked());

    tap(grid, "Word Notes");
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://www.example.com/notes", browser.getDataString());
    // This tile has no Custom Tabs flag, so its browser intent carries no session extra.
    assertFalse(browser.hasExtra(CustomTabsIntent.EXTRA_SESSION));
  }

  @Test // J110: a list that does not parse shows a message and no tiles
  public void aBrokenListShowsAMessage() {
    // An object where a list is expected, set before the tab starts so that the fragment reads it
    // when loading.
    remote("other_apps", "{\"n\":\"Not a list\"}");
    MainActivity activity = startTab(R.id.navigation_other_apps);

    assertEquals("Could not load the list of apps", ShadowToast.getTextOfLatestToast());
    // The adapter is still set but holds no items, and the toast gives the reason.
    assertEquals(0, ((RecyclerView) activity.findViewById(R.id.other_apps_recycler_view)).getAdapter().getItemCount());
  }
}
