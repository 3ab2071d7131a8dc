/*
 * Tests RemoteConnection against a bare loopback ServerSocket that accepts the connection but
 * never replies. A query awaiting a reply must return null in under two seconds rather than block.
 * Closing the peer socket must leave the connection disconnected with input inactive.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.RemoteConnection;

@RunWith(RobolectricTestRunner.class)
public class RemoteConnectionTest {
    @Test
    public void aQueryWithNoReplyGivesNullAndAClosedSocketEndsTheConnection() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single client.
        try (ServerSocket tv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RemoteConnection connection = new RemoteConnection(tv.getInetAddress().getHostAddress(), tv.getLocalPort(), new RemoteConnection.Listener() {
                public void onConnected(RemoteConnection c) { }
                public void onClosed(RemoteConnection c) { }
                public void onInputStarted(EditorInfo e, ExtractedText t) { }
                public void onInputFinished() { }
                public void onVoiceChanged(boolean active) { }
            });
            connection.connect();
            Socket peer = tv.accept();
            TvTestBase.waitFor(connection::isConnected);
            long start = System.currentTimeMillis();
            // The request id is taken from requestCounter as a real query's would be, so
            // awaitResponse waits on an id that no reply will ever carry.
            assertNull(connection.awaitResponse(connection.requestCounter.getAndIncrement()));
            assertTrue(System.currentTimeMillis() - start < 2000);
            peer.close();
            // Closing the accepted socket ends the stream, and the connection must notice and mark
            // itself disconnected.
            TvTestBase.waitFor(() -> !connection.isConnected());
            assertFalse(connection.inputActive);
        }
    }
}
