package co.zenradex.mobile.android.sync;

import com.squareup.okhttp.HttpUrl;

import retrofit.BaseUrl;

public class InstagramBaseUrl implements BaseUrl {

    public String getUrl() {
        return "https://api.instagram.com/v1/";
    }


    @Override
    public HttpUrl url() {
        return HttpUrl.parse(getUrl());
    }
}
