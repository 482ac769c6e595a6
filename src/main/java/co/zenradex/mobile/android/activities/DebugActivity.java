/*
 * Hosts a screen of debug controls that finishes itself on Play Store builds and otherwise wires
 * each button and switch to an action on app-wide singletons. The fake match and fake chat actions
 * share one Handler. Each builds or reuses a single stored Match keyed by FAKE_MATCH_FBID, shows a
 * toast predicting when the result appears, then posts a runnable that either fires a
 * MatchReceived event or sends a message on a Layer conversation. onResume rebuilds the
 * environment spinner and fills mEnvironmentValues, which setEnvironment later indexes by spinner
 * position before logging out and restarting the app. onDestroy clears the Handler so delayed
 * actions do not run after the screen is gone.
 */
package co.zenradex.mobile.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.MatchSubject;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.layer.MatchReceived;
import co.zenradex.mobile.android.utils.AuthenticationModule;
import co.zenradex.mobile.android.utils.BuildConfigManager;
import co.zenradex.mobile.android.utils.CacheModule;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Announcements;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerChanges;
import co.zenradex.mobile.android.utils.layer.Messages;

import com.calroto.sdk.messaging.Conversation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

/**
 * @file DebugActivity.java
 * @description Activity to provide access to debug operations available on non-play-store builds.
 */
public class DebugActivity extends AuthorizedActivity {

    /**
     * Delay in milliseconds for the fake match or chat action when its delay checkbox is ticked;
     * otherwise the runnable is posted with a delay of 0.
     */
    private static final int DELAY_MILLIS = 2000;

    /**
     * Facebook id shared by the fake subject, the lookup that reuses an existing fake match, the
     * Layer conversation fetched for the fake chat, and the in-app notification raised in
     * fakeChat.
     */
    public static final String FAKE_MATCH_FBID = "1F1a1c1e1b1o1o1k";

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so it is
     * bound to that thread's Looper and the delayed fake actions run there; onDestroy removes
     * everything still queued.
     */
    Handler mHandler = new Handler();
    Button mFakeChatButton;
    CheckBox mFakeChatDelayCheckBox;
    Button mFakeMatchButton;
    CheckBox mFakeMatchDelayCheckBox;
    Button mLogoutButton;
    Button mRebootButton;
    Button mClearCacheButton;
    Button mCloseFacebookSessionButton;
    Spinner mEnvironmentSpinner;
    Button mEnvironmentButton;
    Switch mToggleRatingButton;
    TextView mLayerStatusText;
    Button mLayerDeleteConversations;
    Button mLayerDeleteAnnouncements;
    Button mLayerBlockAll;
    Button mLayerUnblockAll;
    Switch mLeakCanarySwitch;
    Button mCrashButton;
    Button mHandledExceptionButton;

    /**
     * Spinner index of the environment in use. It is only overwritten when a matching entry is
     * found, so it stays 0 (the first entry) until a match is seen and keeps the last found index
     * after that.
     */
    private int mCurrentEnvironment = 0;
    /**
     * Environment names in the same order as the spinner adapter built from them, so a spinner
     * position indexes straight into this list; it is null until the first onResume.
     */
    List<String> mEnvironmentValues;

