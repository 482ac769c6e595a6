package co.zenradex.mobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the network is up, as the connectivity broadcasts last reported it
 * (asked of the system on first use).
 */
public class Network {

    private static final Network sInstance = new Network();

    /**
     * Null until first asked; after that it changes only through setNetworkAvailable().
     */
    private volatile Boolean mNetworkAvailable;

    public static Network get() {
        return sInstance;
    }

    public boolean isNetworkAvailable() {
        if (mNetworkAvailable == null) {
            // On first use the system is asked directly.
            setNetworkAvailable(App.get());
        }
        return mNetworkAvailable;
    }

    public void setNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, or no active network, counts as down.
        mNetworkAvailable = info != null && info.isConnected();
    }
}
