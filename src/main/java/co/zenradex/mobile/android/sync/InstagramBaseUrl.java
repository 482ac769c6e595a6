/*
 * Supplies Retrofit with the Instagram base URL, read from Environment on each url() call;
 * HttpUrl.parse gives null for a malformed value.
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.Environment;

import com.squareup.okhttp.HttpUrl;

import retrofit.BaseUrl;

public class InstagramBaseUrl implements BaseUrl {

    public String getUrl() {
        return Environment.getInstance().getValue(Environment.Key.INSTAGRAM_API);
    }


    @Override
    public HttpUrl url() {
        return HttpUrl.parse(getUrl());
    }
}
