/*
 * Launches the app the way the system would, from the package manager's launch intent for
 * com.garteto.piano, and reports the 88 raw sounds key00 to key87 as loaded in the "pv" view's
 * SoundPool. It then drains the main looper, prints the view tree with ids, texts and visibility,
 * and draws the decor view into a bitmap saved as target/start.png. Native graphics mode makes the
 * drawing render real pixels.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches what the manifest names as the launcher, as Android would, reports the key
 * sounds as loaded (the host's part that Robolectric leaves undone), prints the screen's views and
 * writes target/start.png. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w760dp-h400dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garteto.piano");
        // The launcher class named in the manifest is loaded by name; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        // The id is looked up by the name "pv" at runtime, and the private mSoundPool field of
        // that view is then read by reflection.
        View pianoView = activity.findViewById(activity.getResources().getIdentifier("pv", "id", activity.getPackageName()));
        SoundPool soundPool = ReflectionHelpers.getField(pianoView, "mSoundPool");
        for (int i = 0; i < 88; i++) {
            // %02d gives names key00 to key87; the load notice is sent for each resulting raw
            // resource id.
            int raw = activity.getResources().getIdentifier(String.format("key%02d", i), "raw", activity.getPackageName());
            shadowOf(soundPool).notifyResourceLoaded(raw, true);
        }
        // A second drain lets the work that follows the load notices run before the tree is
        // printed and drawn.
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    private static void print(View view, String indent) {
        // Views with no positive id are printed with an empty id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line shows indentation, class name, id, quoted text for TextViews, and "shown" only
        // when the view and all its ancestors are visible.
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursion adds two spaces of indentation per level of depth.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
