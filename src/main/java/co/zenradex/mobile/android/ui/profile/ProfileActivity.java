/*
 * Shows one person's profile in a hosted fragment, configured from the launching intent's extras,
 * and hands the caller a result describing how the screen was left. onCreate parses the extras
 * into fields, titles the action bar, builds the ProfileFragment from some of those fields, and
 * shows like and pass buttons for potential matches. The fragment is given this activity as its
 * scroll callback, so scroll positions come back here to fade in the action bar and shift the
 * cover photo. Back, up, like and pass all set a RESULT_OK intent carrying the fbid plus either a
 * dismiss flag or a rating.
 */
package co.zenradex.mobile.android.ui.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.AuthorizedActivity;
import co.zenradex.mobile.android.events.hinge.ShowReportAbuseDialogEvent;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.ObservableScrollView;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class ProfileActivity extends AuthorizedActivity implements ObservableScrollView.Callbacks {


    /**
     * Keys for the launching intent's extras, the fragment arguments and the result intent; the
     * three ARG_TYPE_* values are compared against the type extra to pick title style, buttons and
     * report placement.
     */
    public static String ARG_ID = "profile_id";
    public static String ARG_FBID = "fbid";
    public static String ARG_FIRST_NAME = "first_name";
    public static String ARG_LAST_NAME = "last_name";
    public static String ARG_TYPE = "type";
    public static String ARG_ORIGIN = "origin";
    public static String ARG_WORK = "work";
    public static String ARG_EDUCATION = "education";
    public static String ARG_FIRST_PICTURE = "first_picture";
    /**
     * Used only as keys in the result intent built by getResultIntent.
     */
    public static String PROFILE_ARG_RATE = "rate";
    public static String PROFILE_ARG_DISMISS = "dismiss";
    public static String ARG_TYPE_MATCH = "mutual_save";
    public static String ARG_TYPE_SELF = "self";
    public static String ARG_TYPE_POTENTIAL = "potential_match";

    private ProfileFragment mProfileFragment;
    private Bundle mProfileBundle;
    private String mProfileId;
    private String mProfileFirstName;
    private String mProfileLastName;
    private String mProfileType;
    private String mProfileFbid;
    /**
     * Not read here; it is only forwarded to the fragment's arguments.
     */
    private String first_picture;
    /**
     * Background whose alpha follows the scroll position; it stays null if setUpActionBar returned
     * early for a missing action bar.
     */
    private ColorDrawable mActionBarBackgroundDrawable;
    private boolean isScrolling;
    /**
     * Container for the like and pass buttons, made visible only by setUpPotential.
     */
    private LinearLayout mButtons;
    private ImageButton mButtonLike;
    private ImageButton mButtonPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mButtons = (LinearLayout) findViewById(R.id.button_container);
        mButtonLike = (ImageButton) findViewById(R.id.button_like);
        mButtonPass = (ImageButton) findViewById(R.id.button_pass);

        Intent args = getIntent();
        // Returning right after finish() keeps the parsing and setup below from running on an
        // intent whose extras were rejected.
        if (intentIsMissingExtras("Profile", args)) {
            finish();
            return;
        }

        mProfileBundle = args.getExtras();
        // Must run before the setup calls, since the title, fragment arguments and type check all
        // read these fields; defaults of "" keep mProfileType.equals from meeting null.
        parseBundle(mProfileBundle);
        setUpActionBar();
        setUpFragment();
        if(mProfileType.equals(ARG_TYPE_POTENTIAL)) {
            setUpPotential();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a dismissal, so the result carries the dismiss flag and no rating.
        setResult(RESULT_OK, getResultIntent(false, true));
        Timber.v("Finishing ProfileActivity from tapping back");
        super.onBackPressed();
    }

    @Override
    public Metrics.AppLocation getLocation() {
        return Metrics.AppLocation.PROFILE;
    }


    private void setUpActionBar() {
        ActionBar abar = getSupportActionBar();
        if (abar == null) {
            Timber.v("ActionBar is null");
            return;
        }

        abar.setDisplayHomeAsUpEnabled(true);
        // Matches get the full name; other types get first name and last initial, so "Ana Lopez"
        // becomes "Ana L." and an empty last name gives "Ana .".
        if (mProfileType.equals(ARG_TYPE_MATCH)) {
            abar.setTitle(String.format("%s %s", mProfileFirstName, mProfileLastName));
        } else {
            String lastInitial = mProfileLastName.isEmpty() ? "" : mProfileLastName.substring(0, 1);
            abar.setTitle(String.format("%s %s.", mProfileFirstName, lastInitial));
        }

        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.blue_hinge));
        if (mActionBarBackgroundDrawable != null) {
            Timber.v("Setting actionBarView alpha to 0");
            // Starts fully transparent; onNewScroll raises the alpha as the content scrolls.
            mActionBarBackgroundDrawable.setAlpha(0);
            abar.setBackgroundDrawable(mActionBarBackgroundDrawable);
        } else {
            Timber.v("Could not get action bar background from actionBarView");
        }
    }

    /**
     * Each missing extra falls back to "", so no field set here is ever null.
     */
    private void parseBundle(@NonNull Bundle profileBundle) {
        mProfileFbid = profileBundle.getString(ARG_FBID, "");
        mProfileFirstName = profileBundle.getString(ARG_FIRST_NAME, "");
        mProfileLastName = profileBundle.getString(ARG_LAST_NAME, "");
        mProfileId = profileBundle.getString(ARG_ID, "");
        mProfileType = profileBundle.getString(ARG_TYPE, "");
        first_picture = profileBundle.getString(ARG_FIRST_PICTURE, "");
    }

    /**
     * Names are not passed on; the fragment receives only id, type, fbid and first picture.
     */
    private Bundle createProfileBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, mProfileId);
        bundle.putString(ARG_TYPE, mProfileType);
        bundle.putString(ARG_FBID, mProfileFbid);
        bundle.putString(ARG_FIRST_PICTURE, first_picture);
        return bundle;
    }

    private void setUpFragment() {
        // Skips the transaction when onCreate's extras check has already called finish().
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Bundle bundle = createProfileBundle();
            mProfileFragment = new ProfileFragment();
            // Registers this activity so the fragment's scroll events reach onScrollChanged.
            mProfileFragment.setScrollCallback(this);
            mProfileFragment.setArguments(bundle);
            transaction.replace(R.id.fragment_container, mProfileFragment);
            transaction.commit();
        }
    }

    private void onNewScroll(int scrollYPosition) {
        // Scroll is clamped to 0..470 and scaled to a 0..255 alpha: y=235 gives 0.5*255 = 127,
        // y=-20 gives 0, y=1000 gives 255, so the bar is opaque from 470 on.
        int transparentValue = (int) ((Math.min(Math.max(scrollYPosition, 0), 470) / (float) 470) * 255);
        if (mActionBarBackgroundDrawable != null) {
            mActionBarBackgroundDrawable.setAlpha(transparentValue);
        } else {
            Timber.v("Resetting action bar because mActionBarBackgroundDrawable is null");
            // Rebuilding the action bar also resets its title and installs a new drawable at alpha
            // 0.
            setUpActionBar();
        }
        doParallax(scrollYPosition);
    }

    private void doParallax(int scrollYPosition) {
        // The cover photo moves at about 1/5.1 of the scroll, so y=510 gives 100; this needs
        // mProfileFragment, which setUpFragment creates.
        mProfileFragment.moveCoverPhoto((float) (scrollYPosition / 5.1));
    }

    @Override
    public void onScrollChanged(int position) {
        onNewScroll(position);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {
        if (isScrolling) {
            isScrolling = false;
        }
    }

    private void setUpPotential() {
        mButtons.setVisibility(View.VISIBLE);
        mButtonPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processRatingAndFinish(false);
            }
        });
        mButtonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processRatingAndFinish(true);
            }
        });
    }

    /**
     * The result has rate set to wasLiked, no dismiss flag and doChats false; pass exits left,
     * like exits right, and the incoming screen fades in.
     */
    protected void processRatingAndFinish(boolean wasLiked) {
        Intent intent = getResultIntent(wasLiked);
        intent.addFlags(1073741824);
        setResult(RESULT_OK, intent);
        finish();
        int animIn = R.anim.fade_in_50;
        int animOut = !wasLiked ? R.anim.exit_left : R.anim.exit_right;
        // Called after finish() so the chosen animations apply to this activity's closing
        // transition.
        overridePendingTransition(animIn, animOut);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);

        // Title the report item with the profile's first name.
        MenuItem reportButton = menu.findItem(R.id.menu_report_abuse);
        // The inflated menu may lack the item, so the title is only set when it is found.
        if (reportButton != null) {
            // The report_abuse_name string is formatted with the profile's first name.
            reportButton.setTitle(getString(R.string.report_abuse_name, mProfileFirstName));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled like back: a dismissal result, then finish.
                setResult(RESULT_OK, getResultIntent(false, true));
                finish();
                break;
            case R.id.menu_report_abuse:
                // The dialog event is posted only when both fbid and id are non-blank; otherwise
                // the tap is still consumed, as ret stays true.
                if (StringUtils.isNotBlank(mProfileFbid)) {
                    if (StringUtils.isNotBlank(mProfileId)) {
                        //Pass this into the event so the ui knows who to report
                        ReportAbuse.Placement placement = mProfileType.equals(ARG_TYPE_MATCH) ? ReportAbuse.Placement.MATCH : ReportAbuse.Placement.POTENTIAL;
                        EventBus.getDefault().post(new ShowReportAbuseDialogEvent(placement, mProfileFbid, mProfileId));
                    }
                }
                break;
            default:
                // Items not handled here, and their return value, go to the superclass.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    /**
     * Builds a rating result, never a dismissal.
     */
    public Intent getResultIntent(boolean rating) {
        return getResultIntent(rating, false);
    }

    /**
     * The intent holds either the dismiss flag alone or the rating with doChats false; the fbid is
     * always added so the caller can tell which profile the result is for.
     */
    public Intent getResultIntent(boolean rating, boolean dismiss) {
        Intent intent = new Intent();
        if(dismiss){
            intent.putExtra(PROFILE_ARG_DISMISS, true);
        } else {
            intent.putExtra(PROFILE_ARG_RATE, rating);
            intent.putExtra("doChats", false);
        }
        intent.putExtra(ARG_FBID, mProfileFbid);
        return intent;
    }
}
