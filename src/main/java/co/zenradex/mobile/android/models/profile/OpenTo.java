/*
 * An "open to" option with a numeric id and a replaceable label, which toString returns for
 * display.
 */
package co.zenradex.mobile.android.models.profile;

public class OpenTo {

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
}
