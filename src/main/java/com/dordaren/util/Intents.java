/*
 * Declares two action strings for notification intents, one for opening and one for discarding.
 */
package com.dordaren.util;

public class Intents {

    public static final String ACTION_NOTIFICATION_OPEN = "com.dordaren.intents.ACTION_NOTIFICATION_OPEN";
    public static final String ACTION_NOTIFICATION_DISCARD = "com.dordaren.intents.ACTION_NOTIFICATION_DISCARD";
}
