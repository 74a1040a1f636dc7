/*
 * Launches whatever activity the manifest declares as launcher and waits up to 15 seconds for it
 * to start another screen. It then prints that screen's short class name, or the launcher's own
 * name marked as stayed. It asserts nothing, and it reaches a book service only if one is already
 * listening at API_URL.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the manifest's launcher under Robolectric, against the book service at
 * BuildConfig.API_URL; prints the screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = Screens.nextStarted(splash, 15000);
        System.out.println("Screen: " + (next == null ? splash.getClass().getSimpleName() + " (stayed)" : next.getComponent().getShortClassName()));
    }
}
