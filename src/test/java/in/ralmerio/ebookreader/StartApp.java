/*
 * Finds the launcher activity through the package manager rather than by name, builds it with
 * Robolectric's setup(), and idles the main looper so posted work runs before the screen is read.
 * The optional file and tab come from system properties. The tab's resource entry name is resolved
 * to an id, and the bottom bar is located by its type. The visible view tree is then printed, and
 * the decor view is drawn into a bitmap, which relies on the native graphics mode the class
 * selects.
 */
package in.ralmerio.ebookreader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationBarView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the normal test run): boots the app's Application and its
 * launcher activity under Robolectric, optionally opening a file with the app (-Dopen=FILE) and
 * selecting a bottom tab (-Dtab=ID_NAME), then prints what the screen shows and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());
    // The manifest's launcher entry decides which activity runs.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ComponentName launcher = intent.getComponent();
    Class<? extends Activity> activityClass;
    try {
      // A launcher class that is not yet compiled ends the run with a message instead of failing.
      activityClass = Class.forName(launcher.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      System.out.println("The launcher activity " + launcher.getClassName() + " is not built yet.");
      return;
    }
    String open = System.getProperty("open", "");
    if (!open.isEmpty()) {
      // The component stays the launcher, and the path is made absolute so the file Uri does not
      // depend on the working directory.
      intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile())).setComponent(launcher);
    }
    Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    String tab = System.getProperty("tab", "");
    if (!tab.isEmpty()) {
      NavigationBarView bar = find(activity.getWindow().getDecorView(), NavigationBarView.class);
      // getIdentifier turns an entry name such as navigation_bookshelf into its id within the
      // app's package.
      bar.setSelectedItemId(activity.getResources().getIdentifier(tab, "id", activity.getPackageName()));
      Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
    View root = activity.getWindow().getDecorView();
    print(root, "");
    // The bitmap takes the decor view's size after layout.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality argument has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved " + png);
  }

  /**
   * Depth first, the view itself before its children; returns the first match, or null when none.
   */
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void print(View view, String indent) {
    // A view that is invisible or gone is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) return;
    // Views without an id have a non-positive id, so no resource name is looked up for them.
    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text);
    if (view instanceof ViewGroup) {
      // Each level of depth adds two spaces of indentation.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
  }
}
