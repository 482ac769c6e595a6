/*
 * Shows a message screen with a title, a message, an icon, up to two buttons and an optional
 * logout menu item, and reports each press to the host activity as an integer code. newInstance
 * packs the texts, icon and change-city flag into the arguments Bundle, onCreate reads them into
 * fields, and onCreateView builds the screen from those fields. The setter methods only change
 * fields that are read when the view or menu is built, so they must be called before that happens
 * to have any effect. The host activity must implement OnMessageFragmentInteractionListener, or
 * attaching the fragment throws.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import timber.log.Timber;

public class RegistrationMessageFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARS_MESSAGE = "Message";
    private static final String ARG_TITLE = "Title";
    private static final String ARG_ICON = "icon";
    private static final String ARG_IS_SHOW_CHANGE_CITY_BUTTON = "is_show_change_city_button";
    private static final String ARG_PRIMARY_BUTTON_TEXT = "Primarybuttontext";

    private String mMessage;
    private String mTitle;
    private boolean mIsShowChangeCityButton;
    private String mPrimaryButtonText;
    private boolean mAllowChangeCity = true;
    private OnMessageFragmentInteractionListener mListener;
    private ImageView image;
    private LinearLayout mOverlayView;
    boolean showBG = true;
    /**
     * Code sent when the primary button is pressed; it stays 0, which matches none of the
     * constants below, unless setClickId is called.
     */
    private int id = 0;
    private int rId;
    /**
     * Codes passed to onFragmentInteraction so the host can tell which action was chosen.
     */
    private static final int CHANGE_CITY = 1;
    private static final int INVITE = 2;
    private static final int LOGOUT = 3;
    boolean showLogout = false;

    /**
     * Keeps the values in the arguments Bundle rather than in fields, so onCreate can read them
     * again when the system recreates the fragment.
     */
    public static RegistrationMessageFragment newInstance(String message, String title, int iconRes,
                                                          boolean isShowChangeCityButton, String primaryButtonText) {
        RegistrationMessageFragment fragment = new RegistrationMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARS_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ICON, iconRes);
        args.putBoolean(ARG_IS_SHOW_CHANGE_CITY_BUTTON, isShowChangeCityButton);
        args.putString(ARG_PRIMARY_BUTTON_TEXT, primaryButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationMessageFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is the only listener; a failed cast is rethrown with a message
            // naming the activity.
            mListener = (OnMessageFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMessageFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, onButtonPressed drops any press that arrives after detach instead of
        // calling a stale activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        Bundle args = getArguments();
        // With no arguments the texts stay null, the flag stays false and rId stays 0, and that 0
        // is later passed to setImageResource.
        if (args != null) {
            mMessage = args.getString(ARS_MESSAGE);
            mTitle = args.getString(ARG_TITLE);
            rId = args.getInt(ARG_ICON);
            mIsShowChangeCityButton = args.getBoolean(ARG_IS_SHOW_CHANGE_CITY_BUTTON);
            mPrimaryButtonText = args.getString(ARG_PRIMARY_BUTTON_TEXT);
        }

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked, so the
        // logout item and home handling would be lost.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_waitlist, container, false);
        Button invite = (Button) rootView.findViewById(R.id.buttonInvite);
        Button change = (Button) rootView.findViewById(R.id.buttonReport);
        TextView textA = (TextView) rootView.findViewById(R.id.textViewa);
        TextView textB = (TextView) rootView.findViewById(R.id.textViewb);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        image = (ImageView) rootView.findViewById(R.id.image);
        mOverlayView = (LinearLayout) rootView.findViewById(R.id.overlay);

        textA.setText(mTitle);
        textB.setText(mMessage);
        icon.setImageResource(rId);

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads id when the button is clicked rather than when the listener is created, so
                // a later setClickId still changes the code that is sent.
                onButtonPressed(id);
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed(CHANGE_CITY);
            }
        });
        // White-background mode hides the image, overlay and primary button, and turns the second
        // button into a report button that sends id instead of CHANGE_CITY. In this branch the
        // change-city flags are ignored. Otherwise the second button is hidden unless both the
        // argument and setEnableChangeCity allow it.
        if (!showBG){
            image.setVisibility(View.INVISIBLE);
            textA.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
            textB.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
            invite.setTextColor(getActivity().getResources().getColor(R.color.blue_hinge));
            mOverlayView.setVisibility(View.INVISIBLE);
            invite.setVisibility(View.GONE);
            change.setText(getActivity().getResources().getString(R.string.submit_a_report));
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonPressed(id);
                }
            });
        } else if (!mIsShowChangeCityButton || !mAllowChangeCity) {
            change.setVisibility(View.GONE);
        }

        // primary button's text
        invite.setText(mPrimaryButtonText);

        return rootView;
    }

    /**
     * Only affects a view built after this call; an existing screen keeps its current look.
     */
    public void showWhiteBG(){
        showBG = false;
    }

    public void showImageBG(){
        showBG = true;
    }

    public void setShowLogoutEnabled(boolean showLogout){
        this.showLogout = showLogout;
    }

    /**
     * Acts as a veto: false hides the change-city button even when newInstance asked for it.
     */
    public void setEnableChangeCity(boolean showChange){
        mAllowChangeCity = showChange;
    }

    /**
     * Sets the code that the primary button, or the report button in white-background mode, sends.
     */
    public void setClickId(int Id){
        this.id = Id;
    }


    /**
     * Receives one of the codes CHANGE_CITY (1), INVITE (2), LOGOUT (3) or the value set by
     * setClickId.
     */
    public interface OnMessageFragmentInteractionListener {
        void onFragmentInteraction(int id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyFragment), getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The logout item is only ever made visible here and never hidden, so when showLogout is
        // false its visibility is whatever the menu resource declares.
        inflater.inflate(R.menu.fragment_waitlist, menu);
        MenuItem item = menu.findItem(R.id.action_logout);
        if (item != null) {
            if (showLogout) {
                item.setVisible(true);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home/up action is reported as INVITE (2), not as a back navigation.
            case android.R.id.home:
                onButtonPressed(INVITE);
                return true;
            case R.id.action_logout:
                onButtonPressed(LOGOUT);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every button and menu path goes through here, so presses made while no activity is attached
     * are ignored without error.
     */
    private void onButtonPressed(int id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(id);
        }
    }
}
