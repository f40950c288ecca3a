package com.dordaren.util;

import com.dordaren.Application;
import com.dordaren.consumer.R;

/**
 * Handle the display of error messages as toasts.
 */
public class ErrorMessage {

    /**
     * Display a toast saying there is no location available.
     */
    public static void NoLocation() {
        // Takes no Context. Callers pass nothing, and only a string resource id goes to
        // Application.makeToast.
        Application.makeToast(R.string.error_no_location);
    }

    /**
     * Display a toast saying there is no connection.
     */
    public static void NoConnection() {
        // Static helpers, so any class can show these toasts without holding a reference.
        Application.makeToast(R.string.error_no_connection);
    }

    /**
     * Display a toast about the connection coming back.
     */
    public static void ReConnection() {
        Application.makeToast(R.string.error_reconnection);
    }

    /**
     * Display a toast saying the mail address used already exists.
     */
    public static void EmailAlreadyExist() {
        Application.makeToast(R.string.error_cannot_register_email_taken);
    }

}
