/*
 * Server reply to a rating; err_code, offset_GMT and result are package-private, as are all fields
 * of the nested Result, so only this package reads them.
 */
package co.zenradex.mobile.android.models.sync;

public class RateResponse {

    public static class Result {
        boolean was_matched;
        int unlocked_potentials_count;
        String potentials_pool_status;
        String id;
        String subject_fbid;
    }

    public String msg;
    public String server_time;
    public boolean success;
    String err_code;
    String offset_GMT;
    Result result;
}
