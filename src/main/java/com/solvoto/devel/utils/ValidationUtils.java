package com.solvoto.devel.utils;

import android.util.Patterns;

/**
 * Checks on what a user types before it is sent.
 */
public class ValidationUtils {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
