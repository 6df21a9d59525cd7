package com.alnono.roadmap.testserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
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
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return new Reply(status, body.toString("UTF-8"));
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
     * The id in a reply's data, e.g. of a modification result.
     */
    public static String id(JsonElement reply) {
        return reply.getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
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
