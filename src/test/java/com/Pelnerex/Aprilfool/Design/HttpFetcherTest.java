/*
 * Pins what fetchContent returns against TestServer for a good body, an error status, a refused
 * connection and a blank body.
 */
package com.Pelnerex.Aprilfool.Design;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.ServerSocket;

public class HttpFetcherTest {

    @Test
    public void bodyErrorStatusAndRefusedConnection() throws Exception {
        try (TestServer server = new TestServer().answer("/ok", 200, "hello").answer("/fail", 500, "boom")) {
            assertEquals("hello", HttpFetcher.fetchContent(server.url("/ok")));
            assertEquals("-1", HttpFetcher.fetchContent(server.url("/fail")));
        }
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket leaves no listener there, so
        // the fetch below meets a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", HttpFetcher.fetchContent("http://127.0.0.1:" + closedPort + "/"));
    }

    @Test
    public void blankBodyIsAskedForThreeTimes() throws Exception {
        try (TestServer server = new TestServer().answer("/blank", 200, "  ")) {
            assertEquals("  ", HttpFetcher.fetchContent(server.url("/blank")));
            // The server counts every request, so 3 means the body of only spaces was asked for
            // again twice before it was returned.
            assertEquals(3, server.requests.get());
        }
    }
}
