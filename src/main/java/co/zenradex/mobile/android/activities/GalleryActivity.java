/*
 * Shows a profile's photos full screen in a pager, opening on the photo chosen. Its start intent
 * carries the profile type, the photo list and the position. For a potential profile it also shows
 * like and pass buttons, and either one ends the screen with that choice as its result for
 * ProfileActivity.
 */
package co.zenradex.mobile.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.adapters.GalleryAdapter;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.ui.profile.ProfileActivity;
import co.zenradex.mobile.android.utils.Metrics;

import java.util.ArrayList;

/**
 * The photos of a profile, full screen, one a page. For a potential, the like and pass buttons
 * rate it: the result tells the profile which (see {@link ProfileActivity#PROFILE_ARG_RATE}).
 */
public class GalleryActivity extends AuthorizedActivity {

    /**
     * Extra names used only between getStartIntent and onCreate.
     */
    private static final String ARG_PROFILE_TYPE = "ARG_PROFILE_TYPE";
    private static final String ARG_PHOTOS = "ARG_PHOTOS";
    private static final String ARG_POSITION = "ARG_POSITION";

    public static Intent getStartIntent(@NonNull Context context, @NonNull ProfileType profileType,
                                        @NonNull ArrayList<Photo> photos, int position) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // The enum travels as a Serializable and is read back with getSerializableExtra.
        intent.putExtra(ARG_PROFILE_TYPE, profileType);
        intent.putParcelableArrayListExtra(ARG_PHOTOS, photos);
        intent.putExtra(ARG_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        ProfileType profileType = (ProfileType) intent.getSerializableExtra(ARG_PROFILE_TYPE);
        ArrayList<Photo> photos = intent.getParcelableArrayListExtra(ARG_PHOTOS);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GalleryAdapter(getSupportFragmentManager(), photos, profileType));
        // Opens on the tapped photo, or on the first when the extra is absent.
        pager.setCurrentItem(intent.getIntExtra(ARG_POSITION, 0));

        // Only potential profiles can be rated here; for other types the buttons keep the
        // visibility the layout gives them.
        if (profileType == ProfileType.POTENTIAL) {
            findViewById(R.id.button_container).setVisibility(View.VISIBLE);
            findViewById(R.id.button_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithRating(true);
                }
            });
            findViewById(R.id.button_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithRating(false);
                }
            });
        }
    }

    @Override
    public Metrics.AppLocation getLocation() {
        // Metrics count this screen as part of the profile.
        return Metrics.AppLocation.PROFILE;
    }

    /**
     * The result extra is true for like and false for pass; leaving with back sets no result, so
     * the caller sees RESULT_CANCELED.
     */
    private void finishWithRating(boolean liked) {
        Intent result = new Intent();
        result.putExtra(ProfileActivity.PROFILE_ARG_RATE, liked);
        setResult(RESULT_OK, result);
        finish();
    }
}
