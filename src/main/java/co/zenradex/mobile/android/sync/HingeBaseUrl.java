/*
 * Supplies Retrofit with a backend base URL chosen by Type: the host comes from Environment at
 * construction and "/api/v1/" is appended. If Environment gives E for the chosen key, getUrl()
 * returns E followed by "/api/v1/".
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.Environment;

import com.squareup.okhttp.HttpUrl;

import retrofit.BaseUrl;

public class HingeBaseUrl implements BaseUrl {

    public enum Type {

        Profile,
        Main,
    }

    public static final String WEB_ENDPOINT = "/api/v1/";

    private String mEndpoint;
    private String mName;


    public HingeBaseUrl(final Type type) {

        final Environment environment = Environment.getInstance();

        // Switching on a null Type throws NullPointerException; the default branch repeats Main so
        // any other value falls back to the main endpoint.
        switch (type) {
            case Profile:
                mName = "profile";
                mEndpoint = environment.getValue(Environment.Key.HINGE_API_PROFILE);
                break;
            case Main:
                mName = "main";
                mEndpoint = environment.getValue(Environment.Key.HINGE_API_MAIN);
                break;
            default:
                mName = "main";
                mEndpoint = environment.getValue(Environment.Key.HINGE_API_MAIN);
                break;
        }
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mEndpoint + WEB_ENDPOINT;
    }

    @Override
    public HttpUrl url() {
        // HttpUrl.parse returns null when the combined string is not a valid HTTP or HTTPS URL.
        return HttpUrl.parse(getUrl());
    }
}
