/*
 * Starts whichever activity the manifest names as the launcher, then checks that, with nothing
 * saved, the content view holds the terms with their text. It then writes a PNG of the screen.
 * Native graphics mode makes drawing produce real pixels for the image.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import t2d.wyb.fragments.TermsFragment;

/**
 * Starts the app as the launcher does and saves what the first screen shows to
 * target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestCase {

    @Test
    public void firstStartShowsTheTerms() throws Exception {
        // Found through the package manager, so the test follows the manifest rather than naming
        // the activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("t2d.wyb");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets work posted during start-up run before the checks.
        idle(1000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof TermsFragment);
        View screen = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.terms_text), text(screen, R.id.terms_text));

        // The screen size comes from the qualifiers: 360 by 640 dp at xhdpi is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
