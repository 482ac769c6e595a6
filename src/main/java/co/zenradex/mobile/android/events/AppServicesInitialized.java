/*
 * Info event with a fixed message, built on BugsnagInfoEvent, so it travels as a Throwable.
 */
package co.zenradex.mobile.android.events;

public class AppServicesInitialized extends BugsnagInfoEvent {
    public AppServicesInitialized() {
        super("Bugsnag successfully initialized in App.onCreate");
    }
}
