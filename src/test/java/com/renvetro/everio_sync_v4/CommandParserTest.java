/*
 * Feeds CommandParser JSON replies to the camera search and checks what getSearchData returns. A
 * successful search reply gives a DataBundle with the camera's host and port, any other reply
 * gives null, and JSON that is not an object makes the constructor throw IllegalArgumentException.
 */
package com.renvetro.everio_sync_v4;

import com.renvetro.everio_sync_v4.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The camera's answer to the discovery search, as CommandParser reads it. */
@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    @Test
    public void aSearchReplyGivesTheCameraAddressAndAFixedMacWhenItHasNone() {
        DataBundle bundle = new CommandParser("{\"Requested\":\"Search_Everio2012Regular\",\"Result\":\"Success\","
                + "\"Data\":{\"Host\":\"127.0.0.1\",\"Port\":8080,\"Scheme\":\"http\",\"WiFiDirect\":true}}").getSearchData();
        assertEquals("127.0.0.1", bundle.getString("Host"));
        assertEquals(8080, bundle.getInt("Port"));
        // The reply has no MAC field, yet the bundle still carries MacAddress with this fixed
        // value.
        assertEquals("ecf00e5b9fb4", bundle.getString("MacAddress"));
    }

    @Test
    public void failedOrForeignRepliesGiveNoCamera() {
        assertNull(new CommandParser("{\"Requested\":\"Search_Everio2012Regular\",\"Result\":\"Busy\",\"Data\":{}}").getSearchData());
        // A successful reply to a different request is not taken as a search answer.
        assertNull(new CommandParser("{\"Requested\":\"Hello\",\"Result\":\"Success\",\"Data\":{}}").getSearchData());
        // A non-numeric Port makes the whole reply give null rather than a bundle without a port.
        assertNull(new CommandParser("{\"Requested\":\"Search_Everio2012Regular\",\"Result\":\"Success\",\"Data\":{\"Port\":\"x\"}}").getSearchData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aReplyThatIsNoJsonObjectIsRefused() {
        new CommandParser("[1,2]");
    }
}
