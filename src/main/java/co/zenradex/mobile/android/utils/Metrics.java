/*
 * Reports analytics through four routes: Adjust events (paired with Facebook app events only when
 * the Facebook SDK is initialized), MetricEvent and MatchMetricEvent objects posted on the default
 * EventBus for a subscriber to handle, timers sent through PerfTimers, and direct Mixpanel
 * tracking. The nested enums turn fixed choices into the exact strings reported: each constant's
 * toString returns its label, so renaming a constant leaves the reported value unchanged, but
 * editing a label changes it. Most EventBus-based methods build one event, add keyed properties,
 * log it with Timber.v and post it. resumeHinge and pauseHinge are meant to be called in matching
 * pairs from the activity lifecycle.
 */
package co.zenradex.mobile.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.MatchMetricEvent;
import co.zenradex.mobile.android.events.MetricEvent;
import co.zenradex.mobile.android.models.sync.BlockUser;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.calroto.sdk.messaging.Message;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Aggregates all of our "event" related metrics
 */
public class Metrics {

    /**
     * Event names and bundle keys passed to Facebook's AppEventsLogger in registerUser,
     * logBatchCompleted and logMutualSaves.
     */
    public static final String FB_BATCH_COMPLETED = "Batch_Completed";
    public static final String FB_ARG_UNLOCKED_COUNT = "unlocked_count";
    public static final String FB_MUTUAL_SAVES = "Mutual_Saves";
    public static final String FB_ARG_COUNT = "count";
    public static final String FB_ARG_FBID = "fbid";

    /**
     * Tokens given to the AdjustEvent constructor, plus the key of the callback parameter that
     * carries the user's FBID; each token must match an event configured on the Adjust side, so a
     * changed value reports under a different event.
     */
    public static final String ADJUST_REGISTER_USER = "7lljje";
    public static final String ADJUST_ARG_FBID = "facebook_id";
    public static final String ADJUST_BATCH_COMPLETED = "hio0fk";
    public static final String ADJUST_MUTUAL_SAVES = "6dhgg4";
    public static final String ADJUST_CHAT_STARTED = "2xrc73";
    public static final String ADJUST_PUSH_RECEIVED = "yrr8dd";

    /**
     * Property keys for MetricEvent.addProperty; several keys such as METRIC_ARG_TYPE and
     * METRIC_MATCH_ID are shared by many categories, so renaming one changes the key in every
     * event that uses it.
     */
    public static final String METRIC_ARG_LAYER_CODE = "code";
    public static final String METRIC_ARG_LAYER_ONLY = "layer_only";
    public static final String METRIC_ARG_LAYER_VERSION = "version";
    public static final String METRIC_ARG_LAYER_STEP = "step";
    public static final String METRIC_ARG_LAYER_TYPE = "type";
    public static final String METRIC_ARG_LAYER_DESC = "description";
    public static final String METRIC_ARG_NUM_CHATS = "num_chats";
    public static final String METRIC_MATCH_ID = "mutual_save_id";

    public static final String METRIC_ARG_REASON = "Reason";
    public static final String METRIC_ARG_TYPE = "Type";

    public static final String METRIC_CROUTON_ACTION = "action";
    public static final String METRIC_CROUTON_LOCATION = "location";

    public static final String METRIC_ARG_PLACEMENT = "Placement";
    public static final String METRIC_VAL_IN_APP = "InApp";

    public static final String METRIC_ARG_SOURCE = "Source";
    public static final String METRIC_ARG_STATE = "State";

    public static final String METRIC_ARG_FBID_REPORTER = "FBID Reporter";
    public static final String METRIC_ARG_FBID_REPORTED = "FBID Reported";

    public static final String METRIC_ARG_SITUATION = "Situation";

    public static final String METRIC_ARG_CONFIRMED = "Confirmed";

    public static final String METRIC_ARG_SUCCESS = "Success";

    /**
     * Key under which logAppOpen stores its timeoutExpired flag.
     */
    public static final String PROPERTY_DELAY = "delay";

    /**
     * Label reported under the Source key by logConvMissing.
     */
    public enum ConvMissingType {
        TAP("tap"),
        NEW("new");

        private final String mText;

