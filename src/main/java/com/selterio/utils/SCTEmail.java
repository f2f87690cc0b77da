/*
 * Accepts an address when it is non-null, has no double dot, and its trimmed text wholly matches
 * the pattern.
 */
package com.selterio.utils;

import java.util.regex.Pattern;

public class SCTEmail {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public boolean isEmailValid(String email) {
        // The double-dot check runs on the untrimmed text, and matches() must cover the whole
        // string, not a substring.
        return email != null && !email.contains("..") && EMAIL.matcher(email.trim()).matches();
    }
}
