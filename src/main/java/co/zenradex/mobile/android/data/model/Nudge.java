/*
 * Plain record of one nudge, persisted by Nudge$Adapter; _id stays package-private for that
 * adapter.
 */
package co.zenradex.mobile.android.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Nudge extends BaseModel {

    long _id;

    public boolean can_nudge;

    public long nudge_timestamp;

    public boolean match_has_been_nudged;

    public String nudge_text;
}