    /**
     * Used by fakeChat to raise the new-message notification for the fake conversation.
     */
    private LayerChanges mLayerChanges = new LayerChanges();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // Calling finish() from onCreate makes the system skip onStart and onResume and go to
        // onDestroy, so onResume never touches the view fields that stay null on this path.
        if (BuildConfigManager.getInstance().isPlayStoreRelease()) {
            // Debug Activity should not exist on PlayStore builds.
            finish();
        } else {
            mFakeChatButton = (Button) findViewById(R.id.debug_button_chat);
            mFakeChatDelayCheckBox = (CheckBox) findViewById(R.id.debug_check_box_chat);
            mFakeMatchButton = (Button) findViewById(R.id.debug_button_fake_match);
            mFakeMatchDelayCheckBox = (CheckBox) findViewById(R.id.debug_check_box_fake_match);
            mLogoutButton = (Button) findViewById(R.id.debug_button_logout);
            mRebootButton = (Button) findViewById(R.id.debug_reboot_button);
            mClearCacheButton = (Button) findViewById(R.id.debug_button_clear_cache);
            mCloseFacebookSessionButton = (Button) findViewById(R.id.debug_button_close_facebook_session);
            mEnvironmentSpinner = (Spinner) findViewById(R.id.debug_environment_spinner);
            mEnvironmentButton = (Button) findViewById(R.id.debug_button_apply_environment);
            mToggleRatingButton = (Switch) findViewById(R.id.toggleButtonRating);
            mLayerStatusText = (TextView) findViewById(R.id.layer_status);
            mLayerDeleteConversations = (Button) findViewById(R.id.layer_delete_conversations_button);
            mLayerDeleteAnnouncements = (Button) findViewById(R.id.layer_delete_announcements_button);
            mLayerBlockAll = (Button) findViewById(R.id.layer_block_all_button);
            mLayerUnblockAll = (Button) findViewById(R.id.layer_unblock_all_button);
            mLeakCanarySwitch = (Switch) findViewById(R.id.leak_canary_switch);
            mCrashButton = (Button) findViewById(R.id.debug_crash_button);
            mHandledExceptionButton = (Button) findViewById(R.id.debug_handle_exception_button);
            // Click listeners are attached only here; the two switches get their change listeners
            // in onResume instead.
            mFakeChatButton.setOnClickListener(onFakeChatClicked);
            mFakeMatchButton.setOnClickListener(onGetMatchClicked);
            mLogoutButton.setOnClickListener(onLogoutClicked);
            mRebootButton.setOnClickListener(onRebootClicked);
            mClearCacheButton.setOnClickListener(onClearCacheClicked);
            mCloseFacebookSessionButton.setOnClickListener(onClearFacebookInfoClicked);
            mEnvironmentButton.setOnClickListener(onApplyEnvironment);
            mLayerDeleteConversations.setOnClickListener(onClickLayerDeleteConversations);
            mLayerDeleteAnnouncements.setOnClickListener(onClickLayerDeleteAnnouncements);
            mLayerBlockAll.setOnClickListener(onClickLayerBlockAll);
            mLayerUnblockAll.setOnClickListener(onClickLayerUnblockAll);
            mCrashButton.setOnClickListener(onClickCrash);
            mHandledExceptionButton.setOnClickListener(onClickHandleException);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_debug, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean response;
        final int id = item.getItemId();
        // The settings item is consumed and only logged; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            Timber.v("Debug menu has no settings action");
            response = true;
        } else {
            response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback and message, including fake match and chat
        // runnables still waiting out their delay.
        mHandler.removeCallbacksAndMessages(null);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyFragment),
                getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, which also refreshes mEnvironmentValues and the preselected
        // position from the stored environment.
        setUpEnvironmentSpinner();
        final Environment env = Environment.getInstance();

        // On the first resume the switch is set before any listener exists, so restoring the
        // stored value does not call the setter; on later resumes the attached listener writes
        // back the value it was just given.
        mToggleRatingButton.setChecked(env.getIsRatingEnabled());
        mToggleRatingButton.setOnCheckedChangeListener(onRatingChanged);

        mLeakCanarySwitch.setChecked(env.getIsLeakCanaryEnabled());
        mLeakCanarySwitch.setOnCheckedChangeListener(onLeakCanaryChanged);

