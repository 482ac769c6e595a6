package co.zenradex.mobile.android.data.cloud;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for the Facebook SDK.
 */
public class FacebookClient {

    // Singleton
    private static volatile FacebookClient mInstance;

    /**
     * Lazily creates the shared client with double-checked locking on a volatile field.
     */
    public static FacebookClient getInstance() {
        if (mInstance == null) {
            synchronized (FacebookClient.class) {
                if (mInstance == null) {
                    mInstance = new FacebookClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Make a graph call with no query parameters
     * @param path See {@link GraphRequest#newGraphPathRequest}
     * @param callback See {@link GraphRequest.Callback}
     */
    public void request(@NonNull final String path,
                        @NonNull final GraphRequest.Callback callback) {
        // An empty map means no parameters are set on the request.
        request(path, new HashMap<String, String>(), callback);
    }

    public void request(@NonNull final String path,
                        @NonNull final Map<String, String> queryParams,
                        @NonNull final GraphRequest.Callback callback) {
        // Create the request with the current access token
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(), path, callback);

        // Parameters are set only when there are some, so an empty map leaves the request's own
        // defaults untouched.
        if (!queryParams.isEmpty()) {
            // Specify the query parameters to use (key, value)
            final Bundle parameters = new Bundle();
            for (final String key : queryParams.keySet()) {
                parameters.putString(key, queryParams.get(key));
            }

            // Set the parameters
            request.setParameters(parameters);
        }

        request.setCallback(callback);

        // Execute the asynchronous request
        request.executeAsync();
    }
}
