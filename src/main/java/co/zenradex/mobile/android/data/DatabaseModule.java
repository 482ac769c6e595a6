/*
 * Drives the lifecycle of the DBFlow-backed local database. build initializes FlowManager with the
 * application context and, when clean is requested and the file exists, calls clear; it times the
 * work with PerfTimers. clear calls dispose, which destroys FlowManager, resets its static
 * mDatabaseHolder by reflection and initializes it again, and then deletes the database file.
 * Within the shown code, build does not open or query the database beyond FlowManager.init.
 */
package co.zenradex.mobile.android.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;

import timber.log.Timber;

public class DatabaseModule {
    /**
     * Enables the reflective reset and re-init inside dispose.
     */
    private static final boolean USE_REFLECTION_HACK = true;

    public static boolean build(@NonNull Context context) {
        return build(context, false);
    }

    /**
     * Returns true when the clear step throws nothing; clear's own result is not checked. For
     * example, with clean true and a file whose deletion fails, this still returns true.
     */
    public static boolean build(@NonNull Context context, boolean clean) {
        Timber.d("%s: Clear if exists: %s.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.BuildDatabase), String.valueOf(clean));
        // The label includes the current millis and is reused in finally to stop the same timer.
        String timerLabel = String.format("Database-%s", System.currentTimeMillis());
        String timerName = clean ? "AppTimer/DatabaseReBuild" : "AppTimer/DatabaseBuild";
        PerfTimers.get().startTimer(timerName, timerLabel);
        boolean success = false;
        // init runs outside the try, so an exception it throws propagates instead of being logged
        // and returning false.
        init(context);
        try {
            if (clean && exists(context)) {
                Timber.d("%s: Clear if exists: true. Database already exists, must clear before building it.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.BuildDatabase));
                clear(context);
            } else if (clean) {
                Timber.d("%s: Clear if exists: true. Database does not exist.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.BuildDatabase));
            } else {
                Timber.d("%s: Clear if exists: false. We don't know if database exists.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.BuildDatabase));
            }

            success = true;
            Timber.d("%s: Clear if exists: %s.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.SucceedBuildDatabase), String.valueOf(clean));
        } catch (IncompatibleClassChangeError e) {
            Timber.w(e, "%s: Clear if exists: %s. IncompatibleClassChangeError.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.FailDatabaseBuild), String.valueOf(clean));
        } catch (Exception e) {
            Timber.w(e, "%s: Clear if exists: %s. Failed to build database.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.FailDatabaseBuild), String.valueOf(clean));
        } finally {
            PerfTimers.get().stopTimer(timerLabel);
        }
        return success;
    }

    public static void init(@NonNull Context context) {
        FlowManager.init(context.getApplicationContext());
    }

    /**
     * Because reflectionHack ends by calling init, FlowManager is initialized again after dispose
     * returns.
     */
    public static void dispose(@NonNull Context context) {
        FlowManager.destroy();
        //If the reflection hack is enabled, resets FlowManager's static mDatabaseHolder
        if (USE_REFLECTION_HACK) {
            reflectionHack(context.getApplicationContext());
        }
    }

    public static boolean clear(@NonNull Context context) {
        dispose(context);
        boolean clear = false;
        String database = getDatabaseFullName();
        // Reports true only when deletion succeeded and the file is confirmed gone afterwards.
        if (context.getApplicationContext().deleteDatabase(database) && !exists(context)) {
            clear = true;
        }

        Timber.d("%s: Database %s.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.ClearDatabase),
                clear ? "deleted" : "not deleted");
        return clear;
    }

    /**
     * Any exception while resolving the path counts as the database not existing.
     */
    private static boolean exists(@NonNull Context context) {
        boolean exists = false;
        try {
            String database = getDatabaseFullName();
            exists = context.getApplicationContext().getDatabasePath(database).exists();
        } catch (Exception e) {
            Timber.w(e, "%s: Database %s doesn't exist.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.Generic), Database.NAME);
        }
        return exists;
    }

    @NonNull
    private static String getDatabaseFullName() {
        // The file name is NAME plus ".db"; exists and clear both use it, so they always refer to
        // the same file.
        return Database.NAME + ".db";
    }

    /**
     * Resets FlowManager's static database holder through reflection, then initializes FlowManager again.
     */
    private static void reflectionHack(@NonNull Context context) {
        // A missing field or denied access is only logged, and init still runs afterwards.
        try {
            Field field = FlowManager.class.getDeclaredField("mDatabaseHolder");
            setFinalStatic(field, null);
        } catch (NoSuchFieldException e) {
            Timber.w(e, "%s: No such field exists in FlowManager.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.Generic));
        } catch (IllegalAccessException e) {
            Timber.w(e, "%s: Illegal access of FlowManager.", Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.Generic));
        }

        init(context);
    }

    /**
     * setAccessible allows the non-public field to be written; the null target in set means the
     * field is static.
     */
    private static void setFinalStatic(@NonNull Field field, @Nullable Object newValue) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, newValue);
    }
}
