/*
 * Checks SCTEmail.isEmailValid against two well-formed addresses and a set of malformed ones.
 */
package com.selterio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCTEmailTest {

    @Test
    public void acceptsAddressesAndRefusesTheRest() {
        SCTEmail email = new SCTEmail();
        assertTrue(email.isEmailValid("anna.k@mail.example.org"));
        assertTrue(email.isEmailValid("a+b_c@x-y.co"));
        // The set includes null and the empty string. Passing bad as the assertion message names
        // the exact input when a case fails.
        for (String bad : new String[]{null, "", "anna", "anna@", "@mail.com", "anna@mail", "an na@mail.com", "anna@@mail.com", "anna..k@mail.com"}) {
            assertFalse(bad, email.isEmailValid(bad));
        }
    }
}