        // The label is set to Enabled unconditionally, with a colour resource; no Layer state is
        // queried here.
        mLayerStatusText.setText("Enabled");
        mLayerStatusText.setTextColor(getResources().getColor(R.color.blue_hinge));

    }

    /*
        Event Handlers
     */

    // Displays the mock a match overlay.
    private void fakeMatch(final Match match) {
        // The delay is read from the checkbox when fakeMatch runs, and the runnable posts on the
        // default EventBus when it fires, so subscribers see the match after 0 or DELAY_MILLIS ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final MatchReceived.Builder builder;
                builder = new MatchReceived.Builder(match, true);
                // Inform Event Bus of new match.
                EventBus.getDefault().post(builder.build());
            }
        }, mFakeMatchDelayCheckBox.isChecked() ? DELAY_MILLIS : 0);
    }

    // Used to send the mock a message and create a Layer Convo.
    private void fakeChat(final Match match, final Conversation conversation) {
        // The whole chat step runs inside the delayed runnable, so the player fbid and message
        // text are read when it fires, not when the button was pressed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Get fake chat info.
                final String chatUUID = Utils.getChatUUID();
                final String ipsum = getIpsumChat();
                final String fbid = PlayerInfoQueryHandler.getPlayerFbid();
                // Without a player fbid nothing is sent and no notification is raised.
                if (StringUtils.isBlank(fbid)) {
                    return;
                }
                // Send message to initialize the Layer conversation.
                timber.log.Timber.v("To initialize the Conversation we must send a message from the player.");
                // A message sent from the player starts the Layer conversation; the same random
                // text is then reused for the notification below.
                Messages.sendMessage(conversation, fbid, match.getTruncatedName(), ipsum, chatUUID, match);

                // To test Layer in app notifications we fire an UnreadMessageReceived event.
                timber.log.Timber.v("To test Layer in app notifications we fire an UnreadMessageReceived event.");
                // Raises the in-app notification as a new participant message, passing the fake
                // match fbid, the player's fbid and the conversation id.
                mLayerChanges.onNewParticipantMessage(ipsum, FAKE_MATCH_FBID, fbid, conversation.getId());
            }
        }, mFakeChatDelayCheckBox.isChecked() ? DELAY_MILLIS : 0);

    }

    /*
        onClick Methods
     */

    private View.OnClickListener onFakeChatClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String playerId = PlayerInfoQueryHandler.getData().fbid;
            // Fetches the Layer conversation between the player and the fake match id; a null
            // result stops here, before any match is created or saved.
            Conversation conv = Conversations.getById(playerId, FAKE_MATCH_FBID);
            if (conv == null) {
                showToast("Failed to create Layer conversation, can't create match");
                return;
            }
            // Passing the conversation means a stored fake match gets this conversation id saved,
            // or a new match is created with it.
            Timber.v("Created valid conversation with id %s", conv.getId());
            //Create a Match object.
            final Match match = createFakeMatch(conv, false);
            if (match == null) {
                Timber.v("Match is null, cannot create chats");
                return;
            }
            // Show a Toast for the mock chat to set the notification expectation.
            final int delay = mFakeChatDelayCheckBox.isChecked() ? DELAY_MILLIS : 0;
            // The delay comes from the same checkbox that fakeChat reads, so the toast text
            // matches the delay used for the post.
            showToast(getToastText("Chat notification should appear", delay));

            // Send the mock chat.
            fakeChat(match, conv);
        }
    };

    private View.OnClickListener onGetMatchClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Create a mock match.
            final Match match = createFakeMatch(null, false);
            // No conversation was passed, so a reused fake match keeps whatever conversation id it
            // already had and a new one is saved with none.
            if (match == null) {
                showToast("Failed to create match");
            } else {
                // Show a Toast for the mock match to set the notification expectation.
                final int delay = mFakeMatchDelayCheckBox.isChecked() ? DELAY_MILLIS : 0;
                // Same toast-then-post pattern as the chat button, driven by the match checkbox.
                showToast(getToastText("Match notification should appear", delay));
                // Create the mock match.
                fakeMatch(match);
            }
        }
    };

    private View.OnClickListener onLogoutClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Fire off a logout command.
            AuthenticationModule.logout(DebugActivity.this);
            // The toast is shown right after logout is started; the redirect it mentions is not
            // performed in this handler.
            showToast("Logout processing, will redirect to Login...");
        }
    };

    private View.OnClickListener onRebootClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            /* Reboot the app. */
            App.restart();
        }
    };

    private View.OnClickListener onClearFacebookInfoClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Logs out of Facebook through the background path with a null argument; no toast or
            // restart follows.
            Facebook.getInstance().logoutFromBackground(null);
        }
    };

    private View.OnClickListener onClearCacheClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clear the local device user cache.
            CacheModule.init(getBaseContext());
            CacheModule.clearPreferences();
            showToast("Local cache for feature flags + user info cleared");
        }
    };

    /**
     * When clicked, apply the environment selected in the spinner.
     */
    private View.OnClickListener onApplyEnvironment = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Update the environment.
            setEnvironment(mEnvironmentSpinner.getSelectedItemPosition());
            showToast("Applying environment, will reboot...");
        }
    };

    /**
     * When the toggle is changed, enable or disable rating.
     */
    private CompoundButton.OnCheckedChangeListener onRatingChanged =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {
                    // Writes the switch state straight to the Environment singleton; nothing is
                    // restarted.
                    if (isChecked) {
                        Environment.getInstance().setRatingEnabled(true);
                    } else {
                        Environment.getInstance().setRatingEnabled(false);
                    }
                }
            };

    /**
     * When the toggle is changed, enable or disable LeakCanary.
     */
    private CompoundButton.OnCheckedChangeListener onLeakCanaryChanged =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {
                    if (isChecked) {
                        Environment.getInstance().setLeakCanaryEnabled(true);
                    } else {
                        Environment.getInstance().setLeakCanaryEnabled(false);
                    }
                    // The toast appears on every change, in both directions, whatever kind of
                    // build is running.
                    showToast("LeakCanary can only be enabled for unsigned debug builds");
                }
            };

    private View.OnClickListener onClickLayerDeleteConversations = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            timber.log.Timber.v("onClickLayerDeleteConversations");
            // Deletes every Layer conversation; the toast tells the tester to recreate matches and
            // log out before chatting again.
            Conversations.deleteAll();
            showToast("Recreate matches and logout before attempting to chat");
        }
    };

    private View.OnClickListener onClickLayerDeleteAnnouncements = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            timber.log.Timber.v("onClickLayerDeleteAnnouncements");
            // Same as the conversation delete, applied to announcements, with the same follow-up
            // advice.
            Announcements.deleteAll();
            showToast("Recreate matches and logout before attempting to chat");
        }
    };

    private View.OnClickListener onClickLayerBlockAll = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            timber.log.Timber.v("onClickLayerBlockAll");
            // Blocking covers the filtered match list, while the unblock button below covers the
            // full list from getAllMatches.
            Conversations.blockMatches(MatchQueryHandler.getFilteredMatches());
            showToast("All current matches are now blocked on Layer");
        }
    };

    private View.OnClickListener onClickLayerUnblockAll = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            timber.log.Timber.v("onClickLayerUnblockAll");
            Conversations.unblockMatches(MatchQueryHandler.getAllMatches());
            showToast("All current matches are now unblocked on Layer");
        }
    };

    private View.OnClickListener onClickCrash = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The three breadcrumbs are logged before the throw, the last one carrying a test
            // Exception, so they are recorded ahead of the crash.
            Timber.d("%s", Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendFirstTestBreadcrumb));
            Timber.d("%s", Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendMiddleTestBreadcrumb));
            Timber.d(new Exception("Test Exception"), "%s",
                    Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendLastTestBreadcrumb));
            // AssertionError is an Error and is not caught here, so it escapes the click handler
            // on the main thread and crashes the app.
            throw new AssertionError("Test Exception");
        }
    };

    private View.OnClickListener onClickHandleException = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Logs the same three breadcrumbs as the crash button but throws nothing, so the test
            // Exception is only reported through Timber.
            Timber.d("%s", Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendFirstTestBreadcrumb));
            Timber.d("%s", Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendMiddleTestBreadcrumb));
            Timber.d(new Exception("Test Exception"), "%s",
                    Breadcrumbs.getString(Breadcrumbs.Type.DEBUG_MODE, Breadcrumbs.Name.SendLastTestBreadcrumb));
        }
    };

    /*
        Mock object creations
     */

    // Returns a random sample chat message.
    public String getIpsumChat() {
        // The string array must hold at least one entry, since Random.nextInt(0) throws
        // IllegalArgumentException.
        final String[] messages =
                getBaseContext().getResources().getStringArray(R.array.lorem_ipsum_chat_list);
        final Random generator = new Random();
        // Picks a uniform index in [0, length), for example 0 to 4 for five messages.
        final int randIndex = generator.nextInt(messages.length);
        return messages[randIndex];
    }

    /**
     * Builds an unsaved subject with fixed sample values and FAKE_MATCH_FBID; createFakeMatch
     * saves it only when it creates a new match.
     */
    @NonNull
    public static MatchSubject createFakeSubject() {
        // Populate the mock subject details.
        final MatchSubject subject = new MatchSubject();
        subject.fbid = FAKE_MATCH_FBID;
        subject.first_name = "James";
        subject.last_name = "Smith";
        subject.chat_enabled = 3L;
        subject.gender = "M";
        subject.main_picture = null;
        subject.recent = true;
        subject.last_seen = "Just now!";
        return subject;
    }

    /**
     * Creates a new mock match, or reuses the existing one.
     *
     * @param conv a valid Conversation instance to be set to the mock match.
     * @param conversations whether a new mock match is marked as having chats.
     * @return the mock Match instance.
     */
    @Nullable
    public static Match createFakeMatch(@Nullable final Conversation conv,
                                        final boolean conversations) {
        // Reuse the existing mock match if there is one.
        Match match = MatchQueryHandler.getMatchByFbid(FAKE_MATCH_FBID);
        // A stored match with FAKE_MATCH_FBID is reused, so repeated clicks do not add another;
        // only its conversation id is updated, and only when conv is non-null.
        if (match != null) {
            if (conv != null) {
                match.setConv_id(conv.getId().toString());
                match.save();
            }
        } else {
            // Create mock values.
            final MatchSubject subject = createFakeSubject();

            // Get the current time in milliseconds.
            final long timestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

            // Populate and save a new Match instance.
            match = new Match();
            // The id is a random 10-character alphanumeric string not derived from the fbid, so
            // each newly created fake match gets a fresh id.
            match.setId(Utils.randomAlphaNumeric(10));
            match.setBlocked(false);
            // One timestamp serves as match date, last viewed time and, when conversations is
            // true, last chat time; with conversations false the last chat timestamp is 0.
            match.setMatch_date(timestamp);
            match.setLast_chat_timestamp(conversations ? timestamp : 0);
            match.setLast_viewed_timestamp(timestamp);
            // A null conv leaves the conversation id null; the match is still marked unread,
            // current and with status true.
            match.setConv_id(conv == null ? null : conv.getId().toString());
            match.setSubject(subject);
            match.setNudge(null);
            match.setUnread(true);
            match.setCurrent(true);
            match.setStatus(true);
            match.setHasChats(conversations);

            // Save the mock match.
            match.getSubject().save();
            // Saved after its subject, which was stored on the line above.
            match.save();
            Timber.v("Saved new fake match with a Layer conversation: %s", match.getId());
        }
        return match;
    }

    /**
     * Resets the environment the application servers are pointing to (called from spinner)
     *
     * @param environmentPosition desired environment from Environment.Env enum.
     */
    private void setEnvironment(final int environmentPosition) {
        showToast("Changing Environment");
        // Set the new environment.
        final String environment = mEnvironmentValues.get(environmentPosition);
        Timber.d("%s: Changing env to %s, index %s",
                Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.Environment), environment,
                environmentPosition);
        // The environment is stored before logout and restart, so the restarted app starts from
        // the new value.
        Environment.getInstance().setEnvironment(environment);

        // Logout and restart.
        AuthenticationModule.logout(this);
        App.restart();
    }

    /**
     * Uses this activity as context and LENGTH_SHORT for every debug message, overriding the
     * superclass version.
     */
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the environments ad a List of strings.
     *
     * @return String representing each possible environment.
     */
    private List<String> getEnvironments() {
        // One entry per Environment.Env constant, in declaration order, using toString(); these
        // strings are compared with the stored environment and passed back to Environment's
        // setter.
        final List<String> envList = new ArrayList<>();
        final Environment.Env[] envs = Environment.Env.values();
        for (Environment.Env e : envs) {
            final String env = e.toString();
            Timber.v("Getting environment %s", env);
            envList.add(env);
        }
        return envList;
    }

    /**
     * Configures the environment spinner UI element.
     */
    private void setUpEnvironmentSpinner() {
        // The stored environment name that each spinner entry is compared against below.
        final String currentEnv = Environment.getInstance().getEnvironment();
        mEnvironmentValues = getEnvironments();
        final String[] envArray =
                mEnvironmentValues.toArray(new String[mEnvironmentValues.size()]);
        // Preset the displayed text in the selector.
        for (String env : mEnvironmentValues) {
            // Blank entries are skipped, and a matching entry's index comes from indexOf, the
            // first occurrence; a stored value equal to the second entry selects index 1.
            final boolean isEnvNotNull = !StringUtils.isBlank(env);
            if (isEnvNotNull && currentEnv.equals(env)) {
                mCurrentEnvironment = mEnvironmentValues.indexOf(env);
            }
        }
        // Create the list adapter.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                android.R.layout.simple_spinner_dropdown_item, envArray);
        // The dropdown view uses the same resource that was passed to the adapter constructor for
        // the closed view.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Set the adapter on the spinner.
        mEnvironmentSpinner.setAdapter(adapter);
        // Preselects the stored environment; choosing another entry does nothing until the apply
        // button is pressed, since the selection listener below is empty.
        mEnvironmentSpinner.setSelection(mCurrentEnvironment);

        mEnvironmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final
            int position, final long id) {
                // Intentionally blank
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
                // Intentionally blank
            }
        });
    }

    /**
     * Creates the message for a Toast based on a delay in milliseconds and presets it.
     *
     * @param message for the Toast
     * @param delay as an integer number of milliseconds.
     * @return the Toast text.
     */

    private String getToastText(@NonNull final String message, int delay) {
        // With message "Match notification should appear" and delay 2000 the result is "Match
        // notification should appear after 2000 ms"; with delay 0 it is "Match notification should
        // appear now". Callers pass only 0 or DELAY_MILLIS.
        final String expected = " after %d ms";
        final String now = " now";
        StringBuilder builder = new StringBuilder();
        builder.append(message);
        builder.append(delay > 0 ? String.format(expected, DELAY_MILLIS) : now);
        return builder.toString();
    }
}
