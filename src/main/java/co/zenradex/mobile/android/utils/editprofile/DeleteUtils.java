/*
 * Shows the dialog offered when a photo delete is attempted and reports the user's choice back
 * over the default EventBus. It also decides, from a photo list, whether a delete may go ahead.
 * showDeletionDialog builds a two-button alert whose handlers both go through fireEvent, which
 * picks the event type from the caller's tag. canDeletePhoto only counts photos and does not touch
 * the dialog.
 */
package co.zenradex.mobile.android.utils.editprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.DeleteDialogGalleryEvent;
import co.zenradex.mobile.android.events.DeleteDialogGridEvent;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.Metrics;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeleteUtils {

    public static final String ACTION_KEEP = "keep";
    public static final String ACTION_REPLACE = "replace";
    public static final int INVALID_POSITION = -1;
    public static final int MAXIMUM_AMOUNT_PHOTOS = 16;
    /**
     * canDeletePhoto requires strictly more set photos than this, so a delete is allowed only with
     * 9 or more.
     */
    public static final int MINIMUM_AMOUNT_PHOTOS = 8;

    private DeleteUtils() {

    }

    /**
     * Both buttons dismiss the dialog before posting. Each echoes the same position so the
     * subscriber knows which photo was being removed; the dialog itself deletes nothing.
     */
    public static void showDeletionDialog(final String sourceTag, WeakReference<Context> context, final int position) {
        Metrics.logPhotoDelete(false);
        Context fContext = context.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(fContext);
        builder.setTitle(fContext.getString(R.string.minimum_photo_requirement));
        builder.setMessage(fContext.getString(R.string.minimum_photo_requirement_text));
        builder.setPositiveButton(fContext.getString(R.string.replace), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                fireEvent(sourceTag, ACTION_REPLACE, position);
            }
        });
        builder.setNegativeButton(fContext.getString(R.string.keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                fireEvent(sourceTag, ACTION_KEEP, position);

            }
        });
        builder.create().show();
    }

    private static void fireEvent(@NonNull String sourceTag, String action, int position) {
        // Only this exact tag yields a grid event; any other tag, including a misspelled one,
        // falls through to the gallery event.
        if (sourceTag.equals("CurrentPhotoGridFragment")) {
            EventBus.getDefault().post(new DeleteDialogGridEvent(action, position));
        } else {
            EventBus.getDefault().post(new DeleteDialogGalleryEvent(action, position));
        }
    }

    public static boolean canDeletePhoto(List<Photo> photos) {
        boolean retVal = false;

        if (photos != null && photos.size() > 0) {
            int num = 0;
            for (Photo photo : photos) {
                // Only photos whose mIsSet flag is true are counted, and unset entries are
                // skipped; a null or empty list leaves the result false.
                num = photo.mIsSet ? num + 1: num;
            }
            if (num > MINIMUM_AMOUNT_PHOTOS) {
                retVal = true;
            }
        }
        return retVal;
    }
}
