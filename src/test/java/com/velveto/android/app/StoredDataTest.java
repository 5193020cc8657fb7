/*
 * Checks that stored int, bool and string user data read back, and that missing keys give
 * defaults. Secure data must round-trip while neither its key nor its value appears in plain form
 * in the secure_data preferences file.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import ae.ObjectInt;

public class StoredDataTest extends EngineTest {

    @Test
    public void userDataAndSecureDataReadBackWhatWasStored() {
        launch();
        engine("SetUserDataInt", "count", i(7));
        // A non-zero flag is stored as true, so 2 goes in and reads back as 1.
        engine("SetUserDataBool", "seen", i(2));
        engine("SetUserDataString", "name", "Ada");
        assertEquals(7, ((ObjectInt) engine("GetUserDataInt", "count")).value);
        assertEquals(1, ((ObjectInt) engine("GetUserDataBool", "seen")).value);
        assertEquals("Ada", engine("GetUserDataString", "name"));
        // Missing user-data keys give 0, 0 and an empty string, whereas a missing secure key gives
        // null.
        assertEquals(0, ((ObjectInt) engine("GetUserDataInt", "missing")).value);
        assertEquals(0, ((ObjectInt) engine("GetUserDataBool", "missing")).value);
        assertEquals("", engine("GetUserDataString", "missing"));

        // Secure values go in as UTF-8 bytes and come back as a String, with non-ASCII letters
        // intact.
        engine("SetSecureData", "session_token", "tölkien-42".getBytes(StandardCharsets.UTF_8));
        assertEquals("tölkien-42", engine("GetSecureData", "session_token"));
        assertNull(engine("GetSecureData", "never_stored"));

        // The string form of the whole preference map is searched, so both the key and the value
        // must be stored transformed.
        String stored = activity.getSharedPreferences("secure_data", Context.MODE_PRIVATE)
                .getAll().toString();
        assertFalse(stored, stored.contains("tölkien-42"));
        assertFalse(stored, stored.contains("session_token"));
    }
}
