package co.zenradex.mobile.android.errors;

/**
 * Carries no message or cause; catch it by type alone.
 */
public class FacebookLoginResultException extends Exception { }
