/*
 * Base activity that, on every resume, connects the Layer client and either asks a background
 * service for fresh app data or handles still-valid cached data. Its onEvent and onEventMainThread
 * handlers turn incoming events into croutons, toasts, block and report-abuse dialogs, chat
 * navigation and logout. Successful app data feeds onVersionStatusUpdate, which sets mLockedOut
 * and shows a version dialog guarded by mVersionOutdated. Most dialog and tap handlers first check
 * Utils.isWindowTokenValid, and delayed work runs on mHandler, which onDestroy clears.
 */
package co.zenradex.mobile.android.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.CroutonClickEvent;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.ToastEvent;
import co.zenradex.mobile.android.events.facebook.LogoutEvent;
import co.zenradex.mobile.android.events.hinge.ReportAbuseEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.events.hinge.ShowBlockDialog;
import co.zenradex.mobile.android.events.hinge.ShowReportAbuseDialogEvent;
import co.zenradex.mobile.android.fragments.ConfirmBlockFragment;
import co.zenradex.mobile.android.fragments.ReportAbuseDialogFragment;
import co.zenradex.mobile.android.fragments.VersionDialogFragment;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.ui.chat.ChatActivity;
import co.zenradex.mobile.android.utils.AuthenticationModule;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.widget.crouton.Crouton;

import timber.log.Timber;

public class AuthorizedActivity extends LifecycleActivity {
    /**
     * Also sent as the caller tag with the refresh-app-data service intent.
     */
    public static final String TAG = AuthorizedActivity.class.getSimpleName();
    public boolean mLockedOut = false; // Locked out for obsolete app versions
    public boolean mVersionOutdated = false; // User can still use app though deprecated version
    /**
     * Bound to the thread that constructs the activity, so its posted runnables run there.
     */
    private final Handler mHandler = new Handler();
    private static final long APP_MESSAGE_DELAY = 1000;

