/*
 * Holds per-profile timestamps and a free-form login value; Gson reads each field from its
 * snake_case key.
 */
package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cal {
	@Expose
	private int last_mailchimp_update;
	@Expose
	private int last_seen;
	@Expose
	private int profile_last_updated;
	@Expose
	private Object last_login_at_last_ssy;

	@SerializedName("shot_clock_v2_start_timestamp")
	private long shotClockStart;

	public int getLastMailChimpUpdate() {
		return last_mailchimp_update;
	}

	public void setLastMailChimpUpdate(int last_mailchimp_update) {
		this.last_mailchimp_update = last_mailchimp_update;
	}

	public int getLastSeen() {
		return last_seen;
	}

	public void setLastSeen(int last_seen) {
		this.last_seen = last_seen;
	}

	public int getProfileLastUpdated() {
		return profile_last_updated;
	}

	public void setProfileLastUpdated(int profile_last_updated) {
		this.profile_last_updated = profile_last_updated;
	}

	public Object getLastLoginAtLastSsy() {
		return last_login_at_last_ssy;
	}

	public void setLastLoginAtLastSsy(Object last_login_at_last_ssy) {
		this.last_login_at_last_ssy = last_login_at_last_ssy;
	}

	public long getShotClockStart() {
		return shotClockStart;
	}
}
