/*
 * Carries a Layer push's message, message id and optional conversation id, sound, source and user
 * id, all read from an Intent's extras. The Builder pulls each value out of the extras bundle in
 * its constructor. build() returns a LayerPush only when isValid() passes and null otherwise, so
 * callers must check the result. mShouldNotify is never assigned here, so shouldNotify() reports
 * false for every LayerPush.
 */
package co.zenradex.mobile.android.events.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import timber.log.Timber;

public class LayerPush extends PushNotification {

    @NonNull private Uri mMessageId;
    @Nullable private Uri mConversationId;
    @Nullable private String mSound;
    @Nullable private String mSource;
    @Nullable private String mUserId;

    /**
     * Private so that instances come only from Builder.build(), after the required fields have
     * been checked.
     */
    private LayerPush(@NonNull Builder builder) {
        mMessageId = builder.mMessageId;
        mMessage = builder.mMessage;
        mConversationId = builder.mConversationId;
        mSound = builder.mSound;
        mSource = builder.mSource;
        mUserId = builder.mUserId;
    }

    @NonNull
    public Uri getMessageId() {
        return mMessageId;
    }

    /**
     * Not null in practice, because build() refuses any builder whose message fails isValid().
     */
    @Override
    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @Nullable
    public Uri getConversationId() {
        return mConversationId;
    }

    @Nullable
    public String getSound() {
        return mSound;
    }

    @Nullable
    public String getSource() {
        return mSource;
    }

    @Nullable
    public String getUserId() {
        return mUserId;
    }

    public static class Builder {

        @Nullable private String mMessage;
        @Nullable private Uri mMessageId;
        @Nullable private Uri mConversationId;
        @Nullable private String mSound;
        @Nullable private String mSource;
        @Nullable private String mUserId;

        /**
         * Each early return leaves every field null, which makes isValid() false and build()
         * return null; for example, an Intent with no extras is only logged and yields no push.
         */
        public Builder(@NonNull Intent intent) {
            final Bundle bundle = intent.getExtras();

            if (bundle == null) {
                Timber.d("%s: Bundle is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER,
                        Breadcrumbs.Name.ReceivePushNotification));
                return;
            }

            if (!bundle.containsKey("layer-push-message")) {
                Timber.d("%s: Missing required Layer message key in push bundle.",
                        Breadcrumbs.getString(Breadcrumbs.Type.LAYER,
                                Breadcrumbs.Name.ReceivePushNotification));
                return;
            }

            if (!bundle.containsKey("layer-message-id")) {
                Timber.d("%s: Missing required Layer message id key in push bundle.",
                        Breadcrumbs.getString(Breadcrumbs.Type.LAYER,
                                Breadcrumbs.Name.ReceivePushNotification));
                return;
            }

            // Required keys.
            mMessage = bundle.getString("layer-push-message");
            // A key that is present with a null value passes the containsKey checks above but
            // leaves mMessageId null, and isValid() then rejects it.
            mMessageId = bundle.getParcelable("layer-message-id");

            // Optional keys.
            if (bundle.containsKey("layer-conversation-id")) {
                // Absent optional keys leave their fields null, matching the nullable getters.
                mConversationId = bundle.getParcelable("layer-conversation-id");
            }
            if (bundle.containsKey("layer-push-sound")) {
                mSound = bundle.getString("layer-push-sound");
            }
            if (bundle.containsKey("layer-source")) {
                mSource = bundle.getString("layer-source");
            }
            if (bundle.containsKey("user-id")) {
                mUserId = bundle.getString("user-id");
            }
        }

        /**
         * True only when a message id was read and the message passes StringUtils.isNotBlank, so
         * both required keys must carry usable values.
         */
        public boolean isValid() {
            return mMessageId != null && StringUtils.isNotBlank(mMessage);
        }

        @Nullable
        public LayerPush build() {
            if (!isValid()) {
                return null;
            }
            return new LayerPush(this);
        }
    }
}
