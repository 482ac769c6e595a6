/*
 * Holds the decoded result of a profile response: subject or user, cover, meta, photos, possible
 * profile values and mutual friend data, with accessors that pick between or derive values.
 */
package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Result {

	@Expose
	private Cover cover;
	@Expose
	private Meta meta;
	@Expose
	private Subject subject;
	/**
	 * Read only through getUser, and only when subject is null.
	 */
	@Expose
	private Subject user;
	@Expose
	private String picture;
	@Expose
	public List<Photo> photos = new ArrayList<>();

    @Expose
    private ProfilePossibleValues profile_possible_values;
	@Expose
    public ArrayList<Friend> mutual_friends;
	@Expose
	public long degree;
	@Expose
	public long mutual_friend_count;

	public ArrayList<Friend> getFriends() {
		return mutual_friends;
	}

	public long getDegree() {
		return degree;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public Subject getUser() {
		return subject != null ? subject : user;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

    public ProfilePossibleValues getProfile_possible_values() {
        return profile_possible_values;
    }

    public void setProfile_possible_values(ProfilePossibleValues profile_possible_values) {
        this.profile_possible_values = profile_possible_values;
    }

    public String getFbid() {
		// Requires a non-null subject; unlike getUser, it does not fall back to user.
		return subject.getFbid();
	}

	public String getCoverPhoto() {
		// Without a cover it returns the literal "http" rather than null.
		return cover != null ? cover.getSource() : "http";
	}

	private String getLocationString() {
		// Builds an HTML fragment, so location "Paris" gives ", <b>Paris.</b> " and an empty
		// location gives ". "; subject must be non-null.
		return !subject.getLocation().isEmpty() ? ", <b>"
				+ subject.getLocation() + ".</b> " : ". ";
	}

}
