/*
 * Profile tag with a numeric id and an editable label, sortable by that label.
 */
package co.zenradex.mobile.android.models.profile;

import android.support.annotation.NonNull;

public class Tag implements Comparable<Tag> {

    private long id;
    private String label;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** Tags are listed in the alphabetical order of their labels. */
    @Override
    public int compareTo(@NonNull Tag another) {
        // String.valueOf turns a null label into "null", so it sorts as that word instead of
        // throwing; case is ignored, so "art" and "Art" compare equal.
        return String.valueOf(label).compareToIgnoreCase(String.valueOf(another.label));
    }
}
