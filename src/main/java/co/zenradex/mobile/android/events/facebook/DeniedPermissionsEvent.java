package co.zenradex.mobile.android.events.facebook;

/**
 * Facebook has denied permissions requested by the app.
 */
public class DeniedPermissionsEvent {

}
