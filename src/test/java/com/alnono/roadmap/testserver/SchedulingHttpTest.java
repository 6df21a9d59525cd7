/*
 * Starts the calculation service inside this JVM and runs a test server that sends its scheduling
 * there, then checks the solutions it returns. startAsTheMainDoes sets things up in a fixed order.
 * The local services and a loopback metadata server come first, and the metadata location is set
 * before Main.start. The properties that turn scheduling remote are set before the test server is
 * built. stop tears everything down in the reverse order.
 */
package com.alnono.roadmap.testserver;

import com.alnono.roadmap.common.scheduling.remote.MicrosLocation;
import com.alnono.roadmap.jira.common.components.extension.features.Features;
import com.atlassian.jpo.calc.LocalAwsServices;
import com.atlassian.jpo.calc.Main;
import com.atlassian.jpo.calc.aws.AWSMetadataUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Scheduling over HTTP on the test server as TestServerMainWithRemoteScheduling runs it: the calculation service
 * in this JVM on port 5000 (its cache on the local DynamoDB stand-in and s3proxy), the test server scheduling there.
 */
public class SchedulingHttpTest {

    private static final LocalAwsServices AWS = new LocalAwsServices();
    private static HttpServer metadata;
    private static TestServerHttp http;

    @BeforeClass
    public static void startAsTheMainDoes() throws Exception {
        AWS.start();
        // Port 0 takes any free loopback port; the real port is read back when the metadata
        // location is set.
        metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every path gets the same 200 reply with this fixed body.
                byte[] body = "i-scheduling-test".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        metadata.start();
        // This must be set before Main.start so the calculation service asks the metadata server
        // above.
        System.setProperty(AWSMetadataUtil.PROPERTY_AWS_METADATA_SERVICE_LOCATION, "http://127.0.0.1:" + metadata.getAddress().getPort() + "/");
        // Port 5000 must match the calculation URL given to the test server below.
        Main.start(5000, false);
        // Turning local calculation off and naming the remote location sends the test server's
        // scheduling to the service on port 5000.
        System.setProperty(Features.LOCAL_CALCULATION.getKey(), "false");
        System.setProperty(MicrosLocation.PROPERTY, "http://localhost:5000/calculate");
        http = new TestServerHttp(new TestServerMainWithRemoteScheduling().start("0"));
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
        metadata.stop(0);
        AWS.stop();
    }

    /**
     * Returns the reply as an object, or null for any other JSON reply, so callers that chain off
     * it must expect an object.
     */
    private static JsonObject call(int status, String method, String path, String json) throws Exception {
        JsonElement reply = http.expect(status, method, path, json);
        return reply.isJsonObject() ? reply.getAsJsonObject() : null;
    }

    @Test
    public void aScheduleComesBackFromTheCalculationServiceForAPlanWithWork() throws Exception {
        String[] work = http.planWithWork();
        JsonObject state = http.schedule(work[0]);
        // String.valueOf yields "null" when assignments are missing, so the assertions fail and
        // print the state instead of throwing.
        String assignments = String.valueOf(state.get("assignments"));
        assertTrue(state.toString(), assignments.contains("\"story\":\"" + work[1] + "\""));
        assertTrue(state.toString(), assignments.contains("\"story\":\"" + work[2] + "\""));
    }

    @Test
    public void aStoryWithoutAnEpicIsScheduledWithTheEpicsStories() throws Exception {
        String[] work = http.planWithWork();
        // This move is the step that leaves work[2] outside an epic, as the assertion on its epic
        // below checks.
        call(200, "POST", "/workitems/" + work[2] + "/move?to=-1", null);
        String assignments = String.valueOf(http.schedule(work[0]).get("assignments"));
        assertTrue(assignments, assignments.contains("\"story\":\"" + work[1] + "\""));
        // the solution names an item without an epic as an epic of its own
        assertTrue(assignments, assignments.contains("\"epic\":\"" + work[2] + "\""));
    }

    @Test
    public void aMemberWithoutWorkInASprintCountsAsIdleInItsAverageWorkload() throws Exception {
        // Only the first sprint of the solution is examined.
        JsonObject sprint = http.schedule(http.planWithWork()[0]).getAsJsonArray("sprints").get(0).getAsJsonObject();
        // the first member works the stories' five days of the sprint's ten, the second member none
        assertEquals(sprint.toString(), 0.25, sprint.get("averageWorkload").getAsDouble(), 0.001);
    }

    @Test
    public void cancelAnswersTheCalculationsState() throws Exception {
        String plan = http.planWithWork()[0];
        // A calculation is started first so that cancel has one to stop; its reply data is a
        // solution state.
        call(200, "POST", "/scheduling/" + plan, null);
        JsonObject state = call(200, "POST", "/scheduling/" + plan + "/cancel", null).getAsJsonObject("data");
        assertEquals("restSolutionState", state.get("type").getAsString());
    }
}
