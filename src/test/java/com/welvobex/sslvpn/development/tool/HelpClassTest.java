/*
 * Checks HelpClass's framing: ints at fixed offsets, length-prefixed JSON and strings padded to
 * four bytes, and null for lengths past the buffer.
 */
package com.welvobex.sslvpn.development.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framing every gateway message rests on, at the offsets the actions use. */
@RunWith(RobolectricTestRunner.class)
public class HelpClassTest {

    @Test
    public void frameRoundTrip() throws Exception {
        byte[] frame = new byte[64];
        HelpClass.intToBytes(0x82000203, frame, 0);             // tag with the error bit
        HelpClass.intToBytes(-1, frame, 8);                      // result
        JSONObject body = new JSONObject().put("Ticket", "ab").put("n", 7);
        int end = HelpClass.setJsonData(frame, 12, body);
        // The length at offset 4 counts from offset 8 to the end, so it can only be written once
        // setJsonData has returned the end.
        HelpClass.intToBytes(end - 8, frame, 4);
        assertEquals(0x82000203, HelpClass.bytesToInt(frame, 0));
        assertEquals(-1, HelpClass.bytesToInt(frame, 8));
        // The JSON starts at 12 with its 4-byte length, so its content begins at 16 and the check
        // covers the bytes after that.
        assertEquals(0, (end - 16) % 4);                          // padded to a multiple of 4
        assertEquals(body.toString().length(), HelpClass.bytesToInt(frame, 12));
        assertEquals("ab", HelpClass.getJsonData(frame, 12).getString("Ticket"));
        assertEquals(7, HelpClass.getJsonData(frame, 12).getInt("n"));
    }

    @Test
    public void stringsAreLengthPrefixedAndPadded() {
        byte[] b = new byte[32];
        int next = HelpClass.setStringData(b, 0, "abcde");
        // Four length bytes plus the five characters padded to eight give 0 + 4 + 8 = 12.
        assertEquals(12, next);
        HelpData d = HelpClass.getStringData(b, 0);
        assertEquals("abcde", d.getInfo());
        assertEquals(12, d.getOffset());
        HelpClass.intToBytes(1000, b, 0);                         // a length past the end
        assertNull(HelpClass.getStringData(b, 0).getInfo());
        assertNull(HelpClass.getJsonData(new byte[8], 0));        // nothing there
    }
}
