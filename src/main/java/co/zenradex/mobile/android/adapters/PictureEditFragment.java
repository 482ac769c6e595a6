/*
 * Shows one editable photo slot. Its arguments decide whether a picture URL is present; if one is,
 * the view loads it with Picasso while a progress layout is visible, and hides that layout when
 * the load succeeds or fails. The fragment is its own Picasso callback and tags requests with
 * itself so onDestroy can cancel them. A slot without a picture just inflates the card layout.
 */
package co.zenradex.mobile.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PictureEditFragment extends Fragment implements Callback {


    public static final String ARG_SECTION_NUMBER = "section_number";
    OnImageSelectedListener mCallback;
    public Context ctx;
    public String picture;
    public int resId;
    public int pos = 0;
    boolean set = true;
    private LinearLayout progress;

    public PictureEditFragment() {
    }

    public void setListener(OnImageSelectedListener mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * PictureEditGalleryAdapter calls this with a bundle holding "set" and, for filled slots,
     * "picture" and "pos".
     */
    static PictureEditFragment newInstance(Bundle args) {
        PictureEditFragment fragment = new PictureEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed here and not read from the bundle.
        this.resId = R.layout.view_picturecard_large;

        Bundle args = getArguments();
        // Requires arguments, which newInstance supplies; when "set" is false, picture stays null
        // and onCreateView skips the load.
        if (args.getBoolean("set")) {
            this.picture = args.getString("picture");
            this.pos = args.getInt("pos");
        } else {
            this.set = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels any load still tagged with this fragment so its callbacks stop after
        // destruction.
        Picasso.with(getActivity()).cancelTag(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pictureView = inflater.inflate(this.resId, container, false);
        progress = (LinearLayout) pictureView.findViewById(R.id.progress);

        if (set) {
            ImageView img = (ImageView) pictureView.findViewById(R.id.profilePicture);
            progress.setVisibility(View.VISIBLE);
            // NO_STORE and NO_CACHE keep the image out of Picasso's memory cache in both
            // directions, so the image is not served from memory when the view is recreated.
            Picasso.with(getActivity()).load(picture)
                    .tag(this)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .into(img, this);
        }
        return pictureView;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position);
    }

    @Override
    public void onSuccess() {
        // progress is assigned in onCreateView; the check covers a callback arriving without a
        // view.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
