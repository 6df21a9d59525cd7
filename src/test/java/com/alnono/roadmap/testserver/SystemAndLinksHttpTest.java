/*
 * Exercises the host lookups under /system, work item links, teams, the random plan and the
 * integrity check on one shared test server and plan. Most checks go over HTTP. Where no route
 * gives a test what it needs, it uses the server's beans directly. It reads link ids from the
 * persistence and pulls the search service out of the work item extension by reflection. It also
 * builds an issue link request in code and calls the maintenance handler through the secured proxy
 * factory. newItem puts every item in the plan under the stream id "1".
 */
package com.alnono.roadmap.testserver;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityUtil;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.services.maintenance.MaintenanceServiceHandler;
import com.alnono.roadmap.common.rest.services.system.issuelinks.DefaultCreateIssueLinksForDependenciesRequest;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host lookups under /system, links of work items to host issues and the random plan, over HTTP on the
 * test server (its host is the TestServer*Extension classes and the mocks behind them).
 */
public class SystemAndLinksHttpTest {

    private static TestServerHttp http;
    private static String planId;

    @BeforeClass
    public static void start() throws Exception {
        http = new TestServerHttp();
        planId = id(http.expect(200, "POST", "/plans?triggerScheduling=false", "{\"title\":\"P\"}"));
        http.expect(200, "POST", "/plans/" + planId + "/streams", "{\"title\":\"S\"}");
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
    }

    private static String newItem(String title) throws Exception {
        // Items are workItemType 1 and use the stream id "1" as given.
        return id(http.expect(200, "POST", "/plans/" + planId + "/workitems",
                "{\"title\":\"" + title + "\",\"workItemType\":1,\"streamId\":\"1\"}"));
    }

