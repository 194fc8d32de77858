/*
 * Tests moving through the book: outline rows for contents, bookmarks and highlights, the
 * table-of-contents bottom sheet built by ModeHandler, and edge taps. It also covers repeated
 * bookmarks, "locator" fragment results, and a banner hidden by a customer-info update. Each test
 * performs an action and then checks the Navigator's current href or progression. It calls idle
 * first so that fragment transactions and posted work have run. The row helper finds list rows by
 * their visible text, so the same lookup serves the outline tabs and the sheet.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import bb.NetworkClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import in.ralmerio.ebookreader.model.Highlight;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.util.Map;
import links.ModeHandler;
import org.json.JSONObject;
import org.junit.Test;
import org.readium.r2.navigator.Navigator;
import org.readium.r2.shared.publication.Locator;
import org.robolectric.shadows.ShadowToast;

/** Moving through the book: outline, table-of-contents sheet, edge taps, bookmarks, returned locators. */
public class ReaderNavigationTest extends ReaderTest {
  @Test // J72 J73: contents, bookmark and highlight rows of the outline move the reader there and close the outline
  public void outlineRowsMoveTheReader() throws Exception {
    ReaderActivity reader = openBook();
    Navigator navigator = reader.readerFragment.getNavigator();

    menu(reader, R.id.toc);
    // Chapter titles run one ahead of file names: "Chapter 3" is c2.xhtml and "Chapter 2" is
    // c1.xhtml.
    row(reader.getWindow().getDecorView(), "Chapter 3").performClick();
    idle();
    assertEquals("/OEBPS/c2.xhtml", navigator.getCurrentLocator().getValue().getHref());
    assertNull(reader.getSupportFragmentManager().findFragmentByTag("outline"));

    // The bookmark is taken at c2.xhtml before the reader moves back to c0.xhtml, so following the
    // bookmark row must return to c2.xhtml.
    menu(reader, R.id.bookmark);
    navigator.go(locator("/OEBPS/c0.xhtml", 0), false);
    menu(reader, R.id.toc);
    TabLayout tabs = reader.findViewById(R.id.outline_tabs);
    // Tab 1 lists bookmarks, labelled here by their chapter title.
    tabs.getTabAt(1).select();
    row(reader.getWindow().getDecorView(), "Chapter 3").performClick();
    idle();
    assertEquals("/OEBPS/c2.xhtml", navigator.getCurrentLocator().getValue().getHref());

    // The highlight is saved straight through the model; its row is labelled with the highlighted
    // text "Intreat", and it points to c1.xhtml.
    reader.model.saveHighlight(Locator.fromJSON(new JSONObject("{href:'/OEBPS/c1.xhtml',type:'',text:{highlight:'Intreat'}}")), Highlight.Style.HIGHLIGHT, 0, "");
    menu(reader, R.id.toc);
    ((TabLayout) reader.findViewById(R.id.outline_tabs)).getTabAt(2).select();
    row(reader.getWindow().getDecorView(), "Intreat").performClick();
    idle();
    assertEquals("/OEBPS/c1.xhtml", navigator.getCurrentLocator().getValue().getHref());
  }

  @Test // J74
  public void tableOfContentsSheetMovesTheReader() throws Exception {
    ReaderActivity reader = openBook();
    // The sheet is built from the publication's table of contents and shown under the tag "toc";
    // picking a row must also dismiss it.
    BottomSheetDialogFragment sheet = ModeHandler.newInstance(reader.model.getPublication().getTableOfContents());
    sheet.show(reader.getSupportFragmentManager(), "toc");
    idle();
    row(sheet.requireView(), "Chapter 2").performClick();
    idle();
    assertEquals("/OEBPS/c1.xhtml", reader.readerFragment.getNavigator().getCurrentLocator().getValue().getHref());
    assertNull(reader.getSupportFragmentManager().findFragmentByTag("toc"));
  }

  @Test // J75: a tap on the right edge turns the page, on the left edge back
  public void edgeTapsTurnPages() throws Exception {
    ReaderActivity reader = openBook();
    Navigator navigator = reader.readerFragment.getNavigator();
    TextView text = text(reader);

    // A tap 5 pixels from the right edge at height 20 moves to the next resource, c1.xhtml; a tap
    // 5 pixels from the left edge returns to c0.xhtml.
    tap(text, text.getWidth() - 5, 20);
    await(() -> navigator.getCurrentLocator().getValue().getHref().equals("/OEBPS/c1.xhtml"));
    tap(text(reader), 5, 20);
    await(() -> navigator.getCurrentLocator().getValue().getHref().equals("/OEBPS/c0.xhtml"));
  }

  @Test // J67: a bookmark is added once; the second request tells it exists
  public void bookmarkIsAddedOnce() throws Exception {
    ReaderActivity reader = openBook();
    menu(reader, R.id.bookmark);
    await(() -> reader.getString(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()));
    // The repeated request at the same place must report that the bookmark exists instead of
    // adding another.
    menu(reader, R.id.bookmark);
    await(() -> reader.getString(R.string.bookmark_exists).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test // J91: a "locator" result moves the reader, within its resource or to another one
  public void returnedLocatorMovesTheReader() throws Exception {
    ReaderActivity reader = openBook();
    Navigator navigator = reader.readerFragment.getNavigator();
    Bundle result = new Bundle();
    // Progression 0.5 within the current resource checks a move inside c0.xhtml; the same bundle
    // is then reused with its "locator" key replaced to check a move to c1.xhtml.
    result.putParcelable("locator", locator("/OEBPS/c0.xhtml", 0.5));
    reader.getSupportFragmentManager().setFragmentResult("locator", result);
    idle();
    assertEquals(0.5, navigator.getCurrentLocator().getValue().getLocations().getProgression(), 0.0);

    result.putParcelable("locator", locator("/OEBPS/c1.xhtml", 0));
    reader.getSupportFragmentManager().setFragmentResult("locator", result);
    idle();
    assertEquals("/OEBPS/c1.xhtml", navigator.getCurrentLocator().getValue().getHref());
  }

  @Test // J94: the banner is shown while not ad-free, hidden once the subscription is active
  public void bannerHidesOnceAdFree() throws Exception {
    ReaderActivity reader = openBook();
    assertEquals(View.VISIBLE, reader.findViewById(R.id.banner_ad_fragment).getVisibility());
    String id = NetworkClient.ENTITLEMENT_ID;
    // Customer info carrying an entitlement under NetworkClient.ENTITLEMENT_ID is pushed through
    // the model's network client; after idle the banner must be gone.
    reader.model.getNetworkClient().updateCustomerInfo(new CustomerInfo(new EntitlementInfos(Map.of(id, new EntitlementInfo(id, true))), null));
    idle();
    assertEquals(View.GONE, reader.findViewById(R.id.banner_ad_fragment).getVisibility());
  }

  /** The shown list row whose text starts with [title]. */
  static View row(View root, String title) {
    // A row is a shown TextView that is a direct child of a RecyclerView and whose trimmed text
    // starts with title, so longer labels still match.
    return await(() -> find(root, v -> v instanceof TextView && v.isShown()
        && v.getParent() instanceof RecyclerView && ((TextView) v).getText().toString().trim().startsWith(title)));
  }
}
