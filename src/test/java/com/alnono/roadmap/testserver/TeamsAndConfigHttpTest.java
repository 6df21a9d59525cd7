/*
 * Exercises plan configuration, teams with their members and sprints, and team velocity through
 * HTTP calls, each checked for its expected status code and then read back. All tests share one
 * server, created before the first test and stopped after the last. Each test first creates its
 * own plan with triggerScheduling=false, and only reads ids it created itself, so the tests do not
 * see each other's data. The helpers wrap TestServerHttp.expect: add posts and returns the new id,
 * get reads a JSON object, and ids joins a collection's ids so that order can be asserted as one
 * string.
 */
package com.alnono.roadmap.testserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;

/**
 * Plan configuration, teams with their members and sprints, and team velocity, over HTTP on the test server.
 */
public class TeamsAndConfigHttpTest {

    /**
     * Shared by every test; assigned once in start and stopped in stop.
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

    /**
     * Expects 200 and reads data.id from the reply, so it only suits endpoints that answer with a
     * data object carrying an id.
     */
    private static String add(String path, String json) throws Exception {
        return id(http.expect(200, "POST", path, json));
    }

    private static JsonObject get(String path) throws Exception {
        return http.expect(200, "GET", path, null).getAsJsonObject();
    }

    /**
     * Ids come in the order the server lists them, joined with commas; a missing or empty
     * collection gives "", which the team deletion test relies on.
     */
    private static String ids(String path) throws Exception {
        return String.join(",", http.ids(path));
    }

    /**
     * Body that moves one element to the top of a ranked list, e.g. rank("5") gives
     * {"elementIds":[{"id":"5"}],"moveMode":"TOP"}.
     */
    private static String rank(String id) {
        return "{\"elementIds\":[{\"id\":\"" + id + "\"}],\"moveMode\":\"TOP\"}";
    }

    @Test
    public void configurationIsReadAndPatched() throws Exception {
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\",\"template\":\"Blank\"}");
        // A new Blank plan starts with days as its planning unit.
        assertEquals("days", get("/plans/" + plan + "/config").getAsJsonObject("data").get("planningUnit").getAsString());

