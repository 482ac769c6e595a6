/*
 * Holds the envelope fields shared by parsed server responses (message, GMT offset, success flag,
 * error code and server time), with plain getters and setters, and other models extend it.
 */
package co.zenradex.mobile.android.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

public class BaseResponse {
    @Expose
    private String msg;

    @Expose
    private String offset_GMT;

    @Expose
    private boolean success;

    @Expose
    private int err_code;

    @Expose
    private int server_time;

    /**
     * Returns true unconditionally, so any BaseResponse passes this check.
     */
    public boolean valid() {
        return true;
    }

    public int getServer_time() {
        return server_time;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOffset_GMT() {
        return offset_GMT;
    }

    public void setOffset_GMT(String offset_GMT) {
        this.offset_GMT = offset_GMT;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Nullable
    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }
}
