/*
 * Defines two shared string constants for other code to use as keys.
 */
package com.caltanex.laf.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