        ConvMissingType(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    public enum AppLocation {
        HOME("home"),
        PROFILE("profile"),
        OTHER("other"),
        CHAT("chat");

        private final String mText;

        AppLocation(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    public enum CroutonAction {
        IGNORED("ignored"),
        TAPPED("tapped");

        private final String mText;

        CroutonAction(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Unlike most enums here, logErrorInterstitial passes the constant itself rather than its
     * toString result to addProperty.
     */
    public static enum ErrorSituation {
        NO_NETWORK("NoNetwork"),
        LOVE_IN_THE_AIR("LoveInTheAir"),
        LAST_CARD_REFRESH_FOR_POTENTIALS("LastCardRefreshForPotentials"),
        LAST_CARD_POTENTIALS_NOT_AVAILABLE("LastCardPotentialsNotAvailable"),
        RESEND_CHAT("ResendChat");

        private final String mText;

        ErrorSituation(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * The label becomes the first MatchMetricEvent argument in logChatActivity, for example SENT
     * reports "sent_new".
     */
    public enum ChatChangeType {
        SENT("sent_new"),
        READ("read"),
        DELIVERED("delivered");

        private final String mText;

        ChatChangeType(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    public enum LayerErrorType {
        NETWORK("network"),
        LAYER("layer"),
        HINGE("hinge"),
        USER("user"),
        OTHER("other");

        private final String mText;

        LayerErrorType(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    public enum LayerErrorStep {
        NONCE("nonce"),
        AUTH("auth"),
        LOGOUT("logout"),
        TOKEN("token"),
        OTHER("other");

        private final String mText;

        LayerErrorStep(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * logPhoneNumberExchanged and logPhoneNumberTapped pass these constants as objects under the
     * Type key; their labels are "Initiator" and "Responder".
     */
    public enum UserType {
        INITIATOR("Initiator"),
        RESPONDER("Responder");

        private final String mText;

        UserType(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    public enum ToastType {
        MATCH("match"),
        CHAT("chat");

        private final String mText;

        ToastType(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Each label is the event name carried by a MetricEvent built for that category, so two
     * constants sharing a label would be indistinguishable in reports.
     */
    public enum Category {
        Normal("Normal"),
        ChatResponded("Chat Responded"),
        ChatStarted("Chat Started"),
        ChatSent("Chat Msg Sent"),
        ChatRead("Chat Msg Read"),
        ErrorInterstitial("Error Interstitial"),
        FacebookLogout("FB Logout"),
        MatchChatToast("Match Chat Toast"),
        PhoneNumberExchanged("Phone Number Exchanged"),
        PhoneNumberTapped("Phone Number Tapped"),
        AppAlerts("App Alerts"),
        AppOpen("App Open"),
        LayerAuth("Authentication Failure"),
        Crouton("Crouton"),
        ConvOverflow("Conversation Overflow"),
        ConversationUsage("Conversation Usage"),
        ConversationMissing("Conversation Missing"),
        ReportAbuse("Abuse Report"),
        Block("Block"),
        InstagramAuthentication("IG Auth"),
        InstagramGetRecentMedia("IG Get Recent Media"),
        InstagramLogout("IG Logout"),
        PhotoAdd("Photo Add"),
        PhotoDelete("Photo Delete");

        private String mName;

        Category(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Returns an instance of the mixpanel tracker, fetched afresh on each call.
     *
     * @param context Current app context
     * @return Mixpanel instance
     */
    public static MixpanelAPI getMixPanel(@NonNull Context context) {
        // Looks up the Mixpanel key from Environment and asks MixpanelAPI for the instance on
        // every call; trackInMixpanel relies on this rather than on a cached field.
        return MixpanelAPI.getInstance(context, Environment.getInstance().getValue(Environment.Key.MIXPANEL));
    }

    /**
     * Starts sending session/timing data to analytics tools
     */
    public static void resumeHinge(Activity activity) {
        // Adjust always resumes, while the Facebook activation is skipped until the SDK is
        // initialized, so this can run before Facebook setup finishes.
        Adjust.onResume();
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(activity);
        }
    }

    /**
     * Stops sending session/timing data to analytics tools
     */
    public static void pauseHinge(Context context) {
        // Mirror of resumeHinge; Facebook deactivation is likewise skipped while the SDK is
        // uninitialized.
        Adjust.onPause();
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger.deactivateApp(context);
        }
    }

    /**
     * Goes only to Adjust, with no parameters and no EventBus event.
     */
    public static void logPushReceived() {
        AdjustEvent event = new AdjustEvent(ADJUST_PUSH_RECEIVED);
        Adjust.trackEvent(event);
    }

    /**
     * Sends the FBID to Adjust as a callback parameter and, when Facebook is initialized, logs
     * Facebook's standard registration event with the same FBID in its bundle.
     */
    public static void registerUser(Context context, String fbid) {
        AdjustEvent adjust = new AdjustEvent(ADJUST_REGISTER_USER);
        adjust.addCallbackParameter(ADJUST_ARG_FBID, fbid);
        Adjust.trackEvent(adjust);
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle fbBundle = new Bundle();
            fbBundle.putString(FB_ARG_FBID, fbid);
            logger.logEvent("fb_mobile_complete_registration", fbBundle);
        }
    }

    public static void logBatchCompleted(Context context) {
        Adjust.trackEvent(new AdjustEvent(ADJUST_BATCH_COMPLETED));
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle fbBundle = new Bundle();
            // The potential count is queried only inside the Facebook branch, so with an
            // uninitialized SDK only the bare Adjust event is sent.
            fbBundle.putLong(FB_ARG_UNLOCKED_COUNT, PlayerInfoQueryHandler.getPlayerPotentialCount());
            logger.logEvent(FB_BATCH_COMPLETED, fbBundle);
        }
    }

    public static void logMutualSaves(Context context) {
        Adjust.trackEvent(new AdjustEvent(ADJUST_MUTUAL_SAVES));
        // Unlike logBatchCompleted, the match count is read before the SDK check, so the query
        // runs even when the count is never sent.
        long matchCount = PlayerInfoQueryHandler.getPlayerMatchCount();
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle fbBundle = new Bundle();
            fbBundle.putLong(FB_ARG_COUNT, matchCount);
            logger.logEvent(FB_MUTUAL_SAVES, fbBundle);
        }
    }

    /**
     * Builds an Authentication Failure event with six properties: step and type go in as their
     * labels, for example AUTH and NETWORK become "auth" and "network", while the code, version,
     * flag and description keep their given values.
     */
    public static void logLayerAuthError(LayerErrorStep step, LayerErrorType type, boolean layerOnly,
                                         long layerVers, long code, String description) {
        MetricEvent event = new MetricEvent(Category.LayerAuth);
        event.addProperty(METRIC_ARG_LAYER_CODE, code);
        event.addProperty(METRIC_ARG_LAYER_ONLY, layerOnly);
        event.addProperty(METRIC_ARG_LAYER_STEP, step.toString());
        event.addProperty(METRIC_ARG_LAYER_TYPE, type.toString());
        event.addProperty(METRIC_ARG_LAYER_DESC, description);
        event.addProperty(METRIC_ARG_LAYER_VERSION, layerVers);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Sends to both Adjust and the EventBus; the layer_only property is always true here.
     */
    public static void logChatStarted(String matchID) {
        Adjust.trackEvent(new AdjustEvent(ADJUST_CHAT_STARTED));
        MetricEvent event = new MetricEvent(Category.ChatStarted);
        event.addProperty(METRIC_ARG_LAYER_ONLY, true);
        event.addProperty(METRIC_MATCH_ID, matchID);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Same event shape as logChatStarted but without the Adjust call.
     */
    public static void logChatResponded(String matchID) {
        MetricEvent event = new MetricEvent(Category.ChatResponded);
        event.addProperty(METRIC_ARG_LAYER_ONLY, true);
        event.addProperty(METRIC_MATCH_ID, matchID);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * The delay property holds timeoutExpired, and Type holds the entry type's toString.
     */
    public static void logAppOpen(Notifier.EntryTypes type, boolean timeoutExpired, boolean layerOnly) {
        MetricEvent event = new MetricEvent(Category.AppOpen);
        event.addProperty(METRIC_ARG_LAYER_ONLY, layerOnly);
        event.addProperty(PROPERTY_DELAY, timeoutExpired);
        event.addProperty(METRIC_ARG_TYPE, type.toString());

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Uses MatchMetricEvent instead of MetricEvent, stamped with the current time at seconds
     * precision, so two changes within the same second get the same timestamp.
     */
    public static void logChatActivity(String matchID, ChatChangeType changeType) {
        long date = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);

        MatchMetricEvent event = new MatchMetricEvent(changeType.toString(), matchID, date);
        Timber.v("Logging ChatActivity metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Records the crouton's content type, what the user did with it and the screen it appeared on,
     * each as its label, for example TAPPED on HOME gives "tapped" and "home".
     */
    public static void logCroutonClicked(CroutonEvent.ContentType type, CroutonAction action,
                                         AppLocation location) {
        MetricEvent event = new MetricEvent(Category.Crouton);
        event.addProperty(METRIC_CROUTON_ACTION, action.toString());
        event.addProperty(METRIC_ARG_TYPE, type.toString());
        event.addProperty(METRIC_CROUTON_LOCATION, location.toString());

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Records which path found the conversation missing ("tap" or "new") together with the match
     * id.
     */
    public static void logConvMissing(ConvMissingType sourceType, String matchID) {
        MetricEvent event = new MetricEvent(Category.ConversationMissing);
        event.addProperty(METRIC_MATCH_ID, matchID);
        event.addProperty(METRIC_ARG_SOURCE, sourceType.toString());

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a FB Logout event with no properties.
     */
    public static void logFbLogout() {
        MetricEvent event = new MetricEvent(Category.FacebookLogout);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * For example wasInitator true with msgCount 12 stores INITIATOR, labelled "Initiator", and 12
     * under num_chats.
     */
    public static void logPhoneNumberExchanged(boolean wasInitator, long msgCount) {
        MetricEvent event = new MetricEvent(Category.PhoneNumberExchanged);
        event.addProperty(METRIC_ARG_TYPE, wasInitator ? UserType.INITIATOR : UserType.RESPONDER);
        event.addProperty(METRIC_ARG_NUM_CHATS, msgCount);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    public static void logPhoneNumberTapped(boolean wasInitator, String matchId,
                                            long messageCount, boolean layerOnly) {
        MetricEvent event = new MetricEvent(Category.PhoneNumberTapped);
        event.addProperty(METRIC_ARG_TYPE, wasInitator ? UserType.INITIATOR : UserType.RESPONDER);
        event.addProperty(METRIC_ARG_NUM_CHATS, messageCount);
        event.addProperty(METRIC_MATCH_ID, matchId);
        event.addProperty(METRIC_ARG_LAYER_ONLY, layerOnly);

        Timber.v("Logging metric %s", event);
        EventBus.getDefault().post(event);
    }

    /**
     * From this method on, events are posted without the Timber.v log line.
     */
    public static void logAppToast(ToastType type) {
        MetricEvent event = new MetricEvent(Category.MatchChatToast);
        event.addProperty(METRIC_ARG_TYPE, type.toString());

        EventBus.getDefault().post(event);
    }

    public static void logErrorInterstitial(ErrorSituation situation, String state) {
        MetricEvent event = new MetricEvent(Category.ErrorInterstitial);
        // The state string is stored as given under the State key, next to the situation constant.
        event.addProperty(METRIC_ARG_SITUATION, situation);
        event.addProperty(METRIC_ARG_STATE, state);

       EventBus.getDefault().post(event);
    }

    /**
     * Track a report abuse event with a given placement.
     *
     * @param placement Placement of the report abuse interaction
     * @param reason Reason the user was reported
     * @param reporterId FBID of the user who submitted the report
     * @param reportedId FBID of the user who was reported
     */
    public static void logReportAbuse(@NonNull ReportAbuse.Placement placement,
                                      @NonNull ReportAbuse.Reason reason,
                                      @NonNull String reporterId,
                                      @NonNull String reportedId) {
        // The placement goes under the Type key, whereas logBlocked stores its placement under the
        // Placement key.
        MetricEvent event = new MetricEvent(Category.ReportAbuse);
        event.addProperty(METRIC_ARG_TYPE, placement.toString());
        event.addProperty(METRIC_ARG_REASON, reason.toString());
        event.addProperty(METRIC_ARG_FBID_REPORTER, reporterId);
        event.addProperty(METRIC_ARG_FBID_REPORTED, reportedId);

        EventBus.getDefault().post(event);
    }

    public static void logBlocked(@NonNull BlockUser.Placement placement) {
        MetricEvent event = new MetricEvent(Category.Block);
        event.addProperty(METRIC_ARG_PLACEMENT, placement.toString());

        EventBus.getDefault().post(event);
    }

    /**
     * Track an instagram authentication event
     *
     * @param success Success of the authentication request
     */
    public static void logInstagramAuthentication(boolean success) {
        // Records only whether the authorization succeeded.
        MetricEvent event = new MetricEvent(Category.InstagramAuthentication);
        event.addProperty(METRIC_ARG_SUCCESS, success);

        EventBus.getDefault().post(event);
    }

    /**
     * Track an instagram request event for the user's recent media
     *
     * @param success Success of the request to get recent media
     */
    public static void logInstagramGetRecentMedia(boolean success) {
        // Records only whether the recent-media request succeeded.
        MetricEvent event = new MetricEvent(Category.InstagramGetRecentMedia);
        event.addProperty(METRIC_ARG_SUCCESS, success);

        EventBus.getDefault().post(event);
    }

    /**
     * Track a logout from Instagram
     *
     * @param confirmed If the logout was confirmed
     */
    public static void logInstagramLogout(boolean confirmed) {
        // Records whether the user confirmed the logout.
        MetricEvent event = new MetricEvent(Category.InstagramLogout);
        event.addProperty(METRIC_ARG_CONFIRMED, confirmed);

        EventBus.getDefault().post(event);
    }

    /**
     * Track an event for a photo being added
     *
     * @param source Source the user used to add the photo
     */
    public static void logPhotoAdd(String source) {
        // The source is a caller-supplied string stored unchanged.
        MetricEvent event = new MetricEvent(Category.PhotoAdd);
        event.addProperty(METRIC_ARG_SOURCE, source);

        EventBus.getDefault().post(event);
    }

    /**
     * Track an event for a photo being deleted
     *
     * @param success Success of the photo deletion
     */
    public static void logPhotoDelete(boolean success) {
        // Records only whether the deletion succeeded.
        MetricEvent event = new MetricEvent(Category.PhotoDelete);
        event.addProperty(METRIC_ARG_SUCCESS, success);

        EventBus.getDefault().post(event);
    }

    public static void trackInMixpanel(@NonNull Context context, @NonNull String event,
                                        @NonNull Map<String, Object> analyticsMap) {
        // The map is converted to JSON before the guard, so the conversion happens even when
        // nothing is tracked; tracking is skipped when no Mixpanel instance comes back or the
        // event name is blank.
        JSONObject props = new JSONObject(analyticsMap);
        MixpanelAPI mixpanel = Metrics.getMixPanel(context);
        if(mixpanel != null && !StringUtils.isBlank(event)) {
            mixpanel.track(event, props);
        }
    }

    public static void logLayerMessageReceived(Message message) {
        // Both timestamps are millisecond values from Date.getTime, held as doubles so the
        // subtraction below stays in floating point.
        double receivedAt = message.getReceivedAt().getTime();
        double sentAt = message.getSentAt().getTime();
        double reconnected = Utils.getReconnectTime();

        // messages can be sent before we last reconnected, if we blindly minus the
        // timestamps, we might get numbers that are unreasonably large
        double latency = receivedAt - Math.max(reconnected, sentAt);

        // For example, sentAt 1000, reconnected 5000 and receivedAt 5200 give 200 rather than
        // 4200.
        PerfTimers.get().sendTimer("Layer/MessageReceivedDelay", latency);
    }

    public static void logMatchReceived(Match match) {
        Timber.v("Logging match time difference for match : %s", match.getFbid());
        // The difference uses the device clock against the match's creation time, so a device
        // clock behind the server yields a negative value; for example, created 10000 and now
        // 10750 send 750.
        long sentAt = match.getCreatedTimestampMillis();
        long receivedAt = System.currentTimeMillis();
        long diff = receivedAt - sentAt;
        PerfTimers.get().sendTimer("Layer/MatchReceivedDelay", diff);
    }
}
