/*
 * Holds profile tags, about-me text, photos and open-to entries, and turns the tags and open-to
 * entries into comma-separated display strings.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.Utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileInfo {

	@Expose
	private List<Tag> tags = new ArrayList<>();
	@Expose
	public String about_me;
	@Expose
    private List<Object> photos = new ArrayList<>();
    @SerializedName("open_to")
    private List<OpenTo> openTo = new ArrayList<>();

	public List<Tag> getTags() {
		return tags;
	}

	public String getAboutMe() {
		return about_me;
	}

	public String getTagString() {
        // Rewrites each label in place and sorts the shared list, so later getTags callers see the
        // changed case and order.
        for (Tag t : tags) {
            t.setLabel(Utils.toProperCase(t.getLabel()));
        }

        Collections.sort(tags);
        // Strips the brackets from the list's toString, so [Hiking, Music] becomes "Hiking,
        // Music"; an empty list gives an empty string.
        return tags.toString().replace("[", "").replace("]", "");
    }

    public List<OpenTo> getOpenTo() {
        return openTo;
    }

    public void setOpenTo(ArrayList<OpenTo> openTo) {
        this.openTo = openTo;
    }

    public String getOpenToString(){
        for(OpenTo o: openTo){
            o.setLabel(Utils.toProperCase(o.getLabel()));
        }

        // Works like getTagString but does not sort, so the response order is kept.
        return openTo.toString().replace("[", "").replace("]", "");
    }
}
