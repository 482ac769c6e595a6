/*
 * Carries the maximum length for the about-me text, read by Gson from about_me_max_length; it is 0
 * when absent.
 */
package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.Expose;

public class Meta {

	@Expose
	private int about_me_max_length;

	public int getAbout_me_max_length() {
		return about_me_max_length;
	}

	public void setAbout_me_max_length(int about_me_max_length) {
		this.about_me_max_length = about_me_max_length;
	}

}
