/*
 * Checks that Safe.sign answers the MD5 of the HMAC-SHA1 of the data under the key, as lowercase
 * hex inside JavaScript quotes, and that an empty key throws.
 */
package com.zalravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Test;

public class SafeTest {

    @Test
    public void signIsMd5OfHmacSha1InLowercaseHexAsJsString() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("some key".getBytes("UTF-8"), "HmacSHA1"));
        byte[] digest = MessageDigest.getInstance("MD5").digest(mac.doFinal("some data".getBytes("UTF-8")));
        StringBuilder hex = new StringBuilder();
        boolean low = false, high = false;
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
            low |= (b & 0xff) < 0x10;
            high |= (b & 0xff) > 0x7f;
        }
        // The digest holds a byte under 0x10, whose hex needs a leading zero, and one above 0x7f,
        // which is negative as a Java byte, so these inputs exercise both cases.
        assertTrue(low && high);
        assertEquals("\"" + hex + "\"", new Safe().sign(null, new JSONArray("[\"some data\",\"some key\"]")));
    }

    /**
     * SecretKeySpec rejects an empty key with this exception.
     */
    @Test(expected = IllegalArgumentException.class)
    public void signWithEmptyKeyThrows() throws Exception {
        new Safe().sign(null, new JSONArray("[\"some data\",\"\"]"));
    }
}
