package com.alnono.roadmap.testserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A test server, by default started without the calculation service (the scheduling test starts that one
 * itself), driven over HTTP with JSON. The test server's user gets the plug-in-wide permission.
 */
public class TestServerHttp {

    public final TestServer server;

    public TestServerHttp() throws Exception {
        this(new BaseTestServerMain() {
        }.start("0"));
    }

    public TestServerHttp(TestServer server) throws Exception {
        this.server = server;
        expect(200, "POST", "/systempermissions", "{\"targetId\":\"user\",\"holderType\":\"group\",\"holderId\":\"user\",\"permission\":2}");
    }

    /**
     * Sends the request and gives back the status and body.
     */
    public Reply call(String method, String path, String json) throws Exception {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Reply(status, in != null ? read(in) : "");
    }

    /**
     * A connection to the path on the server, not yet sent.
     */
    public HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Sends the request, checks the status and gives back the body as JSON (JSON null when empty).
     */
    public JsonElement expect(int status, String method, String path, String json) throws Exception {
        Reply reply = call(method, path, json);
        assertEquals(method + " " + path + ": " + reply.body, status, reply.status);
        return reply.body.isEmpty() ? com.google.gson.JsonNull.INSTANCE : new JsonParser().parse(reply.body);
    }

    /**
     * The ids of the collection that a GET of the path answers, in its order (none when it has no collection).
     */
    public List<String> ids(String path) throws Exception {
        List<String> ids = new ArrayList<String>();
        JsonObject reply = expect(200, "GET", path, null).getAsJsonObject();
        if (reply.has("collection")) {
            for (JsonElement entry : reply.getAsJsonArray("collection")) {
                ids.add(entry.getAsJsonObject().get("id").getAsString());
            }
        }
        return ids;
    }

    /**
     * The id in a reply's data, e.g. of a modification result.
     */
    public static String id(JsonElement reply) {
        return reply.getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    /**
     * A plan with a team of two members able in a skill, and an epic with two stories estimated in that skill and
     * given to the team's first member, in a release of the plan's stream without fixed dates. Gives the plan id,
     * the two stories, the release and the stream.
     */
    public String[] planWithWork() throws Exception {
        String plan = id(expect(200, "POST", "/plans", "{\"title\":\"Scheduled\"}"));
        String stream = expect(200, "GET", "/plans/" + plan + "/streams", null).getAsJsonObject().getAsJsonArray("collection")
                .get(0).getAsJsonObject().get("id").getAsString();
        String release = id(expect(200, "POST", "/streams/" + stream + "/releases", "{\"title\":\"1.0\"}"));
        String stage = id(expect(200, "POST", "/plans/" + plan + "/stages", "{\"title\":\"Dev\"}"));
        String skill = id(expect(200, "POST", "/stages/" + stage + "/skills", "{\"title\":\"Java\"}"));
        String team = id(expect(200, "POST", "/plans/" + plan + "/teams", "{\"title\":\"Team\"}"));
        String first = null;
        for (String name : new String[] {"Ann", "Bob"}) {
            String person = id(expect(200, "POST", "/plans/" + plan + "/persons", "{\"title\":\"" + name + "\"}"));
            String resource = id(expect(200, "POST", "/teams/" + team + "/resources", "{\"personId\":\"" + person + "\"}"));
            expect(200, "PUT", "/persons/" + person + "/abilities/skill/" + skill, "{\"abilityValue\":1}");
            first = first == null ? resource : first;
        }
        String epic = id(expect(200, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Epic\",\"workItemType\":1,\"streamId\":\"" + stream + "\"}"));
        String[] work = {plan, null, null, release, stream};
        for (int i = 1; i <= 2; i++) {
            work[i] = id(expect(200, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Story " + i + "\",\"workItemType\":0,\"streamId\":\"" + stream + "\",\"parentId\":\"" + epic + "\"}"));
            expect(200, "PUT", "/workitems/" + work[i] + "/estimates/skill/" + skill, "{\"value\":" + (i + 1) + "}");
        }
        String ids = "{\"ids\":[{\"id\":\"" + work[1] + "\"},{\"id\":\"" + work[2] + "\"}],\"assignment\":";
        expect(200, "PUT", "/workitems/bulk/assignment", ids + "{\"teamId\":\"" + team + "\",\"resourceIds\":[\"" + first + "\"]}}");
        expect(200, "PUT", "/workitems/bulk/releasestream", ids + "{\"streamId\":\"" + stream + "\",\"releaseId\":\"" + release + "\"}}");
        return work;
    }

    /**
     * Asks for the plan's schedule and waits for the solution of its current version.
     */
    public JsonObject schedule(String plan) throws Exception {
        long version = expect(200, "GET", "/plans/" + plan, null).getAsJsonObject().get("planVersion").getAsLong();
        expect(200, "POST", "/scheduling/" + plan, null);
        JsonObject state = null;
        for (int i = 0; i < 600; i++) {
            state = expect(200, "GET", "/scheduling/" + plan + "/state", null).getAsJsonObject().getAsJsonObject("data");
            if ("restSchedulingSolution".equals(state.get("type").getAsString()) && state.get("version").getAsLong() >= version) {
                break;
            }
            Thread.sleep(100);
        }
        return state;
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
