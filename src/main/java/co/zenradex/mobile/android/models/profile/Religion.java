/*
 * Religion option with a numeric id; toString returns its label for display.
 */
package co.zenradex.mobile.android.models.profile;

public class Religion {

    private long id;
    private String label;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
