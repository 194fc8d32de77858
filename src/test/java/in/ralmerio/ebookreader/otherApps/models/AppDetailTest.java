/*
 * Parses AppDetail from its short JSON keys with plain Gson and checks getLaunchUrl. An empty url
 * field falls back to the store page built from id, while a non-empty one is used as given.
 */
package in.ralmerio.ebookreader.otherApps.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;

public class AppDetailTest extends in.ralmerio.ebookreader.AppTest {
  @Test // J112
  public void parsesShortKeysAndFallsBackToTheStoreLink() {
    Gson gson = new Gson();
    AppDetail store = gson.fromJson("{\"n\":\"Quotes\",\"i\":\"q.png\",\"id\":\"com.example.quotes\",\"url\":\"\",\"cct\":true}", AppDetail.class);
    assertEquals("Quotes", store.getTitle());
    assertTrue(store.isUseCCT());
    assertEquals("https://play.google.com/store/apps/details?id=com.example.quotes", store.getLaunchUrl());

    AppDetail site = gson.fromJson("{\"n\":\"Site\",\"id\":\"com.example.site\",\"url\":\"https://example.com/app\"}", AppDetail.class);
    assertEquals("https://example.com/app", site.getLaunchUrl());
  }
}
