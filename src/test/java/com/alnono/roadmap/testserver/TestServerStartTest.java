/*
 * Starts a TestServerMainWithRemoteScheduling server, expects 204 from /knock, then stops it. The
 * stop sits in finally, so the server is stopped even when an assertion fails, and the test ends
 * by checking that it no longer reports running.
 */
package com.alnono.roadmap.testserver;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TestServerStartTest {

    @Test
    public void startServesThePlanRestApiUntilStopped() throws Exception {
        TestServer server = new TestServerMainWithRemoteScheduling().start("0");
        try {
            assertTrue(server.isRunning());
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/knock").openConnection();
            assertEquals(204, connection.getResponseCode());
        } finally {
            server.stop();
        }
        assertFalse(server.isRunning());
    }
}
