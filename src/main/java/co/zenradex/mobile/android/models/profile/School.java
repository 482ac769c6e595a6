/*
 * Holds a school's name, read through a single getter.
 */
package co.zenradex.mobile.android.models.profile;

public class School {

    private String name;

    public String getName() {
        return name;
    }
}
