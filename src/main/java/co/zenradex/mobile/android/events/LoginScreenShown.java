/*
 * ScreenShown info event whose Throwable message is always the MESSAGE constant.
 */
package co.zenradex.mobile.android.events;

public class LoginScreenShown extends ScreenShown {
    public static final String MESSAGE = "User has seen Login screen";

    public LoginScreenShown() {
        super(MESSAGE);
    }
}
