/*
 * Holds one person's profile data as Gson reads it from JSON, and turns some of that data into
 * display strings. @Expose marks every field, so each one is read and written even when Gson is
 * set to skip unmarked fields. Most getters and setters pass fields through unchanged. The
 * remaining methods build text from the fields: the location with punctuation around it, the
 * education and religion lists without brackets, a first name with the last initial, and a
 * placeholder drawable chosen by gender. The list fields start as empty lists, so the string
 * helpers work on a freshly built object.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Subject {
    /**
     * These two fields are private and have getters but no setters, so after Gson fills them,
     * nothing outside this class can change them.
     */
    @Expose
    private String instagram_id;
    @Expose
    private String instagram_token;

    /**
     * An empty list stays in place when the JSON has no such key. A setter given null replaces it,
     * and after that the toString-based helpers below throw NullPointerException.
     */
    @Expose
    protected List<String> likes = new ArrayList<String>();
    @Expose
    protected String location;
    @Expose
    protected boolean help_friends_created;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a String,
     * Double, Boolean, list or map. Callers must check the runtime type before casting.
     */
    @Expose
    protected Object needs_fb_friend_refresh;
    @Expose
    protected List<String> event_id_list = new ArrayList<String>();
    @Expose
    protected int hinge_friends_count;
    @Expose
    protected String timezone_id;
    @Expose
    protected Object last_fb_friend_refresh;
    /**
     * Cal, Height and ProfileInfo are nested JSON objects that Gson maps onto their own classes.
     * Each stays null when the key is absent.
     */
    @Expose
    protected Cal cal;
    @Expose
    protected String hometown;
    @Expose
    protected String work;
    @Expose
    protected List<Ethnicity> ethnicity = new ArrayList<Ethnicity>();
    @Expose
    protected Object flipped_from_waitlist;
    @Expose
    protected int match_count;
    @Expose
    protected String gender;
    @Expose
    protected String orientation;
    @Expose
    protected int age;
    @Expose
    protected String first_name;
    @Expose
    protected Height height;
    @Expose
    protected boolean pre_registered;
    @Expose
    protected boolean active;
    @Expose
    protected String play_mode;
    @Expose
    protected ProfileInfo profile_info;
    @Expose
    protected boolean hinge_user;
    @Expose
    protected List<String> seg_tags = new ArrayList<String>();
    @Expose
    protected List<Religion> religion = new ArrayList<Religion>();
    @Expose
    protected int device_type;
    @Expose
    protected boolean monthly_active;
    @Expose
    protected String last_name;
    @Expose
    protected List<Education> education = new ArrayList<Education>();
    @Expose
    protected String fb_username;
    @Expose
    protected String fbid;
    /**
     * The serialized name matches the field name. This class stores the value as a long, while
     * User stores the same key as an int.
     */
    @Expose
    @SerializedName("chat_enabled")
    protected long chat_enabled;
    @Expose
    protected String relationship_status;


    public String getInstagramId() { return instagram_id; }
    public String getInstagramToken() { return instagram_token; }


    /**
     * Never returns null. A missing location becomes the empty string, which getLocationString and
     * getLocationStringForProfile test with isEmpty. Concatenating with "" leaves a non-null
     * location's characters unchanged.
     */
    public String getLocation() {
        return location!= null ? ""+location : "";
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRelationship_status() {
        return relationship_status;
    }

    public void setRelationship_status(String relationship_status) {
        this.relationship_status = relationship_status;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes items
     * changes this object. The other list getters behave the same way.
     */
    public List<String> getLikes() {
        return likes;
    }

    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public boolean getHelp_friends_created() {
        return help_friends_created;
    }

    public void setHelp_friends_created(boolean help_friends_created) {
        this.help_friends_created = help_friends_created;
    }

    public Object getNeeds_fb_friend_refresh() {
        return needs_fb_friend_refresh;
    }

    public void setNeeds_fb_friend_refresh(Object needs_fb_friend_refresh) {
        this.needs_fb_friend_refresh = needs_fb_friend_refresh;
    }

    public int getHinge_friends_count() {
        return hinge_friends_count;
    }

    public void setHinge_friends_count(int hinge_friends_count) {
        this.hinge_friends_count = hinge_friends_count;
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

    public Object getLast_fb_friend_refresh() {
        return last_fb_friend_refresh;
    }

    public void setLast_fb_friend_refresh(Object last_fb_friend_refresh) {
        this.last_fb_friend_refresh = last_fb_friend_refresh;
    }

    public Cal getCal() {
        return cal;
    }

    public void setCal(Cal cal) {
        this.cal = cal;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public List<Ethnicity> getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(List<Ethnicity> ethnicity) {
        this.ethnicity = ethnicity;
    }

    public Object getFlipped_from_waitlist() {
        return flipped_from_waitlist;
    }

    public void setFlipped_from_waitlist(Object flipped_from_waitlist) {
        this.flipped_from_waitlist = flipped_from_waitlist;
    }

    public int getMatch_count() {
        return match_count;
    }

    public void setMatch_count(int match_count) {
        this.match_count = match_count;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public Height getHeight() {
        return height;
    }

    public void setHeight(Height height) {
        this.height = height;
    }

    public boolean getPre_registered() {
        return pre_registered;
    }

    public void setPre_registered(boolean pre_registered) {
        this.pre_registered = pre_registered;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPlay_mode() {
        return play_mode;
    }

    public void setPlay_mode(String play_mode) {
        this.play_mode = play_mode;
    }

    public ProfileInfo getProfile_info() {
        return profile_info;
    }

    public void setProfile_info(ProfileInfo profile_info) {
        this.profile_info = profile_info;
    }

    public boolean getHinge_user() {
        return hinge_user;
    }

    public void setHinge_user(boolean hinge_user) {
        this.hinge_user = hinge_user;
    }

    public List<String> getSeg_tags() {
        return seg_tags;
    }

    public void setSeg_tags(List<String> seg_tags) {
        this.seg_tags = seg_tags;
    }

    public List<Religion> getReligion() {
        return religion;
    }

    public void setReligion(List<Religion> religion) {
        this.religion = religion;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public boolean getMonthly_active() {
        return monthly_active;
    }

    public void setMonthly_active(boolean monthly_active) {
        this.monthly_active = monthly_active;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public List<Education> getEducation() {
        return education;
    }

    /**
     * Applies the static formatter to this object's own education list, so the list must not be
     * null.
     */
    public String getEducationString()
    {
        return getEducationString(education);
    }

    /**
     * List.toString joins elements as "[A, B]" using each Education's toString, and the two
     * replace calls strip the brackets, giving "A, B". An empty list gives "". The replace calls
     * remove every bracket, including any inside an element's text. A null list throws
     * NullPointerException.
     */
    static public String getEducationString(List<Education> education)
    {
        return education.toString().replace("[","").replace("]","");
    }

    public void setEducation(List<Education> education) {
        this.education = education;
    }

    public String getFb_username() {
        return fb_username;
    }

    public void setFb_username(String fb_username) {
        this.fb_username = fb_username;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public long getChat_enabled() {
        return chat_enabled;
    }

    public void setChat_enabled(long chat_enabled) {
        this.chat_enabled = chat_enabled;
    }

    /**
     * With location "Paris", this returns ", <b>Paris.</b> ", which wraps the location and a
     * period in bold tags after a comma. With no location it returns ". ". Either way the result
     * ends a sentence.
     */
    public String getLocationString()
    {
        if(!getLocation().isEmpty())
        {
            return ", <b>"+getLocation()+".</b> ";
        }else
        {
            return ". ";
        }
    }

    /**
     * Plain-text form for the profile screen. "Paris" gives ", Paris " and no location gives a
     * single space, so the caller can append it directly without checking for a location.
     */
    public String getLocationStringForProfile()
    {
        if(!getLocation().isEmpty())
        {
            return ", "+getLocation()+" ";
        }else
        {
            return " ";
        }
    }

    /**
     * Same bracket stripping as getEducationString. For example, religions printing as [X, Y]
     * become "X, Y". It needs a non-null list.
     */
    public String getReligionasString() {
        return religion.toString().replace("[","").replace("]","");
    }

    /**
     * Returns the same result as getEducationString(), built by the same toString and replace
     * steps.
     */
    public String getEducationasString() {
        return education.toString().replace("[","").replace("]","");
    }

    /**
     * Only a non-null gender other than "M" picks the female placeholder. Null or "M" picks the
     * male one, so values such as "F", "" or any unknown code all map to the female image.
     */
    public int getPlaceHolder() {
        if(getGender()!=null && !getGender().equals("M")){
            return R.drawable.placeholder_image_f;
        }
        else {
            return R.drawable.placeholder_image_m;
        }
    }

    /**
     * Needs a last name of at least two characters. For example, "Ana" and "Smith" give "Ana S.",
     * a one-letter last name gives "", and a null first name with "Smith" gives " S.".
     */
    public String getAllName() {
        String first = (first_name != null) ? first_name : "";
        String last = (last_name != null) ? last_name : "";
        return (last.length() > 1) ? first + " " + last.substring(0,1) + "." : "";
    }

}
