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

import static com.alnono.roadmap.testserver.TestServerHttp.id;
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
        metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "i-scheduling-test".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        metadata.start();
        System.setProperty(AWSMetadataUtil.PROPERTY_AWS_METADATA_SERVICE_LOCATION, "http://127.0.0.1:" + metadata.getAddress().getPort() + "/");
        Main.start(5000, false);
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

    private static JsonObject call(int status, String method, String path, String json) throws Exception {
        JsonElement reply = http.expect(status, method, path, json);
        return reply.isJsonObject() ? reply.getAsJsonObject() : null;
    }

    /**
     * A plan with a team whose member has the skill, and an epic with two stories estimated in that skill and given
     * to the team. Gives the plan id and the two stories.
     */
    private static String[] planWithWork() throws Exception {
        String plan = id(call(200, "POST", "/plans", "{\"title\":\"Scheduled\"}"));
        String stream = call(200, "GET", "/plans/" + plan + "/streams", null).getAsJsonArray("collection").get(0).getAsJsonObject().get("id").getAsString();
        String stage = id(call(200, "POST", "/plans/" + plan + "/stages", "{\"title\":\"Dev\"}"));
        String skill = id(call(200, "POST", "/stages/" + stage + "/skills", "{\"title\":\"Java\"}"));
        String team = id(call(200, "POST", "/plans/" + plan + "/teams", "{\"title\":\"Team\"}"));
        String person = id(call(200, "POST", "/plans/" + plan + "/persons", "{\"title\":\"Ann\"}"));
        call(200, "POST", "/teams/" + team + "/resources", "{\"personId\":\"" + person + "\"}");
        call(200, "PUT", "/persons/" + person + "/abilities/skill/" + skill, "{\"abilityValue\":1}");
        String epic = id(call(200, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Epic\",\"workItemType\":1,\"streamId\":\"" + stream + "\"}"));
        String[] work = {plan, null, null};
        for (int i = 1; i <= 2; i++) {
            work[i] = id(call(200, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Story " + i + "\",\"workItemType\":0,\"streamId\":\"" + stream + "\",\"parentId\":\"" + epic + "\"}"));
            call(200, "PUT", "/workitems/" + work[i] + "/estimates/skill/" + skill, "{\"value\":" + (i + 1) + "}");
        }
        call(200, "PUT", "/workitems/bulk/assignment", "{\"ids\":[{\"id\":\"" + work[1] + "\"},{\"id\":\"" + work[2] + "\"}],\"assignment\":{\"teamId\":\"" + team + "\"}}");
        return work;
    }

    @Test
    public void aScheduleComesBackFromTheCalculationServiceForAPlanWithWork() throws Exception {
        String[] work = planWithWork();
        long version = call(200, "GET", "/plans/" + work[0], null).get("planVersion").getAsLong();
        call(200, "POST", "/scheduling/" + work[0], null);
        JsonObject state = null;
        for (int i = 0; i < 600; i++) {
            state = call(200, "GET", "/scheduling/" + work[0] + "/state", null).getAsJsonObject("data");
            if ("restSchedulingSolution".equals(state.get("type").getAsString()) && state.get("version").getAsLong() >= version) {
                break;
            }
            Thread.sleep(100);
        }
        String assignments = String.valueOf(state.get("assignments"));
        assertTrue(state.toString(), assignments.contains("\"story\":\"" + work[1] + "\""));
        assertTrue(state.toString(), assignments.contains("\"story\":\"" + work[2] + "\""));
    }

    @Test
    public void cancelAnswersTheCalculationsState() throws Exception {
        String plan = planWithWork()[0];
        call(200, "POST", "/scheduling/" + plan, null);
        JsonObject state = call(200, "POST", "/scheduling/" + plan + "/cancel", null).getAsJsonObject("data");
        assertEquals("restSolutionState", state.get("type").getAsString());
    }
}
