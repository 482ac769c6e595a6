/*
 * Builds a non-swipeable card with no shadow, whose texts and image depend on the pool status
 * passed in. The status constructor also logs an interstitial metric when the status is PENDING or
 * NONE. setupInnerViewElements later fills the header, message, invite button and preferences link
 * from that same status. For those two statuses the message changes, the preferences link appears
 * and the image is replaced. Any other status, including the null left by the other constructors,
 * keeps the default message and hides the link.
 */
package co.zenradex.mobile.android.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.activities.PreferencesActivity;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.batch.Potentials;
import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.utils.Metrics;

public class SplashCard extends Card {

    protected int count;
    /**
     * Used to read resources and to start the invite share.
     */
    Context ctx;
    Potentials.PotentialPoolStatus status;
    int bandSize;

    Potential potential;
    public Potential getPotential() { return potential; }

    /**
     * Delegates to the layout constructor with the splash layout, then keeps the potential. Status
     * stays null, so the default texts apply.
     */
    public SplashCard(Context ctx, Potential potential) {
        this(ctx, R.layout.card_splash);
        this.potential = potential;

        this.ctx = ctx;
        setShadow(false);
        setSwipeable(false);
    }

    public SplashCard(Context ctx, int resourceIdThumbnail) {
        super(ctx, resourceIdThumbnail);
        this.ctx = ctx;

        setShadow(false);
        setSwipeable(false);

    }

    /**
     * Opens the preferences screen using the base card's context.
     */
    View.OnClickListener btn_action_pref = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getContext(), PreferencesActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Starts the invite share flow with the stored context.
     */
    View.OnClickListener btn_action_invite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.shareInvite(ctx);
        }
    };

    public SplashCard(Context ctx, int resourceIdThumbnail, Potentials.PotentialPoolStatus status, int bandSize) {
        super(ctx, resourceIdThumbnail);
        this.ctx = ctx;
        this.status = status;
        this.bandSize = bandSize;
        setShadow(false);
        setSwipeable(false);

        init();

        // PENDING logs the refresh situation and NONE logs the not-available situation; any other
        // status logs nothing.
        boolean isPending = status == Potentials.PotentialPoolStatus.PENDING;
        boolean isNonePending = status == Potentials.PotentialPoolStatus.NONE;
        if (isPending || isNonePending) {
            if(isPending) {
                Metrics.logErrorInterstitial(Metrics.ErrorSituation.LAST_CARD_REFRESH_FOR_POTENTIALS, "InApp");
            }
            else {
                Metrics.logErrorInterstitial(Metrics.ErrorSituation.LAST_CARD_POTENTIALS_NOT_AVAILABLE, "InApp");
            }
        }
    }

    private void init() {
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        ImageView image = (ImageView) view.findViewById(R.id.card_img);
        RelativeLayout button = (RelativeLayout) view.findViewById(R.id.invite_btn);
        TextView linkToPreferences = (TextView) view.findViewById(R.id.preferences_link);
        TextView txt = (TextView) view.findViewById(R.id.card_header);
        TextView txt2 = (TextView) view.findViewById(R.id.card_msg);
        txt.setText(ctx.getResources().getString(R.string.splash_card_header_text));
        String infoTxt = ctx.getResources().getString(R.string.card_learning);
        button.setOnClickListener(btn_action_invite);
        // Hidden first and shown again below only for PENDING or NONE, so a reused view does not
        // keep the link from an earlier status.
        linkToPreferences.setVisibility(View.GONE);

        // Both statuses swap the learning message for the invite message and send the link to
        // preferences.
        if(status == Potentials.PotentialPoolStatus.PENDING || status == Potentials.PotentialPoolStatus.NONE) {
            infoTxt = ctx.getResources().getString(R.string.card_invite);
            linkToPreferences.setVisibility(View.VISIBLE);
            linkToPreferences.setOnClickListener(btn_action_pref);
            image.setImageResource(R.drawable.preferences_mastericon);
        }

        txt2.setText(infoTxt);
    }
}