    /**
     * Only fields declared by the object's own runtime class are found, not inherited ones;
     * otherwise getDeclaredField throws NoSuchFieldException. setAccessible opens private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Issue issue(String key) {
        // Deep stubs let getIssueTypeObject() return a mock whose id can be stubbed; every issue
        // gets type id "1".
        Issue issue = mock(Issue.class, RETURNS_DEEP_STUBS);
        when(issue.getKey()).thenReturn(key);
        when(issue.getIssueTypeObject().getId()).thenReturn("1");
        return issue;
    }

    @Test
    public void projectsAreListedWithoutTheRequiredFieldsFlag() throws Exception {
        JsonObject result = http.expect(200, "POST", "/system/projects", "{\"accessType\":\"browse\",\"maxResults\":10}").getAsJsonObject();
        // The answer has no projects key at its top level.
        assertFalse(result.has("projects"));
    }

    @Test
    public void usersAndGroupsAreSearched() throws Exception {
        JsonObject data = http.expect(200, "POST", "/system/groupsandusers", "{\"query\":\"mock\",\"includeUsers\":true}")
                .getAsJsonObject().getAsJsonObject("data");
        // The query "mock" finds mock-user first, and the result is not cut.
        assertEquals("mock-user", data.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        assertFalse(data.get("resultCut").getAsBoolean());
    }

    @Test
    public void versionsAnswerInTheNaturalJsonStyle() throws Exception {
        JsonObject result = http.expect(200, "POST", "/system/versions", "{\"projectId\":1}").getAsJsonObject();
        // moreAvailable must be a JSON boolean primitive.
        assertTrue(result.getAsJsonPrimitive("moreAvailable").isBoolean());
    }

    @Test
    public void importSearchAnswersTheHostsIssuesButThoseLinkedInThePlan() throws Exception {
        // ABC-11 is linked to an item of the plan first, so excludeLinked drops it below.
        http.expect(200, "POST", "/workitems/" + newItem("E") + "/links", "{\"key\":\"jira-issue\",\"link\":\"ABC-11\"}");
        // The host's search service is a bare mock that no bean hands out: it is taken from the work item extension.
        SearchService search = (SearchService) field(field(http.server.getBean(WorkItemExtension.class), "issueRequestHandler"), "searchService");
        // Only the text "project = ABC" parses to the query, and the search with that query
        // answers ABC-10 and ABC-11.
        Query query = mock(Query.class);
        when(search.parseQuery(any(User.class), eq("project = ABC"))).thenReturn(new SearchService.ParseResult(query, null));
        SearchResults results = mock(SearchResults.class);
        List<Issue> issues = Arrays.asList(issue("ABC-10"), issue("ABC-11"));
        when(results.getIssues()).thenReturn(issues);
        when(search.search(any(User.class), eq(query), any(PagerFilter.class))).thenReturn(results);

        JsonArray items = http.expect(200, "POST", "/system/import", "{\"query\":\"project = ABC\",\"planId\":\"" + planId
                + "\",\"excludeLinked\":true}").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("items");
        // Of the two found issues, only the unlinked ABC-10 is left.
        assertEquals(1, items.size());
        assertEquals("ABC-10", items.get(0).getAsJsonObject().get("key").getAsString());
    }

    @Test
    public void filterSearchWithoutAHostResultAnswersNoContent() throws Exception {
        // The filter search answers 204 when the host gives no result.
        http.expect(204, "GET", "/system/filters?queryString=x", null);
    }

    @Test
    public void anUnknownRouteAnswersNotFound() throws Exception {
        // call is used instead of expect so the status can be read directly.
        assertEquals(404, http.call("GET", "/system/no-such-route", null).status);
    }

    @Test
    public void createIssueInAProjectTheUserMayNotCreateInIsRefused() throws Exception {
        JsonObject reply = http.expect(400, "POST", "/system/issue", "{\"projectId\":1,\"issueTypeId\":\"1\",\"title\":\"I\"}").getAsJsonObject();
        assertEquals("jira-permission-violation", reply.get("message").getAsString());
    }

    @Test
    public void createVersionReachesTheTestServersVersionExtension() throws Exception {
        // Version creation reaches the test server's version extension, which fails with 500 and
        // this message in the body.
        TestServerHttp.Reply reply = http.call("POST", "/system/version", "{\"projectId\":1,\"name\":\"V\"}");
        assertEquals(500, reply.status);
        assertTrue(reply.body, reply.body.contains("Unable to create version without JIRA"));
    }

    @Test
    public void linkIsAddedReadAndRemovedOnTheItemButNotDeletedById() throws Exception {
        String item = newItem("L");
        http.expect(200, "POST", "/workitems/" + item + "/links", "{\"key\":\"jira-issue\",\"link\":\"ABC-1\"}");
        // no route tells a link's id: it is read from the persistence
        String link = Iterables.find(http.server.getBean(PortfolioExtensionLinkPersistence.class).list(),
                l -> "ABC-1".equals(l.getExtensionLink())).getId();
        // Deleting a link by its id is refused with 400, and the link stays readable below.
        assertEquals(400, http.call("DELETE", "/links/" + link, null).status);
        JsonObject linked = http.expect(200, "GET", "/workitems/" + item, null).getAsJsonObject().getAsJsonObject("data");
        assertEquals("ABC-1", linked.getAsJsonArray("links").get(0).getAsJsonObject().get("link").getAsString());
        JsonObject byId = http.expect(200, "GET", "/links/" + link, null).getAsJsonObject().getAsJsonObject("data");
        assertEquals("ABC-1", byId.get("link").getAsString());

        // The link is removed by key and value on its item. Afterwards, the item's reply has no
        // links key at all.
        http.expect(200, "DELETE", "/workitems/" + item + "/links?key=jira-issue&value=ABC-1", null);
        JsonObject unlinked = http.expect(200, "GET", "/workitems/" + item, null).getAsJsonObject().getAsJsonObject("data");
        assertFalse(unlinked.has("links"));
    }

    @Test
    public void settingLinksWithAMalformedLaterLinkKeepsTheOldLinks() throws Exception {
        String item = newItem("K");
        http.expect(200, "POST", "/workitems/" + item + "/links", "{\"key\":\"jira-issue\",\"link\":\"ABC-7\"}");
        // The whole set is refused because of the malformed "bad" link, so the valid DEF-8 is not
        // stored either.
        http.expect(400, "PUT", "/workitems/" + item + "/links",
                "{\"links\":[{\"key\":\"jira-issue\",\"link\":\"DEF-8\"},{\"key\":\"jira-issue\",\"link\":\"bad\"}]}");
        JsonArray links = http.expect(200, "GET", "/workitems/" + item, null).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("links");
        assertEquals(1, links.size());
        assertEquals("ABC-7", links.get(0).getAsJsonObject().get("link").getAsString());
    }

    @Test
    public void issueLinksForAnUnlinkedItemAnswerWithoutViolations() throws Exception {
        String item = newItem("U");
        JsonObject data = http.expect(200, "POST", "/system/issuelinks", "{\"workItemId\":\"" + item + "\",\"issueLinkTypeId\":\"1\"}")
                .getAsJsonObject().getAsJsonObject("data");
        // An item without links answers with no violations key.
        assertFalse(data.has("violations"));
    }

    @Test
    public void issueLinkRequestTakesTheKeysOfRequiredItemsInwardAndOfRequiringItemsOutward() throws Exception {
        String before = newItem("B"), item = newItem("I"), after = newItem("A"), ignored = newItem("X");
        String[][] links = { { before, "ABC-2" }, { item, "ABC-3" }, { after, "ABC-4" }, { ignored, "ABC-5" } };
        for (String[] link : links) {
            http.expect(200, "POST", "/workitems/" + link[0] + "/links", "{\"key\":\"jira-issue\",\"link\":\"" + link[1] + "\"}");
        }
        // item requires before and ignored, and after requires item.
        http.expect(200, "POST", "/workitems/dependencies", "{\"dependencies\":[{\"id\":\"" + item + "\",\"prerequisites\":[\"" + before
                + "\",\"" + ignored + "\"]},{\"id\":\"" + after + "\",\"prerequisites\":[\"" + item + "\"]}]}");

        // For item with link type "7", excluding ignored: its own key is ABC-3, its prerequisites
        // give ABC-2 inward, and the item depending on it gives ABC-4 outward. ABC-5 of ignored
        // appears nowhere.
        IssueLinkRequest request = DefaultCreateIssueLinksForDependenciesRequest.create(item, "7", Collections.singletonList(ignored),
                http.server.getBean(PortfolioExtensionLinkPersistence.class), http.server.getBean(PortfolioWorkItemPersistence.class));
        assertEquals(Sets.newHashSet("ABC-3"), request.getIssueKeys());
        assertEquals(Sets.newHashSet("ABC-2"), request.getInwardIds());
        assertEquals(Sets.newHashSet("ABC-4"), request.getOutwardIds());
    }

    @Test
    public void teamKeepsTheSprintLengthAndIterationStartItIsCreatedWith() throws Exception {
        // The team is created with a three-week sprint and a Tuesday start, and both come back
        // unchanged.
        String team = id(http.expect(200, "POST", "/plans/" + planId + "/teams",
                "{\"title\":\"T\",\"weeksPerSprint\":3,\"iterationStartType\":\"OnTuesdays\"}"));
        JsonObject data = http.expect(200, "GET", "/teams/" + team, null).getAsJsonObject().getAsJsonObject("data");
        assertEquals(3, data.get("weeksPerSprint").getAsInt());
        assertEquals("OnTuesdays", data.get("iterationStartType").getAsString());
    }

    @Test
    public void randomPlanIsCreated() throws Exception {
        // The whole reply body is the new plan's id, read with getAsString.
        String plan = http.expect(200, "POST", "/mock/generate", "{"
                + "\"backlog\":{\"epics\":2,\"structuredPercentage\":50,\"minStories\":1,\"maxStories\":2,\"minOverallEstimation\":1,\"maxOverallEstimation\":3},"
                + "\"teams\":{\"teams\":2,\"minResources\":1,\"maxResources\":2,\"minSkills\":1,\"maxSkills\":1},"
                + "\"timePlan\":{\"releases\":1,\"minDuration\":10,\"maxDuration\":20},"
                + "\"settings\":{\"stages\":1,\"minSkills\":1,\"maxSkills\":1}}").getAsString();
        // The generated plan has the two requested teams. The first top-level work item has two
        // children.
        assertEquals(2, http.expect(200, "GET", "/plans/" + plan + "/teams", null).getAsJsonObject().getAsJsonArray("collection").size());
        JsonObject root = http.expect(200, "GET", "/plans/" + plan + "/workitems", null).getAsJsonObject()
                .getAsJsonArray("collection").get(0).getAsJsonObject();
        assertEquals(2, root.getAsJsonArray("children").size());
    }

    @Test
    public void databaseIntegrityIsCheckedForAPlan() throws Exception {
        // No resource serves the maintenance handler: it is called as a resource would call it.
        MaintenanceServiceHandler handler = http.server.getBean(SecuredInvocationHandlerFactory.class).createProxy(
                MaintenanceServiceHandler.class, new MaintenanceServiceHandler.Impl(http.server.getBean(DatabaseIntegrityUtil.class)),
                http.server.getBean(PortfolioPlanPersistence.class));
        // The check runs for the shared plan through an EntityContext and answers 200.
        assertEquals(200, handler.fixDatabaseIntegrity(EntityContext.<IPlan>from(planId)).getStatus());
    }
}
