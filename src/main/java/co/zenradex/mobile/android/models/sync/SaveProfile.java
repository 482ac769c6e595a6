/*
 * Profile save body that sends ids rather than objects: height as one long id, and ethnicity,
 * religion, tags and open_to as lists of ids.
 */
package co.zenradex.mobile.android.models.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SaveProfile {

  public String about_me;

  public long height;

  public ArrayList<Long> ethnicity;

  public ArrayList<Long> religion;

  public ArrayList<Long> tags;

  @SerializedName("open_to")
  public ArrayList<Long> openTo;
}
