/*
 * Tests how NetworkClient's ad-free state follows the purchase library, both through paywall
 * results delivered to MainActivity and when a new client is built from stored state. The client
 * is taken from Koin, and AppTest.paidCustomer supplies customer info with an active entitlement.
 */
package bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NetworkClientTest extends AppTest {
  @Test // J113: before onCreate the paywall is a no-op
  public void paywallBeforeCreateDoesNothing() {
    // get() without setup() leaves onCreate unrun, so the paywall call must leave no purchase log.
    Robolectric.buildActivity(MainActivity.class).get().showPaywall();
    // A single await idles the main looper once, so anything the call posted has run before the
    // check.
    await(() -> true);
    assertFalse(logged("Purchase"));
  }

  @Test // J114 J116: restored unlocks, cancelled changes nothing
  public void paywallResultsUpdateTheSubscription() {
    MainActivity activity = startMain(null);
    NetworkClient client = KoinJavaComponent.get(NetworkClient.class);
    // Lets the client's start-up work land before any paywall result is delivered.
    await(() -> true);

    activity.onActivityResult(PaywallResult.Cancelled.INSTANCE);
    assertTrue(logged("Purchase canceled"));
    // A cancelled paywall leaves the user without ad-free access and the manage link at the Play
    // subscriptions default.
    assertFalse(client.adFreeFlow.getValue());
    assertEquals(NetworkClient.PLAY_SUBSCRIPTIONS_URL, client.getManageUrl().toString());

    // A restore carrying an active entitlement switches ad-free on and takes the manage link from
    // the customer info.
    activity.onActivityResult(new PaywallResult.Restored(paidCustomer()));
    assertTrue(client.adFreeFlow.getValue());
    assertEquals("https://example.com/manage", client.getManageUrl().toString());
  }

  @Test // J115 J117: a new client starts from the stored entitlement, then follows the store's answer through case 9
  public void startsFromTheStoredStateAndFollowsTheStore() {
    Application app = RuntimeEnvironment.getApplication();
    // Stores a paid state through the Koin client, so the client built below starts from it.
    KoinJavaComponent.<NetworkClient>get(NetworkClient.class).updateCustomerInfo(paidCustomer());
    Purchases configured = Purchases.getSharedInstance();

    NetworkClient restarted = new NetworkClient(app);
    // Building a second client must keep the already configured shared Purchases instance rather
    // than replace it.
    assertSame(configured, Purchases.getSharedInstance());
    assertTrue(restarted.adFreeFlow.getValue());
    // The stored paid state holds only until the store's own answer arrives and turns ad-free off
    // again.
    await(() -> !restarted.adFreeFlow.getValue());
  }
}
