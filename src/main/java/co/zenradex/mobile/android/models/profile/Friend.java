/*
 * Represents a mutual friend decoded by Gson. Its name accessors never return null, its photo URL
 * prefers the main picture over a Facebook URL built from fbid, and friends sort by full name.
 */
package co.zenradex.mobile.android.models.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.FacebookPhotos;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.google.gson.annotations.SerializedName;

public class Friend implements Comparable<Friend> {
	public String first_name;
	public String last_name;
	public String email;
	public String picture;
	public String fbid;

	boolean hinge_user;

	@SerializedName("main_picture")
	public MainPicture mainPicture;

	public static class MainPicture {
		public String source;
		public String picture;

		@Nullable
		public String getPictureUrl() {
			return picture;
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	@NonNull
	public String getName() {
		// A blank part becomes an empty string and trim drops the extra space, so a blank first
		// name and last name "Lee" give "Lee".
		return (getFirstName() + " " + getLastName()).trim();
	}

	@NonNull
	public String getLastName() {
		return StringUtils.isNotBlank(last_name) ? last_name : "";
	}

	@NonNull
	public String getFirstName() {
		return StringUtils.isNotBlank(first_name) ? first_name : "";
	}

	@Override
	public int compareTo(@NonNull Friend friend) {
		// Orders by name ignoring case first; only names equal ignoring case fall to exact order,
		// so "Ann Lee" sorts before "ann lee" because 'A' precedes 'a'.
		int compare = String.CASE_INSENSITIVE_ORDER.compare(getName(), friend.getName());
		if (compare == 0) {
			compare = getName().compareTo(friend.getName());
		}
		return compare;
	}

	@Nullable
	public String getPhotoUrl() {
		return getPhotoUrl(0,0);
	}

	@Nullable
	public String getPhotoUrl(int width, int height) {
		// Only main_picture.picture is used, not its source; a missing main picture and a null
		// picture both lead to the fallback.
		String pictureUrl = mainPicture != null ? mainPicture.getPictureUrl() : null;
		//fall back to the Facebook photo url built from the fbid
		return pictureUrl != null ? pictureUrl : FacebookPhotos.getPhotoUrl(fbid, width, height, FacebookPhotos.Size.MEDIUM);
	}

}
