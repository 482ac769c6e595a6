package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.models.BaseResponse;

/**
 * Response body for an intro, carrying the match id and the intro text.
 */
public class IntroResponse extends BaseResponse {
    public static class Result {
        public String match_id;
        public String intro_text;
    }

    public Result result;
}
