/*
 * Declares the app's custom messaging permission name as a constant.
 */
package com.dordaren.consumer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dordaren.consumer.permission.C2D_MESSAGE";
    }
}
