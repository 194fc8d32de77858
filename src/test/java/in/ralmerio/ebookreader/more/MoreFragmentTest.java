/*
 * Opens the More tab of MainActivity on a tall screen and taps its rows, checking where navigation
 * goes, which intent starts and what is logged. openMore sets the activity and list fields and
 * clears the activities already started, so each tapForIntent returns only the intent its own tap
 * started. Some tests change remote values or the purchase state partway through to reach the
 * other branch of a row.
 */
package in.ralmerio.ebookreader.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.mohit.bible.R;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The 1200dp height leaves room to lay out all nine rows at once, which the row count and the taps
 * by title rely on.
 */
@Config(qualifiers = "h1200dp")
public class MoreFragmentTest extends AppTest {
  private MainActivity activity;
  private RecyclerView list;

  private void openMore() {
    activity = startTab(R.id.navigation_more);
    list = activity.findViewById(R.id.more_items_list);
    // Drops intents started while the tab opened, so the first tapForIntent cannot return one of
    // them.
    shadowOf(activity).clearNextStartedActivities();
  }

  private Intent tapForIntent(String row) {
    tap(list, row);
    // Null when the tap started nothing, as with an empty privacy URL.
    return shadowOf(activity).getNextStartedActivity();
  }

  private int destination() {
    return activity.navController.getCurrentDestination().getId();
  }

  @Test // J95
  public void listsItsRowsWithDividersAndTracksTheScreen() {
    openMore();
    // RecyclerView lays rows out after the tab opens, so the count of nine is awaited before the
    // first and last titles are read.
    await(() -> list.getChildCount() == 9);
    assertEquals("App theme", ((TextView) list.getChildAt(0).findViewById(R.id.more_item_title)).getText().toString());
    assertEquals("Remove ads", ((TextView) list.getChildAt(8).findViewById(R.id.more_item_title)).getText().toString());
    // The single item decoration is the one that draws the dividers.
    assertEquals(1, list.getItemDecorationCount());
    assertTrue(logged("screen_name=More"));
  }

  @Test // J96 J108
  public void themeRowOpensTheDialogThatSavesAndAppliesTheTheme() {
    openMore();
    tap(list, "App theme");
    assertEquals(R.id.app_theme_dialog, destination());
    assertTrue(logged("Open App Theme Settings"));
    AppThemeSettingDialog dialog = (AppThemeSettingDialog) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
        .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof AppThemeSettingDialog).findFirst().get();
    // The stored theme starts as light; choosing system default and confirming must store it,
    // apply the follow-system night mode and close the dialog.
    assertTrue(dialog.getBinding().light.isChecked());

    dialog.getBinding().systemDefault.setChecked(true);
    dialog.getBinding().confirmButton.performClick();
    await(() -> true);
    // The system-default choice is stored as 2, with 0 returned when the key is absent.
    assertEquals(2, dialog.getPreferences().preferences.getInt("theme", 0));
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    assertFalse(dialog.isAdded());
  }

  @Test // J97
  public void readingGoalRowOpensTheGoalScreen() {
    openMore();
    tap(list, "Reading goal");
    assertEquals(R.id.goalFragment, destination());
  }

  @Test // J98 J99 J107
  public void otherAppsAndRateRowsOpenStorePagesInACustomTab() {
    openMore();
    Intent developer = tapForIntent("More apps from us");
    assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", developer.getDataString());
    // The session extra marks a Custom Tabs intent rather than a plain browser view.
    assertTrue(developer.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    assertEquals("https://play.google.com/store/apps/details?id=com.example.bible", tapForIntent("Rate the app").getDataString());
  }

  @Test // J100
  public void shareRowSharesTheTextWithTheStoreLink() {
    openMore();
    Intent chooser = tapForIntent("Share the app");
    // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Share app", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Try it: https://play.google.com/store/apps/details?id=com.example.bible"));
    assertTrue(logged("Share app link"));
  }

  @Test // J101, J107: an empty URL opens nothing
  public void privacyRowOpensTheRemoteUrlAndNothingWhenItIsEmpty() {
    openMore();
    assertEquals("https://www.example.com/privacy-policy", tapForIntent("Privacy policy").getDataString());
    // Once the remote URL is empty, the same tap starts nothing.
    remote("privacy_policy_url", "");
    assertNull(tapForIntent("Privacy policy"));
  }

  @Test // J102 J109
  public void aboutRowShowsTheAboutScreen() {
    openMore();
    tap(list, "About us");
    assertEquals(R.id.aboutUsFragment, destination());
    assertEquals(activity.getString(R.string.about_us_text), ((TextView) activity.findViewById(R.id.aboutText)).getText().toString());
    assertEquals("Version 3.2.0", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
    assertEquals("About us", activity.getTitle().toString());
    assertTrue(logged("screen_name=About Us"));
  }

  @Test // J103
  public void contactRowWritesAMailToSupport() {
    openMore();
    Intent mail = tapForIntent("Contact us");
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // A bare mailto: URI limits the choice to mail apps, so the recipient travels in EXTRA_EMAIL
    // instead of the URI.
    assertEquals("mailto:", mail.getDataString());
    assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("E-book Reader (3.2.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test // J104 J105 J106 J113 J114: unpaid, the paywall opens (and reports the store's error); paid, the row manages the subscription
  public void subscriptionRowFollowsThePurchase() {
    openMore();
    tap(list, "Remove ads");
    // Without a purchase the tap opens the paywall, whose store call fails under test and is
    // logged.
    assertTrue(logged("Purchase error"));

    // A Purchased result makes the customer paid, so the same row is retitled Manage subscription
    // and opens the customer's management URL.
    activity.onActivityResult(new com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult.Purchased(paidCustomer()));
    await(() -> true);
    Intent manage = tapForIntent("Manage subscription");
    assertEquals(Intent.ACTION_VIEW, manage.getAction());
    assertEquals("https://example.com/manage", manage.getDataString());
  }

  @Test // J105: an intent no app can handle is logged, the app goes on
  public void anIntentNoAppHandlesIsOnlyLogged() {
    openMore();
    // checkActivities makes startActivity fail when no activity resolves the intent, as for the
    // mail intent here; the app logs it and stays on More.
    shadowOf(activity.getApplication()).checkActivities(true);
    tap(list, "Contact us");
    assertTrue(logged("No activity for"));
    assertEquals(R.id.navigation_more, destination());
  }
}
