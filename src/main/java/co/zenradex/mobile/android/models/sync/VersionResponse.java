/*
 * Server reply about an app version, with deprecated and obsolete flags in its result beside the
 * shared success, message and time fields.
 */
package co.zenradex.mobile.android.models.sync;

public class VersionResponse {

    public static class Result {
        public String version;
        public boolean deprecated;
        public boolean obsolete;
    }

    public String err_code;
    public String msg;
    public String offset_GMT;
    public String server_time;
    public boolean success;
    public Result result;
}
