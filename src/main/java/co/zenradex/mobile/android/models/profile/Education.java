package co.zenradex.mobile.android.models.profile;

/** One entry of a user's education history, as Facebook gives it: its school. */
public class Education {

    private School school;

    public School getSchool() {
        return school;
    }

    @Override
    public String toString() {
        // An entry without a school shows as an empty string, never as "null".
        return school != null ? school.getName() : "";
    }
}
