/*
 * Drives the backlog and work-item routes of a test server against one plan that the class setup
 * builds once, with a stream, stage, skill, team, theme and release, and that every test then
 * shares. Each test adds its own items through add, with titles of its own, so lookups by id or
 * title in the growing backlog still hit one item whatever order JUnit picks. Requests go through
 * http.expect with the expected status, method, path and JSON body, and the replies are read with
 * Gson. The helpers item, backlog, field and find pull single items and members out of those
 * replies, searching nested children as well. Work the server does in the background, such as bulk
 * adds and scheduling, is awaited by polling with short sleeps.
 */
package com.alnono.roadmap.testserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A plan's backlog and its work items driven over HTTP on the started test server: the backlog (list, get, filter,
 * add, rank, bulk add, epic and initiative stubs), one item (get, update, patch, delete), estimates, assignments, status, move, dependencies
 * and links to host issues.
 */
public class BacklogHttpTest {

    /**
     * Type codes sent as workItemType: 0 is a story and 1 an epic, while INITIATIVE below carries
     * 2.
     */
    private static final int STORY = 0;
    private static final int EPIC = 1;
    /**
     * Whole request body for an initiative. Unlike add it sends no streamId, and it is posted both
     * to this plan and to other plans.
     */
    private static final String INITIATIVE = "{\"title\":\"Initiative\",\"workItemType\":2}";
    /**
     * Kept as text because it is spliced into JSON bodies and also compared with the status
     * member, which field reads back as a string.
     */
    private static final String COMPLETED = "1";

    /**
     * Set once in startWithAPlan and stopped in stop, so every test talks to the same server.
     */
    private static TestServerHttp http;
    /**
     * Ids of the fixtures made before any test runs; the tests only read them.
     */
    private static String plan;
    private static String stream;
    private static String stage;
    private static String skill;
    private static String team;
    private static String theme;
    private static String release;