        // The patch names only globalSprintLength; the assertion on planningUnit below shows that
        // fields left out keep their values.
        http.expect(200, "POST", "/plans/" + plan + "/config/patch", "{\"globalSprintLength\":3}");
        JsonObject config = get("/plans/" + plan + "/config").getAsJsonObject("data");
        assertEquals(3, config.get("globalSprintLength").getAsInt());
        assertEquals("days", config.get("planningUnit").getAsString());
    }

    @Test
    public void storyPointsOnlyWhenEveryTeamUsesScrumAndThenNoKanban() throws Exception {
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\",\"template\":\"Blank\"}");
        String kanban = add("/plans/" + plan + "/teams", "{\"title\":\"K\",\"planningMode\":\"Kanban\"}");
        add("/plans/" + plan + "/teams", "{\"title\":\"No mode\"}");
        String storyPoints = "{\"planningUnit\":\"storyPoints\"}";

        // Refused with 400 while the Kanban team exists; the read below shows the refused patch
        // left the unit at days.
        http.expect(400, "POST", "/plans/" + plan + "/config/patch", storyPoints);
        assertEquals("days", get("/plans/" + plan + "/config").getAsJsonObject("data").get("planningUnit").getAsString());

        // a team without a stored planning mode counts as Scrum
        http.expect(200, "POST", "/teams/" + kanban + "/patch", "{\"planningMode\":\"Scrum\"}");
        http.expect(200, "POST", "/plans/" + plan + "/config/patch", storyPoints);
        assertEquals("storyPoints", get("/plans/" + plan + "/config").getAsJsonObject("data").get("planningUnit").getAsString());

        // With story points in use, moving a team back to Kanban is refused.
        http.expect(400, "POST", "/teams/" + kanban + "/patch", "{\"planningMode\":\"Kanban\"}");
    }

    @Test
    public void teamIsEditedAndDeleted() throws Exception {
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\",\"template\":\"Blank\"}");
        String team = add("/plans/" + plan + "/teams", "{\"title\":\"T\"}");

        http.expect(200, "POST", "/teams/" + team + "/patch", "{\"iterationStartType\":\"OnMondays\",\"weeksPerSprint\":3}");
        JsonObject read = get("/teams/" + team).getAsJsonObject("data");
        assertEquals("OnMondays", read.get("iterationStartType").getAsString());
        assertEquals(3, read.get("weeksPerSprint").getAsInt());

        // -1 clears the sprint length
        http.expect(200, "POST", "/teams/" + team + "/patch", "{\"title\":\"T2\",\"weeksPerSprint\":-1}");
        // The title and the cleared length change together, while iterationStartType, left out of
        // this patch, keeps OnMondays.
        read = get("/teams/" + team).getAsJsonObject("data");
        assertEquals("T2", read.get("title").getAsString());
        // A cleared field is left out of the reply, so get returns Java null.
        assertEquals(null, read.get("weeksPerSprint"));
        assertEquals("OnMondays", read.get("iterationStartType").getAsString());

        http.expect(200, "DELETE", "/teams/" + team, null);
        // After deletion the plan lists no teams, so ids gives "".
        assertEquals("", ids("/plans/" + plan + "/teams"));
    }

    @Test
    public void membersAndSprintsAreAddedAndRanked() throws Exception {
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\",\"template\":\"Blank\"}");
        String team = add("/plans/" + plan + "/teams", "{\"title\":\"T\"}");
        String ann = add("/plans/" + plan + "/persons", "{\"title\":\"Ann\"}");
        String bob = add("/plans/" + plan + "/persons", "{\"title\":\"Bob\"}");

        String first = add("/teams/" + team + "/resources", "{\"personId\":\"" + ann + "\",\"availability\":30}");
        String second = add("/teams/" + team + "/resources", "{\"personId\":\"" + bob + "\"}");
        // The newest member is listed first, so bob's resource comes before ann's until the rank
        // call moves ann's to the top.
        assertEquals(second + "," + first, ids("/teams/" + team + "/resources"));
        http.expect(200, "PUT", "/teams/" + team + "/resources/rank", rank(first));
        assertEquals(first + "," + second, ids("/teams/" + team + "/resources"));

        String early = add("/teams/" + team + "/sprints", "{\"startDate\":1000,\"endDate\":2000}");
        String late = add("/teams/" + team + "/sprints", "{\"startDate\":3000,\"endDate\":4000}");
        // Sprints are listed newest first too, whatever their dates: late precedes early even
        // though its dates are later.
        assertEquals(late + "," + early, ids("/teams/" + team + "/sprints"));
        http.expect(200, "PUT", "/teams/" + team + "/sprints/rank", rank(early));
        JsonArray sprints = get("/teams/" + team + "/sprints").getAsJsonArray("collection");
        assertEquals(early, sprints.get(0).getAsJsonObject().get("id").getAsString());
        // The sprint moved to the top keeps the endDate it was created with.
        assertEquals(2000, sprints.get(0).getAsJsonObject().get("endDate").getAsLong());

        // the team goes with its members and sprints
        http.expect(200, "DELETE", "/teams/" + team, null);
        // Sprints of a deleted team answer 400.
        http.expect(400, "GET", "/teams/" + team + "/sprints", null);
    }

    @Test
    public void removingAMemberLeavesThePersonsInNoTeam() throws Exception {
        // A person in a second plan, to check that removing a member in another plan leaves it
        // readable.
        String other = add("/plans/" + add("/plans?triggerScheduling=false", "{\"title\":\"O\"}") + "/persons", "{\"title\":\"Other\"}");
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\"}");
        String cy = add("/plans/" + plan + "/persons", "{\"title\":\"Cy\"}");
        String ann = add("/plans/" + plan + "/persons", "{\"title\":\"Ann\"}");
        String member = add("/teams/" + add("/plans/" + plan + "/teams", "{\"title\":\"T\"}") + "/resources", "{\"personId\":\"" + ann + "\"}");
        // The two gets that follow only assert status 200, i.e. both the other person in this plan
        // and the person in the other plan still exist.
        http.expect(200, "DELETE", "/resources/" + member, null);
        get("/persons/" + cy);
        get("/persons/" + other);
    }

    @Test
    public void velocityIsSetAndForecast() throws Exception {
        String plan = add("/plans?triggerScheduling=false", "{\"title\":\"P\",\"template\":\"Blank\"}");
        // Sets the plan default that the forecast without a velocity parameter falls back to.
        http.expect(200, "POST", "/plans/" + plan + "/config/patch", "{\"globalDefaultVelocity\":20}");
        String team = add("/plans/" + plan + "/teams", "{\"title\":\"T\"}");
        String ann = add("/plans/" + plan + "/persons", "{\"title\":\"Ann\"}");
        add("/teams/" + team + "/resources", "{\"personId\":\"" + ann + "\"}");

        // One POST sets the velocity, the increment and the absence setting; the reads below check
        // two of them.
        http.expect(200, "POST", "/teams/" + team + "/velocity", "{\"velocity\":30,\"incrementalAdjustment\":1,\"autoAdjustToAbsences\":true}");
        JsonObject read = get("/teams/" + team).getAsJsonObject("data");
        assertEquals(30.0, read.get("velocity").getAsDouble(), 0.0);
        assertEquals(true, read.get("autoAdjustToAbsences").getAsBoolean());

        // Each step adds the increment to the previous value: 10, 10+2=12, 12+2=14; the array is
        // compared as JSON text.
        assertEquals("[10.0,12.0,14.0]", get("/teams/" + team + "/forecast?count=3&velocity=10&increment=2").get("values").toString());
        // without a velocity the plan's default velocity is used, without an increment none
        assertEquals("[20.0,20.0]", get("/teams/" + team + "/forecast?count=2").get("values").toString());
    }
}
