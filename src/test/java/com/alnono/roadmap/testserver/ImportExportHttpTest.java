/*
 * Drives a test server over HTTP to check a plan's round trip. A plan is created and exported by
 * an asynchronous task, and its XML is downloaded by key. That XML is posted back as a multipart
 * import, which creates a second plan. Both tasks are started with one request, then polled
 * through result until they leave RUNNING, and only then is the task's result fetched. All tests
 * share one server in the static field, and data pulls single string members out of each reply's
 * data object.
 */
package com.alnono.roadmap.testserver;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.google.gson.JsonElement;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Plan export, its download and import over HTTP, both run as async tasks that are polled.
 */
public class ImportExportHttpTest {

    /**
     * One server for every test of the class, started in start and stopped in stop.
     */
    private static TestServerHttp http;

    @BeforeClass
    public static void start() throws Exception {
        http = new TestServerHttp();
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
    }

    @Test
    public void anExportedPlanDownloadsAndImportsAsANewPlan() throws Exception {
        String planId = data(http.expect(200, "POST", "/plans", "{\"title\":\"Exported\"}"), "id");

        // The export task's result carries a key, and the download takes that key rather than the
        // plan id.
        String exportTask = data(http.expect(200, "GET", "/export/" + planId, null), "id");
        String key = data(result(exportTask), "key");

        HttpURLConnection download = http.open("/portfolio/export?key=" + key);
        assertEquals(200, download.getResponseCode());
        // The attachment is named after the plan's title, so the title Exported gives
        // Exported.xml.
        assertEquals("attachment; filename=\"Exported.xml\"", download.getHeaderField("Content-Disposition"));
        String xml = TestServerHttp.read(download.getInputStream());
        assertTrue(xml, xml.contains("<roadmap"));

        // The downloaded XML goes back unchanged with a new title; the import task's result holds
        // the new plan's id, which must differ from the exported plan's.
        String importTask = data(postImport(xml, "Imported"), "id");
        String newPlanId = data(result(importTask), "id");

        assertTrue(!newPlanId.equals(planId));
        JsonElement plan = http.expect(200, "GET", "/plans/" + newPlanId, null);
        assertTrue(plan.toString(), plan.toString().contains("\"title\":\"Imported\""));
    }

    @Test
    public void theStaticContextAnswersEveryPersistenceWithTheServerServices() throws Exception {
        // Every no-argument accessor of the persistence layer is checked if it returns an entity
        // persistence or the configuration persistence. Each is invoked on the layer held by the
        // static context, and a null answer fails with the accessor's name as the message.
        for (Method accessor : IPersistenceLayer.class.getMethods()) {
            if (accessor.getParameterTypes().length == 0 && (IEntityPersistence.class.isAssignableFrom(accessor.getReturnType())
                    || accessor.getReturnType() == IConfigurationPersistence.class)) {
                assertNotNull(accessor.getName(), accessor.invoke(Context.getPersistenceLayer()));
            }
        }
        // Same instance, not just an equal one: the static context hands out the server's own plan
        // persistence bean.
        assertSame(http.server.getBean(PortfolioPlanPersistence.class), Context.getPersistenceLayer().plans());
    }

    @Test
    public void aResultOfATaskThatIsNotDoneIsABadRequest() throws Exception {
        assertEquals(400, http.call("GET", "/async/result/no-such-task", null).status);
    }

    @Test
    public void aDownloadWithAnUnknownKeyIsNotFound() throws Exception {
        assertEquals(404, http.open("/portfolio/export?key=no-such-key").getResponseCode());
    }

    /**
     * Polls the task's progress until it is no longer running, then fetches its result.
     */
    private static JsonElement result(String task) throws Exception {
        // Up to 100 polls with 100 ms sleeps, about ten seconds, before the task counts as stuck;
        // any state other than RUNNING must be DONE, so a task that ends otherwise fails at once.
        for (int i = 0; i < 100; i++) {
            String state = data(http.expect(200, "GET", "/async/progress/" + task, null), "state");
            if (!"RUNNING".equals(state)) {
                assertEquals("DONE", state);
                return http.expect(200, "GET", "/async/result/" + task, null);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task still running: " + task);
    }

    private static String data(JsonElement reply, String member) {
        // A reply without a data object or without the member ends in an exception rather than an
        // assertion failure.
        return reply.getAsJsonObject().getAsJsonObject("data").get(member).getAsString();
    }

    /**
     * The multipart body holds three text parts named plan, accessmode and title, closed by a line
     * of two dashes, the boundary and two more dashes.
     */
    private static JsonElement postImport(String xml, String title) throws Exception {
        String boundary = "----plan-import";
        StringBuilder body = new StringBuilder();
        part(body, boundary, "plan", xml);
        part(body, boundary, "accessmode", "all");
        part(body, boundary, "title", title);
        body.append("--").append(boundary).append("--\r\n");

        HttpURLConnection connection = http.open("/import");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new com.google.gson.JsonParser().parse(TestServerHttp.read(connection.getInputStream()));
    }

    /**
     * Each part is a boundary line, a Content-Disposition header naming the field, an empty line
     * and the raw value, all with CRLF line ends.
     */
    private static void part(StringBuilder body, String boundary, String name, String value) {
        body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }
}
