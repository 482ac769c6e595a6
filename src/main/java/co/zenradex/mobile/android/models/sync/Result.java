/*
 * Generic reply envelope; the nested result type declares no fields, so nothing inside result is
 * kept.
 */
package co.zenradex.mobile.android.models.sync;

public class Result {

    public class ResultObj {

    }
    public String msg;
    public String server_time;
    public boolean success;
    public String err_code;
    public String offset_GMT;
    public ResultObj result;

}
