package com.appsee;

/**
 * Stand-in for the Appsee analytics and screen-recording SDK, which no registry serves: written
 * for this app. It records nothing and sends nothing; it only lets the screens that name their
 * screen to Appsee run.
 */
public final class Appsee {

    private Appsee() {
    }

    public static void startScreen(String screenName) {
    }
}
