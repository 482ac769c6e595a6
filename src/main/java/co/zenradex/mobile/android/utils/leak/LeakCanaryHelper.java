/*
 * Supplies the application's leak watcher: installLeakCanary ignores the given application and
 * always returns LeakCanary's disabled RefWatcher.
 */
package co.zenradex.mobile.android.utils.leak;

import android.app.Application;
import android.support.annotation.NonNull;

import com.squareup.leakcanary.RefWatcher;

public class LeakCanaryHelper {
    public static RefWatcher installLeakCanary(@NonNull Application application) {
        return RefWatcher.DISABLED;
    }
}
