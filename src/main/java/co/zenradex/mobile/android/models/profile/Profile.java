/*
 * Response wrapper whose only payload is the Result decoded from its result key.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.models.BaseResponse;

import com.google.gson.annotations.Expose;

public class Profile extends BaseResponse {

	@Expose
	private Result result;

	public Result getResult() {
		return result;
	}
}
