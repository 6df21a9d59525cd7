/*
 * Checks team and theme assignment of work items, the refusal of unknown or stale requests, and
 * the separate replanning assignment. One server, one plan and one stream are created before all
 * tests and shared by them. Each test creates its own items, teams and themes through post, and
 * only reads those back through get, which returns the item's data object, or through replanning,
 * which asks for the replanning view.
 */
package com.alnono.roadmap.testserver;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Team and theme assignment of work items through the static-style resources (PUT /workitems/{id}/assignment,
 * PUT /workitems/bulk/theme) and the reset of the replanning team on the started test server.
 */
public class WorkItemAssignmentHttpTest {

    private static TestServerHttp http;
    private static String plan;
    /**
     * Stream created in start and used for every item, so item can always name it.
     */
    private static String stream;

    @BeforeClass
    public static void start() throws Exception {
        http = new TestServerHttp();
        plan = id(http.expect(200, "POST", "/plans", "{\"title\":\"P\"}"));
        stream = id(http.expect(200, "POST", "/plans/" + plan + "/streams", "{\"title\":\"S\"}"));
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
    }

    private static String post(String path, String json) throws Exception {
        return id(http.expect(200, "POST", path, json));
    }

    /**
     * Creates a work item of type 1 in the shared stream and returns its id.
     */
    private static String item(String title) throws Exception {
        return post("/plans/" + plan + "/workitems", "{\"title\":\"" + title + "\",\"workItemType\":1,\"streamId\":\"" + stream + "\"}");
    }

    private static JsonObject get(String item) throws Exception {
        return http.expect(200, "GET", "/workitems/" + item, null).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void assignmentSetsTheTeam() throws Exception {
        String team = post("/plans/" + plan + "/teams", "{\"title\":\"T\",\"planningMode\":\"Kanban\"}");
        String item = item("A");

        http.expect(200, "PUT", "/workitems/" + item + "/assignment", "{\"teamId\":\"" + team + "\"}");

        // The team given in the PUT body is read back as the item's teamId.
        assertEquals(team, get(item).get("teamId").getAsString());
    }

    @Test
    public void bulkThemeSetsTheThemeOnEachItem() throws Exception {
        String theme = post("/plans/" + plan + "/themes", "{\"title\":\"Th\"}");
        String first = item("B1");
        String second = item("B2");

        // The theme goes in the query string; the body only lists the items, and both of them get
        // the theme.
        http.expect(200, "PUT", "/workitems/bulk/theme?themeId=" + theme,
                "{\"ids\":[{\"id\":\"" + first + "\"},{\"id\":\"" + second + "\"}]}");

        assertEquals(theme, get(first).get("themeId").getAsString());
        assertEquals(theme, get(second).get("themeId").getAsString());
    }

    @Test
    public void unknownTeamOrThemeOrStaleVersionLeavesTheItemUnassigned() throws Exception {
        String item = item("C");

        // A team or theme id the plan does not contain gives 400.
        http.expect(400, "PUT", "/workitems/" + item + "/assignment", "{\"teamId\":\"999\"}");
        http.expect(400, "PUT", "/workitems/bulk/theme?themeId=999", "{\"ids\":[{\"id\":\"" + item + "\"}]}");
        String team = post("/plans/" + plan + "/teams", "{\"title\":\"T2\",\"planningMode\":\"Kanban\"}");
        // Same request with an existing team, but with version=7 in the query; the item was just
        // created, and the server answers 409.
        http.expect(409, "PUT", "/workitems/" + item + "/assignment?version=7", "{\"teamId\":\"" + team + "\"}");

        // Neither field is present, so each of the three refused requests left the item unchanged.
        assertFalse(get(item).has("teamId"));
        assertFalse(get(item).has("themeId"));
    }

    @Test
    public void replanningAssignmentSetsOnlyTheReplanningTeamAndItsResetTakesTheResources() throws Exception {
        String team = post("/plans/" + plan + "/teams", "{\"title\":\"R\",\"planningMode\":\"Kanban\"}");
        String resource = post("/teams/" + team + "/resources", "{\"personId\":\"" + post("/plans/" + plan + "/persons", "{\"title\":\"Ann\"}") + "\"}");
        String item = item("R");

        // Sets the team and resources through the replanning path rather than the plain
        // assignment.
        http.expect(200, "PUT", "/workitems/" + item + "/assignment/replanning", "{\"teamId\":\"" + team + "\",\"resourceIds\":[\"" + resource + "\"]}");

        // The plain view still has no teamId; only the replanning view carries the team.
        assertFalse(get(item).has("teamId"));
        assertEquals(team, replanning(item).get("replanningTeamId").getAsString());
        // The DELETE removes both the replanning team and its resource ids.
        http.expect(200, "DELETE", "/workitems/" + item + "/team/replanning", null);
        assertFalse(replanning(item).has("replanningTeamId"));
        assertFalse(replanning(item).has("replanningResourceIds"));
    }

    /**
     * Reads the item with replanning=true and returns its data object.
     */
    private static JsonObject replanning(String item) throws Exception {
        return http.expect(200, "GET", "/workitems/" + item + "?replanning=true", null).getAsJsonObject().getAsJsonObject("data");
    }
}
