/*
 * Round-trips the driver payload through one HPH_Encoding instance, then feeds decodeData
 * malformed hex to check it is rejected with an "Invalid encoding format" message.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The driver's QR payload: what encodetoHex packs, decodeData reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HPH_EncodingTest {

    @Test
    public void keywordAndTimestampRoundTrip() throws Exception {
        HPH_Encoding encoding = new HPH_Encoding();
        String hex = encoding.encodetoHex("DRV123");
        // 32 hex digits make 16 bytes, so the six-character keyword comes back padded with ten
        // spaces to 16 characters.
        assertEquals(32, hex.length());
        assertEquals("DRV123          ", encoding.decodeData(hex, false));

        long before = System.currentTimeMillis();
        String stamp = encoding.encodetoHexGeneratedDatetime();
        // The decoded stamp is epoch milliseconds, so it must fall between the clock read before
        // encoding and the clock read after.
        long decoded = Long.parseLong(encoding.decodeGeneratedDateTime(stamp));
        assertTrue(decoded >= before && decoded <= System.currentTimeMillis());
    }

    @Test
    public void rejectsWrongLengthAndFraming() throws Exception {
        HPH_Encoding encoding = new HPH_Encoding();
        // The second string has the 32-digit length of a real payload, so its rejection comes from
        // the framing check, not the length check.
        for (String bad : new String[] {"1234", "00000000000000000000000000000000"}) {
            try {
                encoding.decodeData(bad, false);
                fail("accepted " + bad);
            } catch (Exception expected) {
                assertTrue(expected.getMessage().startsWith("Invalid encoding format"));
            }
        }
    }
}