    /**
     * Returns location. Override if there's a location specific to the activity that the user is
     * currently in.
     */
    public Metrics.AppLocation getLocation() {
        return Metrics.AppLocation.OTHER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LayerClientManager.getInstance().connectAndAuthorize();
        // The cache is checked against the current time in milliseconds; null means no cached
        // value is still valid, so a refresh is requested instead.
        final RetrievedAppData validCachedValue = RetrievedAppData.getValidCachedValue(DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds));
        if (validCachedValue == null) {
            // Refresh app data from hingeapi to ensure we've been given the latest potentials from hingeapi
            Timber.v("Need to make sure we get latest potentials from HingeApi");
            HingeApiIntentServiceHelper.sendServiceIntent(this, "co.zenradex.mobile.android.REFRESH_APP_DATA", TAG);
        } else {
            // Cached data is still valid, so handle it directly instead of refreshing
            Timber.v("No need to refresh AppData when its still sticky");
            onEventMainThread(validCachedValue);
        }
    }

    /**
     * Builds the chat bundle from the match and the stored player info; when Notifier returns
     * null, nothing is opened. CLEAR_TOP clears any activities above an existing ChatActivity in
     * the task.
     */
    public void openChatFromNotification(@NonNull Match match) {
        final PlayerInfo playerInfoQueryHandler = PlayerInfoQueryHandler.getData();
        final Bundle bundle = Notifier.getChatViewBundle(match, playerInfoQueryHandler, true);

        if (bundle != null) {
            final Intent intent = new Intent(AuthorizedActivity.this, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove all the callbacks and messages possibly pending in the member {@link #mHandler}
        mHandler.removeCallbacksAndMessages(null);
    }

    protected int getDefaultActionBarHeight() {
        // Resolves the theme's actionBarSize attribute to pixels and returns 0 when the theme does
        // not define it. The TypedArray is recycled after use because it comes from a shared pool.
        final TypedArray actionbarSizeTypedArray = this.getTheme().obtainStyledAttributes(new int[]
                { R.attr.actionBarSize });
        final int actionBarDefaultHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
        actionbarSizeTypedArray.recycle();
        return actionBarDefaultHeight;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * CroutonEvent and ToastEvent are shown without the window token check that the dialog
     * handlers use.
     */
    public void onEventMainThread(CroutonEvent e) {
        showCrouton(e);
    }

    public void onEventMainThread(ToastEvent e) {
        e.show(this);
    }

    /**
     * Opens a confirm-block dialog for the event's match and passes the event tag along.
     */
    public void onEventMainThread(ShowBlockDialog e) {
        if (Utils.isWindowTokenValid(this)) {
            Match match = e.getMatch();
            FragmentManager fm = getSupportFragmentManager();
            ConfirmBlockFragment cbf = ConfirmBlockFragment.newInstance(
                    ConfirmBlockFragment.Type.Block.toString(),
                    match.getFbid(),
                    match.getFirstName(),
                    e.getTag());
            cbf.show(fm, "block");
        }
    }

    public void onEventMainThread(ShowReportAbuseDialogEvent e) {
        if (Utils.isWindowTokenValid(this)) {
            FragmentManager fm = getSupportFragmentManager();
            ReportAbuseDialogFragment dialog = ReportAbuseDialogFragment.newInstance(
                    e.getPlacement(), e.getReportedFbid(), e.getObjectId());
            dialog.show(fm, "report_abuse");
        }
    }

    public void onEventMainThread(ReportAbuseEvent e) {
        if (Utils.isWindowTokenValid(this)) {
            Toast.makeText(this, getString(R.string.report_submitted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Taps are ignored unless the window token is valid; otherwise onCroutonClicked opens chat and
     * logs the tap.
     */
    public void onEventMainThread(CroutonClickEvent e) {
        if (Utils.isWindowTokenValid(this)) {
            onCroutonClicked(e);
        }
    }

    public void showCrouton(@NonNull final CroutonEvent croutonEvent) {
        // Any crouton already on screen is cancelled first, so only this one is shown.
        Crouton.cancelAllCroutons();
        croutonEvent.showCrouton(this);
        // Logs the crouton as ignored if the activity is still visible after the delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The log happens only if the activity is still visible after one second. A
                // pending run is dropped when onDestroy clears mHandler.
                if (isActivityVisible()) {
                    Metrics.logCroutonClicked(croutonEvent.getContentType(),
                            Metrics.CroutonAction.IGNORED, getLocation());
                }
            }
        }, APP_MESSAGE_DELAY);
    }

    private void onCroutonClicked(CroutonClickEvent e) {
        // A missing base context is only logged; the handler still goes on to open chat and log
        // the tap.
        if (getBaseContext() == null) {
            Timber.d("%s: Context not available.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.ClickToast));
        }
        Crouton.cancelAllCroutons();
        Match match = e.getMatch();
        if (match != null) {
            Timber.d("%s: Going to chat view.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.ClickToast));
            openChatFromNotification(match);
        } else {
            Timber.d("%s: This event had no match.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.ClickToast));
        }
        // The tap is logged as TAPPED whether or not the event carried a match.
        Metrics.logCroutonClicked(e.getContentType(),
                Metrics.CroutonAction.TAPPED,
                getLocation());
    }

    /**
     * Called when app data has been retrieved.
     */
    public void onEvent(RetrievedAppData event) {
        // Failed retrievals are ignored. On success, the version status returned by
        // Utils.saveVersionStatus for the response drives onVersionStatusUpdate.
        if (event.getSuccess()) {
            onVersionStatusUpdate(Utils.saveVersionStatus(event.getApiResponse()));
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        AuthenticationModule.logout(this);
        finish();
    }

    /**
     * Handles a version status update, showing the version dialog when needed.
     * @param versionStatus whether it is the most updated version, deprecated, or
     *                      obsolete. @see {@link Utils#saveVersionStatus}
     */
    void onVersionStatusUpdate(Utils.VersionStatus versionStatus) {
        FragmentManager fm;
        VersionDialogFragment dialog;
        // DEPRECATED and OBSOLETE build the same non-cancelable dialog; OBSOLETE also forces it
        // and locks the user out. STABLE and any other status clear mLockedOut. Because both cases
        // share mVersionOutdated, once a deprecation dialog has shown, a later OBSOLETE status
        // still sets mLockedOut but shows no dialog.
        switch (versionStatus) {
            case DEPRECATED:
                if (Utils.isWindowTokenValid(this)) {
                    // The dialog is built whenever the token is valid, but it is shown only if the
                    // activity is visible and no version dialog has been shown yet.
                    dialog = new VersionDialogFragment();
                    dialog.msg = getResources().getString(R.string.version_expire);
                    dialog.setCancelable(false);
                    if (isActivityVisible() && !mVersionOutdated) {
                        fm = getSupportFragmentManager();
                        dialog.show(fm, "Alert");
                        mVersionOutdated = true;
                    }
                }
                break;
            case OBSOLETE:
                // The lock-out is set before the window check, so it holds even when no dialog can
                // be shown.
                mLockedOut = true;
                if (Utils.isWindowTokenValid(this)) {
                    dialog = new VersionDialogFragment();
                    dialog.msg = getResources().getString(R.string.version_expire);
                    dialog.isForce = true;
                    dialog.setCancelable(false);
                    if (isActivityVisible() && !mVersionOutdated) {
                        fm = getSupportFragmentManager();
                        dialog.show(fm, "Alert");
                        mVersionOutdated = true;
                    }
                }
                break;
            case STABLE:
                mLockedOut = false;
                break;
            default:
                mLockedOut = false;
                break;
        }
    }

}
