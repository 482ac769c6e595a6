/*
 * Launches each activity the app's manifest declares through create, start and resume under
 * Robolectric. It collects only the failures whose cause chain holds a missing resource or a
 * failed inflation. Any other runtime error is ignored, so an activity that throws for lack of
 * intent extras still passes.
 */
package co.zenradex.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Creates every activity of the manifest. An activity may refuse to start without the extras
     * its callers give it; none may fail for want of a resource or a view it inflates.
     */
    @Test
    public void everyActivityOfTheManifestCreatesWithItsResources() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Only classes under the app's own package are launched; activities merged in from
            // libraries are skipped.
            if (!info.name.startsWith(pkg)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            try {
                Robolectric.buildActivity(screen, new Intent().setClassName(pkg, info.name)).create().start().resume();
            } catch (RuntimeException e) {
                // Walks the cause chain because the launch may wrap the real error; one entry at
                // most is recorded per activity.
                for (Throwable c = e; c != null; c = c.getCause()) {
                    if (c instanceof Resources.NotFoundException || c instanceof InflateException) {
                        failures.add(info.name + ": " + c);
                        break;
                    }
                }
            }
        }
        // Comparing with an empty list makes the failure message show every broken activity at
        // once, not just the first.
        assertEquals(new ArrayList<String>(), failures);
    }
}
