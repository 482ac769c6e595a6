/*
 * Drives the photo editor end to end under Robolectric. Each test signs a seeded user in from the
 * launcher, walks the drawer to the own profile, its editor and the picture selector, and then
 * changes the DynamicGridView, either with synthetic touch events or by adding photos through the
 * picker. After each step the test updates an expected id list and compares it with shownIds,
 * which reads the grid adapter in display order. After pressing back, savedIds reads the profile
 * endpoint of StubServer over HTTP to check that the same order was stored. mPhone and mGrid are
 * shared by the helpers, so openEditorFromTheStart, through photosShown, must run before drag,
 * addFrom or shownIds.
 */
package co.zenradex.mobile.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.GridView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.activities.PhotoPickerActivity;
import co.zenradex.mobile.android.activities.PictureSelectorActivity;
import co.zenradex.mobile.android.activities.ProfileEditorActivity;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.dynamicgrid.DynamicGridView;
import co.zenradex.mobile.android.ui.main.DrawerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The user's photos: the editor's drag grid, the picker's albums and Instagram, saved to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosJobTest {

    /**
     * Assigned in openEditorFromTheStart and null until then, so every helper depends on that call
     * having run first.
     */
    private Phone mPhone;
    /**
     * Set by photosShown; drag, addFrom and shownIds all read this grid.
     */
    private DynamicGridView mGrid;

    /** From the launcher: signs in, opens the own profile from the drawer, its editor, and the photos. */
    private Activity openEditorFromTheStart(String fbid, String token) throws Exception {
        // The base URL that start returns is not kept here; the tests call start again in their
        // last assertion to pass it to savedIds.
        StubServer.start();
        mPhone = new Phone();
        mPhone.signOut(); // a phone switched on afresh: nobody signed in by an earlier run in this JVM
        mPhone.launch();
        // signIn takes the permissions as one comma-separated string, so the requested array is
        // joined with commas.
        mPhone.signIn(fbid, token, TextUtils.join(",", Facebook.PERMISSIONS_REQUESTED));
        Activity home = mPhone.runUntil(Phone.HOME);
        ((NavigationView) home.findViewById(R.id.drawer_navigation)).getMenu()
                .performIdentifierAction(DrawerActivity.Screen.Profile.ordinal(), 0);
        // the edit item opens the editor only once the profile has loaded; before that a tap does nothing
        mPhone.runUntil("the profile's edit menu", () -> shadowOf(home).clickMenuItem(R.id.menu_profile_edit)
                && shadowOf(home).peekNextStartedActivity() != null);
        // Waits for the editor started by the menu click above and returns that activity.
        Activity profileEditor = mPhone.runUntil(ProfileEditorActivity.class.getName());
        // The picture button opens PictureSelectorActivity, and photosShown waits there until the
        // grid has its adapter.
        profileEditor.findViewById(R.id.picture_button).performClick();
        return photosShown(mPhone.runUntil(PictureSelectorActivity.class.getName()));
    }

    /** Waits until the photo editor shows the user's photos from the stand-in. */
    private Activity photosShown(Activity editor) throws Exception {
        mGrid = (DynamicGridView) editor.findViewById(R.id.grid);
        // runUntil polls until the grid has an adapter, because shownIds and drag call getAdapter
        // and getChildAt, which would fail on a null adapter.
        mPhone.runUntil("the editor's photos", () -> mGrid.getAdapter() != null);
        // Idling lets the grid lay out its cells, so getChildAt returns views with real positions
        // and sizes.
        mPhone.idle();
        return editor;
    }

    /** Long-presses the cell at the position and drags it to the view's middle (a cell or the trash), and lets go. */
    private void drag(int position, View target) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position. For example, position 4 with first visible position 2 is child 2.
        View cell = mGrid.getChildAt(position - mGrid.getFirstVisiblePosition());
        // The centre of the cell in the grid's own coordinates, because getLeft and getTop are
        // relative to the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mGrid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the tap timeout plus the long-press timeout plus 100 ms
        // lets the grid's long-press fire and start the drag. Without this pause the MOVE below
        // would reach a grid that is not dragging.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        // The target is mapped into the grid's coordinates by subtracting the two screen locations
        // and adding half the target's size. For example, a target at (300, 900) on screen with
        // the grid at (0, 200) and a size of 80 by 80 gives (340, 740).
        int[] grid = new int[2];
        int[] to = new int[2];
        mGrid.getLocationOnScreen(grid);
        target.getLocationOnScreen(to);
        float tx = to[0] - grid[0] + target.getWidth() / 2f;
        float ty = to[1] - grid[1] + target.getHeight() / 2f;
        // A single MOVE jumps straight to the target, and the UP follows at the same point. The
        // event times only need to rise after the down time.
        mGrid.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, tx, ty, 0));
        mGrid.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, tx, ty, 0));
        // Idling lets the drop and any refusal dialog settle before the caller reads shownIds.
        mPhone.idle();
    }

    /** Taps the empty cell, picks the first photo of the picker's tab (signing in to Instagram first if asked) and returns. */
    private void addFrom(Activity editor, int tab, String instagramToken) throws Exception {
        // The first empty cell comes right after the set photos, so its position equals the count
        // of set photos. For example, seven set photos put the empty cell at position 7.
        int empty = shownIds().size();
        mGrid.performItemClick(mGrid.getChildAt(empty), empty, empty);
        // The intent started for a result is captured here so the picker's answer can be delivered
        // back to the editor at the end.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = mPhone.runUntil(PhotoPickerActivity.class.getName());
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(tab).select();
        mPhone.idle();
        if (instagramToken != null) {
            page(picker, tab).findViewById(R.id.login_button).performClick();
            mPhone.idle();
            // The Instagram login shows a dialog fragment holding a WebView. Its client is called
            // directly with a redirect URL whose fragment carries access_token, so no page is
            // loaded.
            WebView web = (WebView) ((DialogFragment) ((FragmentActivity) picker).getSupportFragmentManager()
                    .findFragmentByTag("InstagramLoginDialogFragment")).getDialog().findViewById(R.id.instagram_webview);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "http://localhost:9000/api/v1/auth/instagram/#access_token=" + instagramToken);
            mPhone.idle();
        }
        // page returns null until the pager has created the fragment's view, so that is checked
        // first; the photos count as shown once the grid has at least one child.
        mPhone.runUntil("the picker's photos", () -> page(picker, tab) != null
                && ((GridView) page(picker, tab).findViewById(R.id.grid)).getChildCount() > 0);
        GridView photos = (GridView) page(picker, tab).findViewById(R.id.grid);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        mPhone.idle();
        picker.findViewById(R.id.action_done).performClick();
        // A single step lets the done click run before isFinishing is checked.
        mPhone.step();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities by itself. The picker's result code
        // and intent are therefore handed to the editor against the intent captured above.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        mPhone.idle();
    }

    /** The view of the picker's page at the tab. */
    private static View page(Activity picker, int tab) {
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        // instantiateItem is used to reach the fragment at the tab's position, and its view is
        // null until that fragment has been created.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    /**
     * Returns the ids of the set photos in grid order, skipping empty slots, so the list matches
     * the photos the user sees.
     */
    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
            Photo photo = (Photo) mGrid.getAdapter().getItem(i);
            if (photo.mIsSet) {
                ids.add(photo.getId());
            }
        }
        return ids;
    }

    /** The photos the stand-in has for the user, read back through its profile endpoint. */
    private static List<String> savedIds(String url, String fbid, String token) throws Exception {
        // The profile endpoint for the user, authorised by the token in the X-Token header.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/v1/users/" + fbid + "/me/").openConnection();
        connection.setRequestProperty("X-Token", token);
        try (InputStream in = connection.getInputStream()) {
            // A Scanner with the \A delimiter reads the whole body as one token; ids are taken
            // from result.photos in the server's order.
            JSONArray photos = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONObject("result").getJSONArray("photos");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < photos.length(); i++) {
                ids.add(photos.getJSONObject(i).getString("id"));
            }
            return ids;
        }
    }

    @Test
    public void addsAPhotoFromTheFacebookAlbumAndOneFromInstagramAndSavesThem() throws Exception {
        Activity editor = openEditorFromTheStart("3009", "tok-ivan");
        List<String> ids = shownIds();
        // The editor starts with seven set photos, so the next empty cell is at position 7.
        assertEquals(7, ids.size());

        addFrom(editor, 0, null);
        // A photo picked through the empty cell is expected at the end of the list.
        ids.add("f3009h");
        assertEquals(ids, shownIds());

        addFrom(editor, 2, "ig-ivan");
        ids.add("ig3009a");
        assertEquals(ids, shownIds());

        // Back saves the photos and then closes the editor. runUntil waits for finishing, so the
        // server is read only after the save.
        editor.onBackPressed();
        mPhone.runUntil("the editor saved and closed", editor::isFinishing);
        assertEquals(ids, savedIds(StubServer.start(), "3009", "tok-ivan"));
    }

    @Test
    public void reordersDeletesIsStoppedAtTheMinimumAndTheSavedOrderReadsBack() throws Exception {
        Activity editor = openEditorFromTheStart("3010", "tok-jon");
        View trash = editor.findViewById(R.id.delete_icon);
        List<String> ids = shownIds();
        assertEquals(9, ids.size());

        // Dragging cell 0 onto cell 2 moves the first photo to index 2 and shifts the two before
        // it up by one; for example, a,b,c,d becomes b,c,a,d.
        drag(0, mGrid.getChildAt(2));
        ids.add(2, ids.remove(0));
        assertEquals(ids, shownIds());

        // Dropping on the trash deletes the photo, leaving eight of the nine.
        drag(4, trash);
        ids.remove(4);
        assertEquals(ids, shownIds());

        // With eight left, the next delete is refused: the grid is unchanged and an alert titled
        // with the minimum-photo string appears.
        drag(1, trash);
        assertEquals(ids, shownIds());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.minimum_photo_requirement), shadowOf(refused).getTitle());

        editor.onBackPressed();
        mPhone.runUntil("the editor saved and closed", editor::isFinishing);
        assertTrue("the editor did not close after saving", editor.isFinishing());
        assertEquals(ids, savedIds(StubServer.start(), "3010", "tok-jon"));
    }
}
