/*
 * Drives the plan set-up endpoints over HTTP against one test server shared by the whole class.
 * The first group covers the create, list, edit, rank and delete jobs for each kind of plan
 * entity. The second covers the rules behind them: optimistic version checks, cascading deletes,
 * moving a deleted stream's items, and ranking. Small helpers build the requests: j turns
 * single-quoted JSON into real JSON, plan and post create an entity and return its id, get reads
 * with 200 expected, rank moves one element to the top, and data unwraps a reply's data object.
 * Most tests create a fresh plan first, and the database reset test re-grants a system permission
 * before it ends.
 */
package com.alnono.roadmap.testserver;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.communication.CommunicationExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.rest.entities.errorreporting.RestErrorReport;
import com.alnono.roadmap.common.rest.services.errorreporting.ErrorReportingServiceHandler;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * The plan set-up jobs driven over HTTP on the started test server: plans, permissions, custom wording,
 * persons and their intervals, resources, stages and skills, themes, streams and releases, error report,
 * knock and database reset; then the version, delete and rank rules they rest on.
 */
public class PlanSetupHttpTest {

    /**
     * Shared by all tests, so entities created by one test are on the same server the others talk
     * to.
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

    // ---- jobs

    @Test
    public void planIsCreatedFromATemplateListedAndRead() throws Exception {
        String plan = id(http.expect(200, "POST", "/plans?triggerScheduling=false", j("{'title':'Scrum plan','template':'tpl-scrum'}")));
        assertEquals("tpl-scrum", data(get("/plans/" + plan)).get("template").getAsString());
        // A contains check rather than an exact list, because the plan list can hold plans created
        // by other tests on the shared server.
        assertTrue(http.ids("/plans").contains(plan));
        // like every plan, it starts with its default stream
        JsonArray streams = get("/plans/" + plan + "/streams").getAsJsonObject().getAsJsonArray("collection");
        assertEquals("Default Stream", streams.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(1, streams.size());
    }

    @Test
    public void planIsUpdatedAndPatched() throws Exception {
        String plan = plan();
        // Version 0 is the version of a freshly created plan; the patch changes only the field it
        // sends, and its details come back as description.
        http.expect(200, "PUT", "/plans/" + plan, j("{'title':'Renamed','version':0}"));
        http.expect(200, "POST", "/plans/" + plan + "/patch", j("{'details':'About it'}"));
        JsonObject read = data(get("/plans/" + plan));
        assertEquals("Renamed", read.get("title").getAsString());
        assertEquals("About it", read.get("description").getAsString());
    }

    @Test
    public void planPermissionIsGrantedListedAndRevoked() throws Exception {
        String plan = plan();
        // The plan's permission list holds exactly the new grant, and after the delete it is
        // empty.
        String permission = id(http.expect(200, "POST", "/permissions", j("{'targetId':'" + plan + "','holderType':'group','holderId':'viewer','permission':1}")));
        assertEquals(asList(permission), http.ids("/permissions/" + plan));
        http.expect(200, "DELETE", "/permissions/" + permission, null);
        assertEquals(0, http.ids("/permissions/" + plan).size());
    }

    @Test
    public void editorGrantAnswersTheActiveUsersGrantAddedBeforeIt() throws Exception {
        JsonObject added = data(http.expect(200, "POST", "/permissions", j("{'targetId':'" + plan() + "','holderType':'user','holderId':'someone','permission':100}")));
        // Granting 100 to another user answers with the grants added, and the first of them
        // belongs to the server's active user, not to the holder named in the request.
        assertEquals("mock-user", added.getAsJsonObject("data").getAsJsonArray("addedPermissions").get(0).getAsJsonObject().get("holderId").getAsString());
    }

    @Test
    public void pluginPermissionIsGrantedListedAndRevoked() throws Exception {
        String permission = id(http.expect(200, "POST", "/systempermissions", j("{'targetId':'user','holderType':'group','holderId':'viewer','permission':1}")));
        assertTrue(http.ids("/systempermissions/user").contains(permission));
        // Unlike the plan permission delete, which answers 200, the system permission delete
        // answers 204 with no body.
        http.expect(204, "DELETE", "/systempermissions/" + permission, null);
        assertFalse(http.ids("/systempermissions/user").contains(permission));
    }

    @Test
    public void customWordingIsStoredAndRemoved() throws Exception {
        // The bean is read straight from the server because both wording calls answer 204 with no
        // body to check.
        PortfolioCustomWordingPersistence wordings = http.server.getBean(PortfolioCustomWordingPersistence.class);
        http.expect(204, "POST", "/customWording", j("{'wordKey':'plan','wordValue':'roadmap'}"));
        assertEquals("roadmap", wordings.getCustomWordings().get("plan"));
        http.expect(204, "DELETE", "/customWording/plan", null);
        assertFalse(wordings.getCustomWordings().containsKey("plan"));
    }

    @Test
    public void personIsAddedListedAndFoundByTheUserSearch() throws Exception {
        String plan = plan();
        String person = post("/plans/" + plan + "/persons", "{'title':'Ann','details':'big data'}");
        assertEquals(asList(person), http.ids("/plans/" + plan + "/persons"));
        // An empty title matches every user, so the answer holds the plan person and the server's
        // external user. The description search finds Ann through her details text, big data.
        JsonArray users = data(http.expect(200, "POST", "/plans/" + plan + "/users", j("{'title':''}"))).getAsJsonArray("users");
        assertTrue(users.toString(), users.toString().contains("\"Ann\"") && users.toString().contains("JIRAMOCK-001"));
        users = data(http.expect(200, "POST", "/plans/" + plan + "/users", j("{'description':'data'}"))).getAsJsonArray("users");
        assertTrue(users.toString(), users.toString().contains("\"Ann\""));
    }

    @Test
    public void personIsEditedAndGetsStageAndSkillAbilities() throws Exception {
        String plan = plan();
        String person = post("/plans/" + plan + "/persons", "{'title':'Ann'}");
        String stage = post("/plans/" + plan + "/stages", "{'title':'Build'}");
        // The skill belongs to a second stage, Test, so the person gets one stage ability on Build
        // and one skill ability on a different stage.
        String skill = post("/stages/" + post("/plans/" + plan + "/stages", "{'title':'Test'}") + "/skills", "{'title':'Java'}");
        http.expect(200, "PUT", "/persons/" + person, j("{'title':'Anne','version':0}"));
        http.expect(200, "PUT", "/persons/" + person + "/abilities/stage/" + stage, j("{'abilityValue':0.5}"));
        http.expect(200, "PUT", "/persons/" + person + "/abilities/skill/" + skill, j("{'abilityValue':0.7}"));
        JsonObject read = data(get("/persons/" + person));
        assertEquals("Anne", read.get("title").getAsString());
        // a person without an external id stays a plan person after an edit
        assertFalse(read.get("isExternal").getAsBoolean());
        String abilities = read.get("abilities").toString();
        // Raw JSON substring checks: they depend on the member order abilityValue, targetType,
        // targetId and on the target id being written as a bare number.
        assertTrue(abilities, abilities.contains("\"abilityValue\":0.5,\"targetType\":\"stage\",\"targetId\":" + stage));
        assertTrue(abilities, abilities.contains("\"abilityValue\":0.7,\"targetType\":\"skill\",\"targetId\":" + skill));
    }

    @Test
    public void presencesAreAddedRankedAndEditedOneByOne() throws Exception {
        String person = post("/plans/" + plan() + "/persons", "{'title':'Ann'}");
        // Two intervals that do not overlap, 1000 to 2000 and 3000 to 4000.
        String first = post("/persons/" + person + "/presences", "{'startDate':1000,'endDate':2000}");
        String second = post("/persons/" + person + "/presences", "{'startDate':3000,'endDate':4000}");
        // Moving the first interval to the top fixes a known order whatever position new entries
        // get in the list.
        rank("/persons/" + person + "/presences", first);
        assertEquals(asList(first, second), http.ids("/persons/" + person + "/presences"));
        // The edit sends version 0, the version of the just created interval, and the read back
        // shows the new start 1500.
        http.expect(200, "PUT", "/presences/" + first, j("{'startDate':1500,'endDate':2500,'version':0}"));
        assertEquals(1500, data(get("/presences/" + first)).get("startDate").getAsLong());
        http.expect(200, "DELETE", "/presences/" + first, null);
        assertEquals(asList(second), http.ids("/persons/" + person + "/presences"));
    }

    @Test
    public void absencesAreAddedRankedAndEditedOneByOne() throws Exception {
        String person = post("/plans/" + plan() + "/persons", "{'title':'Ann'}");
        String first = post("/persons/" + person + "/absences", "{'startDate':1000,'endDate':2000}");
        String second = post("/persons/" + person + "/absences", "{'startDate':3000,'endDate':4000}");
        // Same ranking as for presences; the edit is checked here by its new end 2500.
        rank("/persons/" + person + "/absences", first);
        assertEquals(asList(first, second), http.ids("/persons/" + person + "/absences"));
        http.expect(200, "PUT", "/absences/" + first, j("{'startDate':1500,'endDate':2500,'version':0}"));
        assertEquals(2500, data(get("/absences/" + first)).get("endDate").getAsLong());
        http.expect(200, "DELETE", "/absences/" + first, null);
        assertEquals(asList(second), http.ids("/persons/" + person + "/absences"));
    }

    @Test
    public void resourceAndItsAvailabilitiesAreMaintained() throws Exception {
        String plan = plan();
        String person = post("/plans/" + plan + "/persons", "{'title':'Ann'}");
        // A resource is created inside a new team and points at a plan person through personId.
        String resource = post("/teams/" + post("/plans/" + plan + "/teams", "{'title':'Team'}") + "/resources", "{'personId':'" + person + "'}");
        http.expect(200, "POST", "/resources/" + resource + "/patch", j("{'availability':30}"));
        assertEquals(30, data(get("/resources/" + resource)).get("availability").getAsInt());
        String first = post("/resources/" + resource + "/availabilities", "{'startDate':1000,'endDate':2000,'availability':10}");
        String second = post("/resources/" + resource + "/availabilities", "{'startDate':3000,'endDate':4000,'availability':10}");
        rank("/resources/" + resource + "/availabilities", first);
        assertEquals(asList(first, second), http.ids("/resources/" + resource + "/availabilities"));
        http.expect(200, "PUT", "/availabilities/" + first, j("{'startDate':1000,'endDate':2000,'availability':5,'version':0}"));
        assertEquals(5, data(get("/availabilities/" + first)).get("availability").getAsInt());
        http.expect(200, "DELETE", "/availabilities/" + second, null);
        assertEquals(asList(first), http.ids("/resources/" + resource + "/availabilities"));
        // Deleting the resource also removes its remaining availability, so reading that one
        // afterwards answers 400 like any other deleted entity in these tests.
        http.expect(200, "DELETE", "/resources/" + resource, null);
        http.expect(400, "GET", "/availabilities/" + first, null);
    }

    @Test
    public void stagesAndTheirSkillsShareTheirPercentages() throws Exception {
        String plan = plan();
        String build = post("/plans/" + plan + "/stages", "{'title':'Build'}");
        String test = post("/plans/" + plan + "/stages", "{'title':'Test'}");
        // With two stages the shares add up to one: setting Build to 0.25 after Test was set to
        // 0.5 leaves Test with 1 - 0.25 = 0.75.
        http.expect(200, "PUT", "/stages/" + test + "/percentage", j("{'value':0.5}"));
        http.expect(200, "PUT", "/stages/" + build + "/percentage", j("{'value':0.25}"));
        assertEquals(0.75, data(get("/stages/" + test)).get("percentage").getAsDouble(), 1e-9);
        String java = post("/stages/" + build + "/skills", "{'title':'Java'}");
        String sql = post("/stages/" + build + "/skills", "{'title':'SQL'}");
        rank("/stages/" + build + "/skills", java);
        assertEquals(asList(java, sql), http.ids("/stages/" + build + "/skills"));
        // The same holds for Build's two skills: setting SQL to 0.4 after Java was set to 0.5
        // leaves Java with 1 - 0.4 = 0.6.
        http.expect(200, "PUT", "/skills/" + java + "/percentage", j("{'value':0.5}"));
        http.expect(200, "PUT", "/skills/" + sql + "/percentage", j("{'value':0.4}"));
        assertEquals(0.6, data(get("/skills/" + java)).get("percentage").getAsDouble(), 1e-9);
        // The version is read back from the server instead of sent as 0, as the percentage updates
        // before this edit may have changed it.
        http.expect(200, "PUT", "/stages/" + build, j("{'title':'Develop','version':" + data(get("/stages/" + build)).get("version") + "}"));
        http.expect(200, "DELETE", "/skills/" + sql, null);
        // Afterwards Build is the plan's only stage and Java the only skill of Build.
        http.expect(200, "DELETE", "/stages/" + test, null);
        assertEquals(asList(build), http.ids("/plans/" + plan + "/stages"));
        assertEquals(asList(java), http.ids("/stages/" + build + "/skills"));
    }

    @Test
    public void themesAreAddedRankedSharedAndEdited() throws Exception {
        String plan = plan();
        String growth = post("/plans/" + plan + "/themes", "{'title':'Growth'}");
        String upkeep = post("/plans/" + plan + "/themes", "{'title':'Upkeep'}");
        rank("/plans/" + plan + "/themes", growth);
        assertEquals(asList(growth, upkeep), http.ids("/plans/" + plan + "/themes"));
        // Two themes share their percentages too: setting Growth to 0.4 after Upkeep was set to
        // 0.3 leaves Upkeep with 0.6.
        http.expect(200, "PUT", "/themes/" + upkeep + "/percentage", j("{'value':0.3}"));
        http.expect(200, "PUT", "/themes/" + growth + "/percentage", j("{'value':0.4}"));
        assertEquals(0.6, data(get("/themes/" + upkeep)).get("percentage").getAsDouble(), 1e-9);
        http.expect(200, "POST", "/themes/" + growth + "/patch", j("{'color':'#00ff00'}"));
        assertEquals("#00ff00", data(get("/themes/" + growth)).get("color").getAsString());
        http.expect(200, "DELETE", "/themes/" + upkeep, null);
        assertEquals(asList(growth), http.ids("/plans/" + plan + "/themes"));
    }

    @Test
    public void streamsAndTheirReleasesAreMaintained() throws Exception {
        String plan = plan();
        String main = id(http.expect(200, "POST", "/plans/" + plan + "/streams/create?mode=move", j("{'title':'Main'}")));
        String side = post("/plans/" + plan + "/streams", "{'title':'Side'}");
        rank("/plans/" + plan + "/streams", main);
        assertEquals(asList(main, side), http.ids("/plans/" + plan + "/streams"));
        // The stream has a later release from the start. It is not in the releases list, which
        // holds only R1 and R2 further down. The final check shows it keeps its id through the
        // patch.
        String later = data(get("/streams/" + main + "/releases/later")).get("id").getAsString();
        String r1 = post("/streams/" + main + "/releases", "{'title':'R1'}");
        String r2 = post("/streams/" + main + "/releases", "{'title':'R2'}");
        rank("/streams/" + main + "/releases", r1);
        assertEquals(asList(r1, r2), http.ids("/streams/" + main + "/releases"));
        // A release edit can fix the end date, read back as 5000.
        http.expect(200, "PUT", "/releases/" + r1, j("{'title':'First','fixedEndDate':5000,'version':0}"));
        assertEquals(5000, data(get("/releases/" + r1)).get("fixedEndDate").getAsLong());
        http.expect(200, "DELETE", "/releases/" + r2, null);
        assertEquals(asList(r1), http.ids("/streams/" + main + "/releases"));
        // The patch changes only the short name; the later release stays attached to the stream.
        http.expect(200, "POST", "/streams/" + main + "/patch", j("{'shortName':'M'}"));
        JsonObject stream = data(get("/streams/" + main));
        assertEquals("M", stream.get("shortName").getAsString());
        assertEquals(later, stream.getAsJsonObject("laterRelease").get("id").getAsString());
    }

    @Test
    public void aStreamListsOnlyItsOwnReleases() throws Exception {
        String plan = plan();
        String main = post("/plans/" + plan + "/streams", "{'title':'Main'}");
        String side = post("/plans/" + plan + "/streams", "{'title':'Side'}");
        String own = post("/streams/" + main + "/releases", "{'title':'R1'}");
        // The side stream's release is an ordinary one, not a later release, yet the main stream's
        // list must still not include it.
        post("/streams/" + side + "/releases", "{'title':'R2','isLater':false}");
        assertEquals(asList(own), http.ids("/streams/" + main + "/releases"));
    }

    @Test
    public void streamTeamsAreAssigned() throws Exception {
        String plan = plan();
        String team = post("/plans/" + plan + "/teams", "{'title':'Team'}");
        String stream = post("/plans/" + plan + "/streams", "{'title':'Main'}");
        // The assignment takes a list of team ids, and the stream reads them back as a JSON array
        // of id strings.
        http.expect(200, "PUT", "/streams/" + stream + "/assignment", j("{'teamIds':['" + team + "']}"));
        assertEquals("[\"" + team + "\"]", data(get("/streams/" + stream)).get("teams").toString());
    }

    @Test
    public void errorReportGoesToTheCommunicationExtension() throws Exception {
        // the test server's communication extension has no mail server and says so
        TestServerHttp.Reply reply = http.call("POST", "/errorreporting", j("{'report':'It broke','fromName':'Ann','to':'support@example.com'}"));
        // Without a mail server the report ends in 500 with that message in the body; with
        // includePlan=true and a plan id the answer names the same missing mail server.
        assertEquals(500, reply.status);
        assertTrue(reply.body, reply.body.contains("no-mail-server-defined"));
        reply = http.call("POST", "/errorreporting?includePlan=true", j("{'report':'It broke','planId':'" + plan() + "','fromName':'Ann','to':'support@example.com'}"));
        assertTrue(reply.body, reply.body.contains("no-mail-server-defined"));
    }

    @Test
    public void anErrorReportWithThePlanExportGoesToTheSupportAddressOnly() throws Exception {
        CommunicationExtension mail = mock(CommunicationExtension.class);
        RestErrorReport report = new Gson().fromJson(j("{'report':'It broke','fromName':'Ann','to':'someone@elsewhere.example'}"), RestErrorReport.class);
        // The handler is built directly from server beans with a mocked communication extension,
        // so the mail it would send can be checked without any mail server.
        new ErrorReportingServiceHandler.Impl(http.server.getBean(XmlExportablePersistenceIndex.class), http.server.getBean(ActiveObjectsUtilities.class),
                mail, http.server.getBean(MetaDataUtils.class)).reportErrorForPlan(EntityContext.from(plan()), true, report);
        // The recipient is the support address, not the to address given in the report, and the
        // fifth argument is the report text; the other arguments are not checked.
        verify(mail).sendMail(anyString(), anyString(), eq("bug-reports@reports.example"), anyString(), eq("It broke"), any(List.class));
    }

    @Test
    public void knockAnswersInDevMode() throws Exception {
        // The knock answers 204 with no body.
        http.expect(204, "GET", "/knock", null);
    }

    @Test
    public void databaseResetEmptiesThePlansAndSetsTheDefaultPermissions() throws Exception {
        // A plan is created first so the reset has something to empty.
        plan();
        http.expect(204, "DELETE", "/db", null);
        assertEquals(0, http.ids("/plans").size());
        // Among the default system permissions the user target gets a grant with permission 100.
        assertTrue(get("/systempermissions/user").toString().contains("\"permission\":100"));
        // the other tests' user keeps its grant
        http.expect(200, "POST", "/systempermissions", j("{'targetId':'user','holderType':'group','holderId':'user','permission':2}"));
    }

    // ---- rules

    @Test
    public void staleEntityVersionAnswers409AndAStalePlanVersionIsFlagged() throws Exception {
        String plan = plan();
        String theme = post("/plans/" + plan + "/themes", "{'title':'Growth'}");
        http.expect(200, "PUT", "/themes/" + theme, j("{'title':'Grow','version':0}"));
        // The first PUT with version 0 succeeded, so a second one still sending 0 is refused with
        // 409 and the message version-conflict, and the title stays Grow.
        JsonObject conflict = http.expect(409, "PUT", "/themes/" + theme, j("{'title':'Stale','version':0}")).getAsJsonObject();
        assertEquals("version-conflict", conflict.get("message").getAsString());
        assertEquals("Grow", data(get("/themes/" + theme)).get("title").getAsString());
        // a stale plan version is answered, with the conflict flagged for the client to reload
        JsonObject stale = http.expect(200, "GET", "/themes/" + theme + "?planVersion=0", null).getAsJsonObject();
        assertTrue(stale.get("planVersionConflict").getAsBoolean());
    }

    @Test
    public void deletingAPlanTakesItsChildren() throws Exception {
        String plan = plan();
        String person = post("/plans/" + plan + "/persons", "{'title':'Ann'}");
        String stage = post("/plans/" + plan + "/stages", "{'title':'Build'}");
        String theme = post("/plans/" + plan + "/themes", "{'title':'Growth'}");
        String stream = post("/plans/" + plan + "/streams", "{'title':'Main'}");
        http.expect(200, "DELETE", "/plans/" + plan, null);
        // The plan and each of its children answer 400 once the plan is deleted.
        for (String child : asList("/plans/" + plan, "/persons/" + person, "/stages/" + stage, "/themes/" + theme, "/streams/" + stream)) {
            http.expect(400, "GET", child, null);
        }
    }

    @Test
    public void deletingAStreamTakesItsReleasesAndMovesItsItems() throws Exception {
        String plan = plan();
        String main = post("/plans/" + plan + "/streams", "{'title':'Main'}");
        String side = post("/plans/" + plan + "/streams", "{'title':'Side'}");
        String release = post("/streams/" + side + "/releases", "{'title':'R1'}");
        // The work item starts in the side stream; deleting that stream with moveTo hands the item
        // to main, while the side stream's release is deleted rather than moved.
        String item = post("/plans/" + plan + "/workitems", "{'title':'Story','workItemType':0,'streamId':'" + side + "'}");
        http.expect(200, "DELETE", "/streams/" + side + "?moveTo=" + main, null);
        http.expect(400, "GET", "/releases/" + release, null);
        assertEquals(main, data(get("/workitems/" + item)).get("streamId").getAsString());
        assertFalse(http.ids("/plans/" + plan + "/streams").contains(side));
    }

    @Test
    public void aStreamIsNotDeletedIntoItself() throws Exception {
        String plan = plan();
        String side = post("/plans/" + plan + "/streams", "{'title':'Side'}");
        // Naming the deleted stream itself as the target is refused with 400, and the stream is
        // still listed.
        http.expect(400, "DELETE", "/streams/" + side + "?moveTo=" + side, null);
        assertTrue(http.ids("/plans/" + plan + "/streams").contains(side));
    }

    @Test
    public void aFirstReleaseStreamWithAnUnknownTeamLeavesThePlanOutOfStreamMode() throws Exception {
        String plan = plan();
        // An unknown team id fails the first stream creation with 400, and the plan's inStreamMode
        // flag stays false.
        http.expect(400, "POST", "/plans/" + plan + "/streams/create?mode=keep", j("{'title':'Main','teams':['999999']}"));
        assertFalse(data(get("/plans/" + plan)).get("inStreamMode").getAsBoolean());
    }

    @Test
    public void aRankMovesAnItem() throws Exception {
        String plan = plan();
        String build = post("/plans/" + plan + "/stages", "{'title':'Build'}");
        String test = post("/plans/" + plan + "/stages", "{'title':'Test'}");
        String ship = post("/plans/" + plan + "/stages", "{'title':'Ship'}");
        // New stages are listed first, so posting Build, Test and Ship gives Ship, Test, Build.
        assertEquals(asList(ship, test, build), http.ids("/plans/" + plan + "/stages"));
        // Moving Ship AFTER the anchor Build turns Ship, Test, Build into Test, Build, Ship.
        http.expect(200, "PUT", "/plans/" + plan + "/stages/rank", j("{'elementIds':[{'id':'" + ship + "'}],'moveMode':'AFTER','anchor':'" + build + "'}"));
        assertEquals(asList(test, build, ship), http.ids("/plans/" + plan + "/stages"));
    }

    // ---- helpers

    private static String j(String json) {
        // Every single quote becomes a double quote, so test JSON needs no escapes in Java
        // strings; an apostrophe inside a value would be turned into a double quote as well.
        return json.replace('\'', '"');
    }

    private static String plan() throws Exception {
        // Scheduling is switched off on creation; the id comes from the reply to the POST.
        return id(http.expect(200, "POST", "/plans?triggerScheduling=false", j("{'title':'Plan'}")));
    }

    private static String post(String path, String json) throws Exception {
        return id(http.expect(200, "POST", path, j(json)));
    }

    private static JsonElement get(String path) throws Exception {
        return http.expect(200, "GET", path, null);
    }

    private static void rank(String collection, String top) throws Exception {
        // Moves the one element top to the first place of the collection; the TOP mode needs no
        // anchor.
        http.expect(200, "PUT", collection + "/rank", j("{'elementIds':[{'id':'" + top + "'}],'moveMode':'TOP'}"));
    }

    private static JsonObject data(JsonElement reply) {
        // Entity fields sit in the reply's data object; a reply without one gives null here.
        return reply.getAsJsonObject().getAsJsonObject("data");
    }
}