    @BeforeClass
    public static void startWithAPlan() throws Exception {
        http = new TestServerHttp();
        plan = id(http.expect(200, "POST", "/plans", "{\"title\":\"Backlog\"}"));
        stream = id(http.expect(200, "POST", "/plans/" + plan + "/streams/create?mode=keep", "{\"title\":\"Stream\"}"));
        stage = id(http.expect(200, "POST", "/plans/" + plan + "/stages", "{\"title\":\"Dev\"}"));
        skill = id(http.expect(200, "POST", "/stages/" + stage + "/skills", "{\"title\":\"Java\"}"));
        team = id(http.expect(200, "POST", "/plans/" + plan + "/teams", "{\"title\":\"Team\"}"));
        theme = id(http.expect(200, "POST", "/plans/" + plan + "/themes", "{\"title\":\"Theme\"}"));
        release = id(http.expect(200, "POST", "/streams/" + stream + "/releases", "{\"title\":\"Release\"}"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Runs once, after every test of the class has finished.
        http.stop();
    }

    /**
     * Builds the body by string concatenation, so a title must hold no quote or backslash. A null
     * parent leaves parentId out. Example: add("A", STORY, "p") posts
     * {"title":"A","workItemType":0,"streamId":"<stream>","parentId":"p"} to the plan's workitems
     * route, and the new id is taken from the answer.
     */
    private static String add(String title, int type, String parent) throws Exception {
        String json = "{\"title\":\"" + title + "\",\"workItemType\":" + type + ",\"streamId\":\"" + stream + "\""
                + (parent != null ? ",\"parentId\":\"" + parent + "\"" : "") + "}";
        return id(http.expect(200, "POST", "/plans/" + plan + "/workitems", json));
    }

    private static JsonObject item(String id) throws Exception {
        // Unwraps the data member of the reply. It expects 200, so it is only for items that must
        // exist; deleted items are checked by asking for 400 directly.
        return http.expect(200, "GET", "/workitems/" + id, null).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Answers null for an absent member, which lets find call value.equals without a null check.
     * getAsString turns numbers and booleans into text, so a status of 1 reads as "1" and a false
     * flag as "false".
     */
    private static String field(JsonObject item, String name) {
        return item.has(name) ? item.get(name).getAsString() : null;
    }

    /**
     * Looks an item up by its id anywhere in the tree.
     */
    private static JsonObject find(JsonArray items, String id) {
        return find(items, "id", id);
    }

    /**
     * Depth-first search. An item that matches is answered before its children are searched, and a
     * match among the children ends the loop at once. Null means no item in the tree has that
     * member equal to value, and value itself must not be null.
     */
    private static JsonObject find(JsonArray items, String name, String value) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject found = value.equals(field(item, name)) ? item : item.has("children") ? find(item.getAsJsonArray("children"), name, value) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Uses the collection member of the reply. Stories can sit nested under their epic's children,
     * which is why find recurses.
     */
    private static JsonArray backlog() throws Exception {
        return http.expect(200, "GET", "/plans/" + plan + "/workitems", null).getAsJsonObject().getAsJsonArray("collection");
    }

    @Test
    public void anAddedStoryIsListedInTheBacklogUnderItsEpic() throws Exception {
        // The story may sit inside the epic's children, and find still reaches it there before its
        // parentId is compared.
        String epic = add("Listed epic", EPIC, null);
        String story = add("Listed story", STORY, epic);
        assertEquals(epic, field(find(backlog(), story), "parentId"));
    }

    @Test
    public void anItemWithoutATypeIsRefused() throws Exception {
        // Written out by hand because add always sends a type.
        http.expect(400, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Untyped\",\"streamId\":\"" + stream + "\"}");
    }

    @Test
    public void getAnswersTheAskedItemsWithTheirParents() throws Exception {
        String epic = add("Fetched epic", EPIC, null);
        String story = add("Fetched story", STORY, epic);
        String other = add("Not fetched", EPIC, null);
        // Only the story is asked for. Its epic must come back as well, as its parent, while the
        // unrelated epic must not.
        JsonArray items = http.expect(200, "POST", "/plans/" + plan + "/workitems/get", "{\"ids\":[\"" + story + "\"]}")
                .getAsJsonObject().getAsJsonArray("collection");
        assertNotNull(find(items, epic));
        assertNotNull(find(items, story));
        assertNull(find(items, other));
    }

    @Test
    public void filterKeepsTheItemsWhoseTitleMatches() throws Exception {
        // The filter text is lower case and the title starts with a capital, so finding the match
        // shows the filter ignores case.
        String match = add("Zebra crossing", STORY, null);
        String other = add("Plain story", STORY, null);
        // This reply nests the items under data.workItems, not under collection.
        JsonArray items = http.expect(200, "POST", "/plans/" + plan + "/workitems/filter", "{\"text\":\"zebra\"}")
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("workItems");
        assertNotNull(find(items, match));
        assertNull(find(items, other));
    }

    @Test
    public void rankMovesAnItemBeforeTheAnchor() throws Exception {
        String moved = add("Ranked epic", EPIC, null);
        String epic = add("Ranking epic", EPIC, null);
        // a new item goes to the top, and a first child takes its epic's place
        String anchor = add("Ranking story", STORY, epic);
        // A lower sortOrder means higher in the backlog. Before ranking, anchor is above moved:
        // moved was added first and pushed down by the later epic, whose place the new story then
        // took.
        assertTrue(item(anchor).get("sortOrder").getAsLong() < item(moved).get("sortOrder").getAsLong());
        // elementIds holds objects with an id member, not bare ids.
        http.expect(200, "PUT", "/plans/" + plan + "/workitems/rank", "{\"elementIds\":[{\"id\":\"" + moved + "\"}],\"moveMode\":\"BEFORE\",\"anchor\":\"" + anchor + "\"}");
        assertTrue(item(moved).get("sortOrder").getAsLong() < item(anchor).get("sortOrder").getAsLong());
    }

    @Test
    public void rankMovesSeveralItemsBeforeTheAnchorInTheirOrder() throws Exception {
        // Added in the order anchor, first, second, so second starts highest and anchor lowest.
        // The rank must put both ahead of anchor, keeping the order they have in elementIds.
        String anchor = add("Rank anchor", STORY, null);
        String first = add("Rank first", STORY, null);
        String second = add("Rank second", STORY, null);
        http.expect(200, "PUT", "/plans/" + plan + "/workitems/rank", "{\"elementIds\":[{\"id\":\"" + first + "\"},{\"id\":\"" + second
                + "\"}],\"moveMode\":\"BEFORE\",\"anchor\":\"" + anchor + "\"}");
        long before = item(first).get("sortOrder").getAsLong(), after = item(second).get("sortOrder").getAsLong();
        assertTrue(before < after && after < item(anchor).get("sortOrder").getAsLong());
    }

    @Test
    public void rankingAnEpicBeforeAnItemKeepsTheOrderOfItsStories() throws Exception {
        String epic = add("Kept epic", EPIC, null);
        String first = add("Kept first", STORY, epic);
        String second = add("Kept second", STORY, epic);
        String anchor = add("Kept anchor", STORY, null);
        // Records the stories' order before ranking rather than assuming one, because the test
        // checks only that the move keeps it.
        boolean firstAhead = item(first).get("sortOrder").getAsLong() < item(second).get("sortOrder").getAsLong();
        http.expect(200, "PUT", "/plans/" + plan + "/workitems/rank", "{\"elementIds\":[{\"id\":\"" + epic + "\"}],\"moveMode\":\"BEFORE\",\"anchor\":\"" + anchor + "\"}");
        assertEquals(firstAhead, item(first).get("sortOrder").getAsLong() < item(second).get("sortOrder").getAsLong());
        // Both stories, not only the epic, must end ahead of the anchor, so the epic's children
        // move with it.
        assertTrue(Math.max(item(first).get("sortOrder").getAsLong(), item(second).get("sortOrder").getAsLong()) < item(anchor).get("sortOrder").getAsLong());
    }

    @Test
    public void bulkAddAppendsATreeOfItemsInItsOrder() throws Exception {
        String before = add("Before bulk", STORY, null);
        // This route puts the plan id after bulk, unlike the other plan routes. The body nests
        // Bulk story under Bulk epic and ends with Bulk last.
        http.expect(200, "POST", "/plans/bulk/" + plan + "/workitems", "{\"items\":[{\"title\":\"Bulk epic\",\"workItemType\":1,\"streamId\":\"" + stream
                + "\",\"children\":[{\"title\":\"Bulk story\",\"workItemType\":0,\"streamId\":\"" + stream + "\"}]},"
                + "{\"title\":\"Bulk last\",\"workItemType\":0,\"streamId\":\"" + stream + "\"}]}");
        // the items are added by a task of their own
        for (int i = 0; i < 100 && !backlog().toString().contains("Bulk last"); i++) {
            // Polls at most 100 times at 100 ms, about ten seconds, for the last item of the
            // batch. If it never shows up, the checks below fail.
            Thread.sleep(100);
        }
        JsonArray backlog = backlog();
        String tree = backlog.toString();
        // Bulk story must be the first object inside a children array that comes after Bulk epic.
        // [^}]* keeps the title match inside that first child object.
        assertTrue(tree, tree.matches(".*\"title\":\"Bulk epic\".*\"children\":\\[\\{[^}]*\"title\":\"Bulk story\".*"));
        long story = find(backlog, "title", "Bulk story").get("sortOrder").getAsLong();
        // Unlike single adds, which go to the top, the bulk items land after the earlier item and
        // keep the order of the body: Before bulk, then Bulk story, then Bulk last.
        assertTrue(tree, item(before).get("sortOrder").getAsLong() < story && story < find(backlog, "title", "Bulk last").get("sortOrder").getAsLong());
    }

    @Test
    public void bulkAddCreatesAnItemWhoseIdNamesAnItemOfAnotherPlan() throws Exception {
        String other = id(http.expect(200, "POST", "/plans", "{\"title\":\"Other bulk\"}"));
        String foreign = id(http.expect(200, "POST", "/plans/" + other + "/workitems", INITIATIVE));
        // The first item reuses the id of an initiative from another plan. It must still show up
        // in this plan's backlog under its own title.
        http.expect(200, "POST", "/plans/bulk/" + plan + "/workitems", "{\"items\":[{\"id\":\"" + foreign + "\",\"title\":\"Bulk copy\",\"workItemType\":2,"
                + "\"children\":[{\"title\":\"Bulk copy child\",\"workItemType\":1,\"streamId\":\"" + stream + "\"}]}]}");
        // Waits for the child, the last item in the posted tree.
        for (int i = 0; i < 100 && !backlog().toString().contains("Bulk copy child"); i++) {
            Thread.sleep(100);
        }
        assertNotNull(find(backlog(), "title", "Bulk copy"));
    }

    @Test
    public void anItemOfAnUnknownTypeIsRefused() throws Exception {
        // 9 is none of the type codes used in this class.
        http.expect(400, "POST", "/plans/" + plan + "/workitems", "{\"title\":\"Odd\",\"workItemType\":9,\"streamId\":\"" + stream + "\"}");
    }

    @Test
    public void aWorkItemIsUpdatedPatchedAndDeleted() throws Exception {
        String story = add("Edited", STORY, null);
        // version counts the item's edits: 0 as created and 1 after this update, which is why the
        // patch below sends 1.
        http.expect(200, "PUT", "/workitems/" + story, "{\"title\":\"Renamed\",\"version\":0}");
        http.expect(200, "POST", "/workitems/" + story + "/patch", "{\"details\":\"More\",\"version\":1}");
        JsonObject edited = item(story);
        assertEquals("Renamed", field(edited, "title"));
        assertEquals("More", field(edited, "details"));
        http.expect(200, "DELETE", "/workitems/" + story, null);
        // A deleted item answers 400 here.
        http.expect(400, "GET", "/workitems/" + story, null);
    }

    @Test
    public void deletingAnItemTakesItsChildren() throws Exception {
        String epic = add("Deleted epic", EPIC, null);
        String story = add("Deleted story", STORY, epic);
        http.expect(200, "DELETE", "/workitems/" + epic, null);
        // The story itself is never deleted, so its 400 shows that the epic's delete removed it.
        http.expect(400, "GET", "/workitems/" + story, null);
    }

    @Test
    public void aSkillEstimateReplacesTheTotal() throws Exception {
        String story = add("Estimated", STORY, null);
        // A total of 5 is set and read back exactly, with a delta of 0.
        http.expect(200, "PUT", "/workitems/" + story + "/estimates/total", "{\"value\":5}");
        assertEquals(5.0, item(story).getAsJsonObject("estimates").getAsJsonObject("total").get("value").getAsDouble(), 0);
        // Setting a skill estimate must drop the total member altogether and list the skill under
        // skills, with its id as targetId.
        http.expect(200, "PUT", "/workitems/" + story + "/estimates/skill/" + skill, "{\"value\":2}");
        JsonObject estimates = item(story).getAsJsonObject("estimates");
        assertFalse(estimates.has("total"));
        assertEquals(skill, field(estimates.getAsJsonArray("skills").get(0).getAsJsonObject(), "targetId"));
    }

    @Test
    public void currentEstimatesBecomeOriginalsUntilTheOriginalsAreDeleted() throws Exception {
        String story = add("Original", STORY, null);
        http.expect(200, "PUT", "/workitems/" + story + "/estimates/stage/" + stage, "{\"value\":3}");
        // Takes no body. It copies the current stage estimate of 3 into originalEstimates.stages.
        http.expect(200, "POST", "/workitems/" + story + "/original/estimates/set", null);
        assertEquals(3.0, item(story).getAsJsonObject("originalEstimates").getAsJsonArray("stages").get(0).getAsJsonObject().get("value").getAsDouble(), 0);
        // Once set, an original total can also be written directly.
        http.expect(200, "PUT", "/workitems/" + story + "/original/estimates/total", "{\"value\":4}");
        assertEquals(4.0, item(story).getAsJsonObject("originalEstimates").getAsJsonObject("total").get("value").getAsDouble(), 0);
        // After this, originalEstimates is still present but is an empty object, and
        // hasOriginalEstimates reads "false".
        http.expect(200, "DELETE", "/workitems/" + story + "/original/estimates", null);
        JsonObject deleted = item(story);
        assertEquals("false", field(deleted, "hasOriginalEstimates"));
        assertEquals(0, deleted.getAsJsonObject("originalEstimates").entrySet().size());
    }

    @Test
    public void aTeamIsAssignedInBulk() throws Exception {
        String one = add("Team one", STORY, null);
        String two = add("Team two", STORY, null);
        // The ids are objects with an id member, and the team goes inside an assignment object.
        http.expect(200, "PUT", "/workitems/bulk/assignment", "{\"ids\":[{\"id\":\"" + one + "\"},{\"id\":\"" + two + "\"}],\"assignment\":{\"teamId\":\"" + team + "\"}}");
        assertEquals(team, field(item(one), "teamId"));
        assertEquals(team, field(item(two), "teamId"));
        // Removes the team from one item again through the replanning route; only the 200 is
        // checked.
        http.expect(200, "DELETE", "/workitems/" + one + "/team/replanning", null);
    }

    @Test
    public void aStatusIsSetOnOneItemAndInBulk() throws Exception {
        String one = add("Done one", STORY, null);
        String two = add("Done two", STORY, null);
        http.expect(200, "PUT", "/workitems/" + one + "/status", "{\"status\":" + COMPLETED + "}");
        // The bulk status body lists its targets under items, where the team and release bulk
        // routes use ids.
        http.expect(200, "PUT", "/workitems/bulk/status", "{\"status\":" + COMPLETED + ",\"items\":[{\"id\":\"" + two + "\"}]}");
        // status comes back as a number, so field turns it into "1" to match COMPLETED.
        assertEquals(COMPLETED, field(item(one), "status"));
        assertEquals(COMPLETED, field(item(two), "status"));
    }

    @Test
    public void aReleaseIsAssignedOnOneItemAndInBulk() throws Exception {
        String one = add("Released one", STORY, null);
        String two = add("Released two", STORY, null);
        // The same object is the whole body of the single call and the assignment member of the
        // bulk call.
        String assignment = "{\"streamId\":\"" + stream + "\",\"releaseId\":\"" + release + "\"}";
        http.expect(200, "PUT", "/workitems/" + one + "/releasestream", assignment);
        http.expect(200, "PUT", "/workitems/bulk/releasestream", "{\"ids\":[{\"id\":\"" + two + "\"}],\"assignment\":" + assignment + "}");
        assertEquals(release, field(item(one), "releaseId"));
        assertEquals(release, field(item(two), "releaseId"));
    }

    @Test
    public void aBulkReleaseOrTeamAssignmentWithAStalePlanVersionIsFlagged() throws Exception {
        // One item and one release assignment are reused on all four routes, team routes included,
        // since only planVersionConflict is read.
        String ids = "{\"ids\":[{\"id\":\"" + add("Stale release", STORY, null) + "\"}],\"assignment\":{\"streamId\":\"" + stream + "\",\"releaseId\":\"" + release + "\"}}";
        for (String route : new String[] { "/workitems/bulk/releasestream", "/workitems/bulk/releasestream/replanning",
                "/workitems/bulk/assignment", "/workitems/bulk/assignment/replanning" }) {
            // With a stale planVersion the call still answers 200, and the conflict shows up in
            // the body as planVersionConflict true.
            JsonObject stale = http.expect(200, "PUT", route + "?planVersion=0", ids).getAsJsonObject();
            assertTrue(route, stale.has("planVersionConflict") && stale.get("planVersionConflict").getAsBoolean());
        }
    }

    @Test
    public void aThemeIsAssigned() throws Exception {
        String story = add("Themed", STORY, null);
        // themeId travels in the query string and the body is empty.
        http.expect(200, "PUT", "/workitems/" + story + "/theme?themeId=" + theme, null);
        assertEquals(theme, field(item(story), "themeId"));
    }

    @Test
    public void anItemMovesUnderAnotherParentAndIsRankedThere() throws Exception {
        String from = add("Move from", EPIC, null);
        String to = add("Move to", EPIC, null);
        String first = add("Moved first", STORY, from);
        String second = add("Moved second", STORY, from);
        // first moves with a plain move, while second uses move/rank, whose body ranks it AFTER
        // first. Under the new parent, first must therefore keep the smaller sortOrder.
        http.expect(200, "POST", "/workitems/" + first + "/move?to=" + to, null);
        http.expect(200, "POST", "/workitems/" + second + "/move/rank?to=" + to, "{\"elementIds\":[{\"id\":\"" + second + "\"}],\"moveMode\":\"AFTER\",\"anchor\":\"" + first + "\"}");
        assertEquals(to, field(item(first), "parentId"));
        assertEquals(to, field(item(second), "parentId"));
        assertTrue(item(first).get("sortOrder").getAsLong() < item(second).get("sortOrder").getAsLong());
    }

    @Test
    public void aMoveAnswersTheStoredVersionAndKeepsAnInitiativeAtTheTop() throws Exception {
        String epic = add("Version epic", EPIC, null);
        String story = add("Version story", STORY, null);
        // The move answer nests the item twice under data, and current.version is the version
        // stored after the move. Patching with it must succeed.
        JsonObject moved = http.expect(200, "POST", "/workitems/" + story + "/move?to=" + epic, null).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data");
        http.expect(200, "POST", "/workitems/" + story + "/patch", "{\"details\":\"Moved\",\"version\":" + moved.getAsJsonObject("current").get("version") + "}");
        String initiative = id(http.expect(200, "POST", "/plans/" + plan + "/workitems", INITIATIVE));
        // An initiative may not go under a story, so this move answers 400.
        http.expect(400, "POST", "/workitems/" + initiative + "/move?to=" + story, null);
    }

    @Test
    public void anOnlyChildMovedUnderItsOwnParentLeavesTheParentUnranked() throws Exception {
        String epic = add("Only parent", EPIC, null);
        String story = add("Only child", STORY, epic);
        // The story is already under this epic, yet after the move the epic has no sortOrder
        // member at all.
        http.expect(200, "POST", "/workitems/" + story + "/move?to=" + epic, null);
        assertFalse(item(epic).has("sortOrder"));
    }

    @Test
    public void anItemIsNotMovedUnderAnItemOfAnotherPlan() throws Exception {
        String other = id(http.expect(200, "POST", "/plans", "{\"title\":\"Other\"}"));
        String foreign = id(http.expect(200, "POST", "/plans/" + other + "/workitems", INITIATIVE));
        // The target initiative belongs to another plan, so moving this plan's epic under it
        // answers 400.
        http.expect(400, "POST", "/workitems/" + add("Stays home", EPIC, null) + "/move?to=" + foreign, null);
    }

    @Test
    public void epicAndInitiativeStubsAreListed() throws Exception {
        String epic = add("Stub epic", EPIC, null);
        String initiative = id(http.expect(200, "POST", "/plans/" + plan + "/workitems", INITIATIVE));
        // Both stub routes are POSTs with no body. The epic list must hold the epic, and the
        // initiative list the initiative but not the epic.
        assertNotNull(find(http.expect(200, "POST", "/plans/" + plan + "/workitems/getEpicStubs", null).getAsJsonObject().getAsJsonArray("collection"), epic));
        JsonArray initiatives = http.expect(200, "POST", "/plans/" + plan + "/workitems/getInitiativeStubs", null).getAsJsonObject().getAsJsonArray("collection");
        assertNotNull(find(initiatives, initiative));
        assertNull(find(initiatives, epic));
    }

    @Test
    public void aDependencyIsSetReadAndDeleted() throws Exception {
        String before = add("Prerequisite", STORY, null);
        String after = add("Dependent", STORY, null);
        // Each entry names a dependent item and the ids it requires.
        http.expect(200, "POST", "/workitems/dependencies", "{\"dependencies\":[{\"id\":\"" + after + "\",\"prerequisites\":[\"" + before + "\"]}]}");
        JsonObject dependencies = http.expect(200, "GET", "/workitems/" + after + "/dependencies", null).getAsJsonObject().getAsJsonObject("data");
        // The prerequisites come back under requires.
        assertEquals(before, field(dependencies.getAsJsonArray("requires").get(0).getAsJsonObject(), "id"));
        // dependee names the prerequisite to drop. Afterwards requires is absent rather than
        // empty.
        http.expect(200, "DELETE", "/workitems/" + after + "/dependencies?dependee=" + before, null);
        assertFalse(http.expect(200, "GET", "/workitems/" + after + "/dependencies", null).getAsJsonObject().getAsJsonObject("data").has("requires"));
    }

    @Test
    public void dependenciesOfAnItemOfAnotherPlanAreNotSet() throws Exception {
        String other = id(http.expect(200, "POST", "/plans", "{\"title\":\"Other\"}"));
        String otherStream = id(http.expect(200, "POST", "/plans/" + other + "/streams/create?mode=keep", "{\"title\":\"Stream\"}"));
        String foreign = id(http.expect(200, "POST", "/plans/" + other + "/workitems", "{\"title\":\"Foreign\",\"workItemType\":0,\"streamId\":\"" + otherStream + "\"}"));
        // The batch mixes a valid entry with one whose item belongs to another plan. The request
        // answers 400, and the foreign item must be left without requires.
        http.expect(400, "POST", "/workitems/dependencies", "{\"dependencies\":[{\"id\":\"" + add("Home", STORY, null) + "\"},{\"id\":\"" + foreign
                + "\",\"prerequisites\":[\"" + add("Home prerequisite", STORY, null) + "\"]}]}");
        assertFalse(http.expect(200, "GET", "/workitems/" + foreign + "/dependencies", null).getAsJsonObject().getAsJsonObject("data").has("requires"));
    }

    @Test
    public void aDependencyCycleIsRefusedByTheSchedule() throws Exception {
        String one = add("Cycle one", STORY, null);
        String two = add("Cycle two", STORY, null);
        // one requires two and two requires one, a two-item cycle that this route accepts with
        // 200.
        http.expect(200, "POST", "/workitems/dependencies", "{\"dependencies\":[{\"id\":\"" + one + "\",\"prerequisites\":[\"" + two + "\"]},"
                + "{\"id\":\"" + two + "\",\"prerequisites\":[\"" + one + "\"]}]}");
        // The plan version read after the cycle was stored lets the loop below skip a schedule
        // built before it.
        long version = http.expect(200, "GET", "/plans/" + plan, null).getAsJsonObject().get("planVersion").getAsLong();
        http.expect(200, "POST", "/scheduling/" + plan, null);
        JsonObject state = null;
        // Polls at most 300 times at 100 ms, about thirty seconds, for a restSchedulingSolution of
        // that version or newer. If none arrives, the checks run on the last state read.
        for (int i = 0; i < 300; i++) {
            state = http.expect(200, "GET", "/scheduling/" + plan + "/state", null).getAsJsonObject().getAsJsonObject("data");
            if ("restSchedulingSolution".equals(field(state, "type")) && state.get("version").getAsLong() >= version) {
                break;
            }
            Thread.sleep(100);
        }
        String annotations = state.getAsJsonArray("annotations").toString();
        // Each item of the cycle must carry a cyclic-dependency annotation. Matching the text also
        // fixes the member order, workitemId before annotationType.
        assertTrue(annotations, annotations.contains("{\"workitemId\":\"" + one + "\",\"annotationType\":\"cyclic-dependency\"}"));
        assertTrue(annotations, annotations.contains("{\"workitemId\":\"" + two + "\",\"annotationType\":\"cyclic-dependency\"}"));
    }

    @Test
    public void aLinkToAHostIssueIsAddedReplacedAndRemoved() throws Exception {
        String story = add("Linked", STORY, null);
        // POST adds one link, PUT replaces the whole list, and DELETE names the link by key and
        // value in the query. After the delete, links is absent.
        http.expect(200, "POST", "/workitems/" + story + "/links", "{\"key\":\"jira-issue\",\"link\":\"ABC-1\"}");
        assertEquals("ABC-1", field(item(story).getAsJsonArray("links").get(0).getAsJsonObject(), "link"));
        http.expect(200, "PUT", "/workitems/" + story + "/links", "{\"links\":[{\"key\":\"jira-issue\",\"link\":\"ABC-2\"}]}");
        assertEquals("ABC-2", field(item(story).getAsJsonArray("links").get(0).getAsJsonObject(), "link"));
        http.expect(200, "DELETE", "/workitems/" + story + "/links?key=jira-issue&value=ABC-2", null);
        assertFalse(item(story).has("links"));
        // a host issue is named by its key
        http.expect(400, "POST", "/workitems/" + story + "/links", "{\"key\":\"jira-issue\",\"link\":\"10000\"}");
    }
}
