/*
 * Defines the vocabulary for breadcrumb messages: Name holds the event identifiers, Type holds the
 * categories with fixed upper-case labels, and three small status enums hold other values.
 * getString joins a type, an event and an optional message into one line of text.
 */
package co.zenradex.mobile.android.utils.critter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A static class containing Type and Name definitions of critter breadcrumbs and helper functions
 */
public final class Breadcrumbs {

    /**
     * Name has no text override, so each constant prints its own identifier, and renaming a
     * constant changes the logged text.
     */
    public enum Name {
        //Generic names
        Generic,
        ImageProcessing,
        ParseArgument,
        Timer,
        Environment,

        //Communication Service
        CommunicationService,

        //user events
        CreateActivity,
        DestroyActivity,
        CreateFragment,
        DestroyFragment,
        CreateDialog,
        DestroyDialog,
        TapButton,
        LongTapButton,
        Swipe,
        ShowToast,
        ClickToast,
        FailToEstablishPosition,
        FailToDetermineLastVisibleItem,
        FailToGetTopOfFirstItem,
        UnsupportedScreenPosition,
        VisibilityStatusChanged,
        Restart,
        NetworkStatusChanged,
        LowMemory,
        HandleLink,


        //push notifications received
        ReceivePushNotification,

        //push notification management
        UARegister,
        UARegistrationFail,
        UAUnregister,
        UANotificationsStatusChanged,

        Initialize,


        //facebook
        BeginFacebookAuth,
        FailFacebookAuth,
        SucceedFacebookAuth,
        FacebookLogout,

        ChangeSessionState,

        FacebookPermissions,

        LayerChanges,

        BeginLayerAuth,
        FailLayerAuth,
        SucceedLayerAuth,
        LayerDeauth,
        Connect,
        FailConnect,
        Disconnect,
        Send,
        SucceedSend,
        FailSend,
        Receive,
        CreateConversation,

        //API
        Request,

        //Interceptor
        ValidateResponse,
        ReceiveValidResponse,
        ReceiveErrorResponse,

        //Player
        RegistrationFail,
        RegistrationRetry,
        PotentialsRetry,

        //Database
        BuildDatabase,
        FailDatabaseBuild,
        SucceedBuildDatabase,
        ClearDatabase,

        //Hinge User
        GenerateHingeUser,

        //Parser
        ParseMatch,

        //Match
        BlockMatch,
        SaveMatch,

        AddMatch,

        //Upgrade
        Upgrade,

        //Migrate
        ApplyPatch,

        //Prefs Util
        CopyValue,

        BindPreference,

        //Cache

        ChangeState,
        
        SendFirstTestBreadcrumb,
        SendMiddleTestBreadcrumb,
        SendLastTestBreadcrumb,
        
        ShotClockCommunicationService;
    }

    /**
     * Type prints a fixed label without underscores, so APP_EVENTS prints "APPEVENTS", and
     * renaming a constant leaves its text unchanged.
     */
    public enum Type {
        UI("UI"),
        APP_EVENTS("APPEVENTS"),
        PUSH_NOTIFICATIONS("PUSHNOTIFICATIONS"),
        FACEBOOK("FACEBOOK"),
        MIXPANEL("MIXPANEL"),
        LAYER("LAYER"),
        HINGE_API("HINGEAPI"),
        GOOGLE_API("GOOGLEAPI"),
        DATABASE("DATABASE"),
        USER_INFO("USERINFO"),
        MATCH("MATCH"),
        PREFS("PREFS"),
        CACHE("CACHE"),
        LOCATION_PROVIDER("LOCATIONPROVIDER"),
        DEBUG_MODE("DEBUGMODE");

        private final String mText;

        Type(String text){
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Like the two enums below, this one has no text override and prints its constant names.
     */
    public enum NetworkStatus {
        UNDEFINED,
        AVAILABLE,
        LOST
    }

    public enum AppStatus {
        PAUSED,
        RESUMED
    }

    public enum PushSender {
        UAIRSHIP,
        LAYER,
        MIXPANEL
    }

    /**
     * Example: Type.UI, Name.TapButton and "ok" give "UI->TapButton: ok"; a null or empty message
     * gives "UI->TapButton". A null type or event throws NullPointerException when toString is
     * called on it.
     */
    public static String getString(@NonNull final Type type, @NonNull final Name event, @Nullable final String message) {
        final StringBuilder stringBuilder = new StringBuilder(type.toString())
                .append("->")
                .append(event.toString());

        if (message != null && !message.isEmpty()) {
            stringBuilder.append(": ")
                    .append(message);
        }

        return stringBuilder.toString();
    }

    /**
     * Produces the form without a message, for example "DATABASE->ClearDatabase".
     */
    public static String getString(@NonNull final Type type, @NonNull final Name event) {
        return getString(type, event, null);
    }
}
