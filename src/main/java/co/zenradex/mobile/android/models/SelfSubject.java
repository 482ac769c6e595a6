/*
 * Gson-mapped profile record for a user, with each field bound to its JSON key by @SerializedName.
 * Besides plain getters and setters, it derives display strings: a picture URL with a
 * FacebookPhotos fallback, bracket-free joins of religion, education and likes, and a
 * comma-prefixed location. It also derives chat and shot-clock values from nested fields. List
 * fields start as empty lists, so the string helpers work when a key is absent from the parsed
 * data; an explicit null there, or a null passed to a setter, makes them throw.
 */
package co.zenradex.mobile.android.models;

import co.zenradex.mobile.android.data.model.MainPicture;
import co.zenradex.mobile.android.models.profile.Cal;
import co.zenradex.mobile.android.models.profile.Education;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.ProfileInfo;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.Tag;
import co.zenradex.mobile.android.models.sync.Prefs;
import co.zenradex.mobile.android.models.sync.ProfileResponse;
import co.zenradex.mobile.android.utils.FacebookPhotos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfSubject {
    @SerializedName("fbid")
    private String fbid;

    @SerializedName("fb_username")
    private Object fb_username;

    @SerializedName("age")
    private long age;

    @SerializedName("work")
    private String work;

    @SerializedName("last_name")
    private String last_name;

    @SerializedName("profile_info")
    private ProfileInfo profile_info;

    @SerializedName("gender")
    private String gender;

    @SerializedName("first_name")
    private String first_name;

    @SerializedName("cal")
    private Cal cal;

    @SerializedName("device_type")
    private long device_type;

    @SerializedName("event_id_list")
    private List<String> event_id_list = new ArrayList<>();

    @SerializedName("prefs")
    private Prefs prefs;

    @SerializedName("active")
    private boolean active;

    /**
     * Holds a number rather than a flag; isChat_enabled and getChatVersion both read it.
     */
    @SerializedName("chat_enabled")
    private long chat_enabled;

    @SerializedName("religion")
    private List<Religion> religion = new ArrayList<>();

    @SerializedName("hinge_user")
    private boolean hinge_user;

    @SerializedName("play_mode")
    private String play_mode;

    @SerializedName("orientation")
    private String orientation;

    @SerializedName("location")
    private String location;

    @SerializedName("timezone_id")
    private String timezone_id;

    @SerializedName("hometown")
    private String hometown;

    @SerializedName("relationship_status")
    private String relationship_status;

    @SerializedName("monthly_active")
    private boolean monthly_active;

    @SerializedName("flipped_from_waitlist")
    private Object flipped_from_waitlist;

    @SerializedName("hinge_friends_count")
    private long hinge_friends_count;

    /**
     * The only public field; getMainPictureUrl prefers its URL over the FacebookPhotos fallback.
     */
    @SerializedName("main_picture")
    public MainPicture main_picture;

    @SerializedName("pre_registered")
    private boolean pre_registered;

    @SerializedName("education")
    private List<Education> education = new ArrayList<>();

    @SerializedName("ethnicity")
    private List<ProfileResponse.Ethnicity> ethnicity = new ArrayList<>();

    @SerializedName("seg_tags")
    private List<String> seg_tags = new ArrayList<>();

    @SerializedName("height")
    private Height height;

    @SerializedName("help_friends_created")
    private boolean help_friends_created;

    @SerializedName("likes")
    private List<String> likes = new ArrayList<>();

    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Passes 0 for both width and height to the sized overload.
     */
    public String getMainPictureUrl() {
        return getMainPictureUrl(0, 0);
    }

    /**
     * Uses the main picture URL when one is present; otherwise it asks FacebookPhotos for a LARGE
     * photo of fbid at the given size. A null main_picture and a main_picture with a null URL both
     * reach the fallback.
     */
    public String getMainPictureUrl(int width, int height) {
        String url = null;
        if (main_picture != null) {
            url = main_picture.getUrl();
        }

        if (url == null) {
            url = FacebookPhotos.getPhotoUrl(fbid, width, height, FacebookPhotos.Size.LARGE);
        }

        return url;
    }

    /**
     * The list's toString gives a form such as [A, B]. Both replaces strip every bracket,
     * including any inside an element's own text, which leaves A, B; an empty list yields an empty
     * string.
     */
    public String getReligionasString() {
        String tempReligion = religion.toString().replace("[", "");
        tempReligion = tempReligion.replace("]", "");
        return tempReligion;
    }

    /**
     * Applies the same bracket stripping as getReligionasString to the whole education list;
     * getEducationString instead takes only the first entry.
     */
    public String getEducationasString() {
        String tempEducation = education.toString().replace("[", "");
        tempEducation = tempEducation.replace("]", "");
        return tempEducation;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getPlay_mode() {
        return play_mode;
    }

    public void setPlay_mode(String play_mode) {
        this.play_mode = play_mode;
    }

    public Height getHeight() {
        return height;
    }

    public void setHeight(Height height) {
        this.height = height;
    }

    public List<String> getEvent_id_list() {
        return event_id_list;
    }

    public void setEvent_id_list(List<String> event_id_list) {
        this.event_id_list = event_id_list;
    }

    public String getTimezone_id() {
        return timezone_id;
    }

    public void setTimezone_id(String timezone_id) {
        this.timezone_id = timezone_id;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Builds a suffix from location for appending to other text: location Austin gives , Austin
     * and a null location gives an empty string.
     */
    public String getHometown() {
        if (location != null)
            return ", " + location;
        return "";
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public void setPrefs(Prefs prefs) {
        this.prefs = prefs;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public List<String> getLikes() {
        return likes;
    }

    /**
     * Caps the output at the first 10 likes with subList, then drops the first and last characters
     * of the list's toString. So [a, b] becomes a, b, an empty list's [] becomes an empty string,
     * and a list of 15 yields only entries 0 to 9.
     */
    public String getLikesasString() {
        String likesAsString = likes.subList(0, 10 > likes.size() ? likes.size() : 10).toString();
        likesAsString = likesAsString.substring(1, likesAsString.length() - 1);
        return likesAsString;
    }

    public List<Religion> getReligion() {
        return religion;
    }

    public void setReligion(List<Religion> religion) {
        this.religion = religion;
    }

    public void setHinge_user(boolean hinge_user) {
        this.hinge_user = hinge_user;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public List<ProfileResponse.Ethnicity> getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(List<ProfileResponse.Ethnicity> ethnicity) {
        this.ethnicity = ethnicity;
    }

    public ProfileInfo getProfile_info() {
        return profile_info;
    }

    /**
     * Returns null when profile_info or its tags are missing, rather than an empty list.
     */
    public List<Tag> getCurrentTags() {
        if ((getProfile_info() != null) && (getProfile_info().getTags() != null)) {
            return getProfile_info().getTags();
        }
        return null;
    }

    public List<Education> getEducation() {
        return education;
    }

    /**
     * Returns the first education entry's toString, or an empty string when the list is empty.
     */
    public String getEducationString() {
        return education.size() > 0 ? education.get(0).toString() : "";
    }

    public void setEducation(List<Education> education) {
        this.education = education;
    }

    public boolean isChat_enabled() {
        // chat_enabled holds the chat version; only versions above 1 count as enabled
        return chat_enabled > 1;
    }

    /**
     * Returns the raw chat_enabled value, for callers that need the version itself rather than the
     * boolean from isChat_enabled.
     */
    public long getChatVersion() {
        return chat_enabled;
    }

    /**
     * Returns 0 when cal is absent, so callers cannot tell that apart from a stored start of 0.
     */
    public long getShotClockStart() {
        if (cal == null) {
            return 0;
        }
        return cal.getShotClockStart();
    }
}
