/*
 * Maps a response whose result carries a token, and getToken returns that token or null when
 * result is absent.
 */
package co.zenradex.mobile.android.models;

public class EncryptedIdentity {
    public String msg;
    public String offset_GMT;
    public boolean success;
    public ResultObj result;
    public String err_code;
    public String server_time;

    public String getToken() {
        return result == null ? null : result.token;
    }

    public static class ResultObj {
        public String token;
    }
}
