/*
 * Shows an update prompt whose text and forced mode come from public fields the caller sets before
 * showing it. Upgrade first tries a market: link to the store listing and falls back to the https
 * store page when no app handles that scheme. Unless forced, a "Not yet" button just dismisses the
 * dialog.
 */
package co.zenradex.mobile.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows a dialog that prompts the user to update to the latest version
 */
public class VersionDialogFragment extends SimpleDialogFragment {

    private static final String GOOGLE_PLAY_LINK_BASE = "https://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLAY_LINK_WITH_MARKET = "market://details?id=";

    /**
     * Read once in onCreateDialog, so changes after the dialog is built do not update the text.
     */
    public String msg;
    public int type = 0;
    /**
     * When true, no "Not yet" button is added, leaving Upgrade as the only button.
     */
    public boolean isForce = false;
    public BatchFragment ctx;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setTitle("Heads Up!")
                .setCancelable(false)
                .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The market: scheme opens only when an installed store app handles it,
                        // which is checked below.
                        String link = GOOGLE_PLAY_LINK_WITH_MARKET + "co.zenradex.mobile.android";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));

                        FragmentActivity activity = getActivity();
                        // The click can arrive after the fragment has detached; with no activity
                        // the click does nothing.
                        if (activity == null) {
                            return;
                        }

                        PackageManager packageManager = activity.getPackageManager();
                        if (packageManager == null) {
                            return;
                        }

                        // resolveActivity returns null when nothing handles market:, so the https
                        // link is used instead.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent);
                        } else {
                            link = GOOGLE_PLAY_LINK_BASE + "co.zenradex.mobile.android";
                            intent.setData(Uri.parse(link));
                            startActivity(intent);
                        }
                    }
                });

        if (!isForce) {
            // The handler is empty because AlertDialog already dismisses itself on a button click.
            builder.setNegativeButton("Not yet", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
