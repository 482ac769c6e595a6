package co.zenradex.mobile.android.data;

/**
 * NAME plus ".db" is the file that DatabaseModule checks and deletes.
 */
public class Database {
    // The db version determines when upgrade or build happen.
    public static final int VERSION = 11;
    // The database name must be constant across builds.
    public static final String NAME = "Hinge";
}
