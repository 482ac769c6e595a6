/*
 * ScreenShown info event whose Throwable message is always the MESSAGE constant.
 */
package co.zenradex.mobile.android.events;

public class HomeScreenShown extends ScreenShown {
    public static final String MESSAGE = "User has seen Home screen";

    public HomeScreenShown() {
        super(MESSAGE);
    }
}
