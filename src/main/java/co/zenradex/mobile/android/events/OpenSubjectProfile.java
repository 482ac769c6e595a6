package co.zenradex.mobile.android.events;

/**
 * An event received when the subject requests their own profile view.
 */
public class OpenSubjectProfile { }
