/*
 * Drives the replanning routes of a test server over HTTP and checks how the plan and its story
 * look after each step. Each test builds a new plan through planWithEstimatedStory, whose single
 * story has a total estimate of 8. It then initiates replanning with a date and changes the story
 * through the "/replanning" variants of the item routes. Finally it finalizes or cancels with the
 * version that initiate returned. The item and plan helpers always read with replanning=true, so
 * committed and replanned fields appear side by side. One server is shared by all tests and built
 * under the "progressing-issue" profile, so the work item extension below reports progress for
 * REP-1.
 */
package com.alnono.roadmap.testserver;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.AbstractEnvironment;

/**
 * Replanning over HTTP on the test server: initiate, change in replanning mode, then finalize or cancel.
 */
public class ReplanningHttpTest {

    /**
     * The test server's work item extension, except that the host reports the issue REP-1 (alone) with a sum of
     * 14400 s, a quarter done: a scanned test configuration makes it the one the route gets, on this class's server
     * alone (its profile).
     */
    @Configuration
    @Profile("progressing-issue")
    public static class ProgressingWorkItemExtension {
        @Bean
        @Primary
        public WorkItemExtension progressingWorkItemExtension(@Qualifier("workItemExtension") WorkItemExtension extension)
                throws Exception {
            // The progress mock's sum and done share are the numbers behind the replanning
            // suggestion that initiatingSuggests... checks.
            ProgressData progress = mock(ProgressData.class);
            when(progress.getSum()).thenReturn(14400.0);
            when(progress.getDonePercentage()).thenReturn(0.25);
            WorkItemExtensionLinkData linkData = mock(WorkItemExtensionLinkData.class);
            when(linkData.getFullProgress("REP-1")).thenReturn(progress);
            // The spy keeps every other behaviour of the real extension.
            WorkItemExtension progressing = spy(extension);
            // doReturn stubs the spy without running the real getExtensionLinkData during
            // stubbing, which when(...) would do. The stub matches only a key set equal to the
            // singleton REP-1; any other set reaches the real method.
            doReturn(linkData).when(progressing).getExtensionLinkData(any(ProgressConfiguration.class), eq(Collections.singleton("REP-1")));
            return progressing;
        }
    }

    private static TestServerHttp http;

    @BeforeClass
    public static void start() throws Exception {
        // The profile is set as a system property only while the server is built, so its Spring
        // context starts with it. Clearing it in finally keeps later test classes in the same JVM
        // from inheriting the profile, even if startup throws.
        System.setProperty(AbstractEnvironment.ACTIVE_PROFILES_PROPERTY_NAME, "progressing-issue");
        try {
            http = new TestServerHttp();
        } finally {
            System.clearProperty(AbstractEnvironment.ACTIVE_PROFILES_PROPERTY_NAME);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
    }

    /** A plan with a stream and a story estimated at 8; gives back plan id, stream id and item id. */
    private static String[] planWithEstimatedStory() throws Exception {
        // The story is workItemType 0 in the new stream. Its total of 8 is the committed value
        // that the finalize and cancel tests compare against.
        String plan = id(http.expect(200, "POST", "/plans", "{\"title\":\"P\"}").getAsJsonObject());
        String stream = id(http.expect(200, "POST", "/plans/" + plan + "/streams", "{\"title\":\"S\"}").getAsJsonObject());
        String item = id(http.expect(200, "POST", "/plans/" + plan + "/workitems",
                "{\"title\":\"W\",\"workItemType\":0,\"streamId\":\"" + stream + "\"}").getAsJsonObject());
        http.expect(200, "PUT", "/workitems/" + item + "/estimates/total", "{\"value\":8}");
        return new String[] {plan, stream, item};
    }

    /** Initiates replanning and gives back the replanning version to finalize or cancel with. */
    private static long initiate(String plan, long date) throws Exception {
        // The replanning version comes back under data.version. Finalize and cancel must quote it.
        return http.expect(200, "POST", "/replanning/" + plan + "/initiate?date=" + date, null).getAsJsonObject()
                .getAsJsonObject("data").get("version").getAsLong();
    }

    private static JsonObject item(String item) throws Exception {
        return http.expect(200, "GET", "/workitems/" + item + "?replanning=true", null).getAsJsonObject().getAsJsonObject("data");
    }

    private static JsonObject plan(String plan) throws Exception {
        return http.expect(200, "GET", "/plans/" + plan + "?replanning=true", null).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Reads block.total.value. A missing block or total makes this throw NullPointerException, so
     * the tests check for absence with has instead.
     */
    private static double total(JsonObject item, String block) {
        return item.getAsJsonObject(block).getAsJsonObject("total").get("value").getAsDouble();
    }

    @Test
    public void aFinalizedReplanningChangesThePlan() throws Exception {
        String[] p = planWithEstimatedStory();
        long version = initiate(p[0], 5000L);
        // The value 3 goes only to the replanning estimates; the committed estimate stays 8 until
        // finalize.
        http.expect(200, "PUT", "/workitems/" + p[2] + "/replanning/estimates/total", "{\"value\":3}");

        http.expect(200, "POST", "/replanning/" + p[0] + "/finalize?version=" + version, null);

        // After finalize, the replanned 3 becomes the estimate and the former 8 is kept as the
        // original. The replanning block is emptied, and the plan leaves replanning mode carrying
        // the date given at initiate.
        JsonObject item = item(p[2]);
        assertEquals(3.0, total(item, "estimates"), 0);
        assertEquals(8.0, total(item, "originalEstimates"), 0);
        assertFalse(item.getAsJsonObject("replanningEstimates").has("total"));
        assertFalse(plan(p[0]).get("inReplanning").getAsBoolean());
        assertEquals(5000L, plan(p[0]).get("date").getAsLong());
    }

    @Test
    public void aCancelledReplanningLeavesThePlanAsItWas() throws Exception {
        String[] p = planWithEstimatedStory();
        long version = initiate(p[0], 5000L);
        http.expect(200, "PUT", "/workitems/" + p[2] + "/replanning/estimates/total", "{\"value\":3}");

        http.expect(200, "POST", "/replanning/" + p[0] + "/cancel?version=" + version, null);

        // After cancel, the estimate is still 8, the replanned value is gone, and the plan has no
        // date, so the initiate date is not kept.
        JsonObject item = item(p[2]);
        assertEquals(8.0, total(item, "estimates"), 0);
        assertFalse(item.getAsJsonObject("replanningEstimates").has("total"));
        assertFalse(plan(p[0]).has("date"));
    }

    @Test
    public void getWithReplanningAnswersATopLevelItemsReplanningStatus() throws Exception {
        String[] p = planWithEstimatedStory();
        initiate(p[0], 5000L);
        http.expect(200, "PUT", "/workitems/" + p[2] + "/status/replanning", "{\"status\":1}");
        // The bulk get answers a collection. With replanning=true, its entries carry
        // replanningStatus as well.
        JsonObject item = http.expect(200, "POST", "/plans/" + p[0] + "/workitems/get?replanning=true", "{\"ids\":[\"" + p[2] + "\"]}")
                .getAsJsonObject().getAsJsonArray("collection").get(0).getAsJsonObject();
        assertEquals(p[2], item.get("id").getAsString());
        assertEquals(1, item.get("replanningStatus").getAsInt());
    }

    @Test
    public void aStaleReplanningVersionOrAMissingDateIsRefused() throws Exception {
        String[] p = planWithEstimatedStory();
        // Initiating without a date is refused with 400 and does not start replanning, so the
        // initiate below succeeds.
        http.expect(400, "POST", "/replanning/" + p[0] + "/initiate", null);
        long version = initiate(p[0], 5000L);

        // A version one above the issued one is refused, and the plan stays in replanning mode.
        http.expect(400, "POST", "/replanning/" + p[0] + "/finalize?version=" + (version + 1), null);
        assertTrue(plan(p[0]).get("inReplanning").getAsBoolean());

        // Cancel with the right version works once; repeating it with the same version is refused.
        http.expect(200, "POST", "/replanning/" + p[0] + "/cancel?version=" + version, null);
        http.expect(400, "POST", "/replanning/" + p[0] + "/cancel?version=" + version, null);
    }

    @Test
    public void finalizingAppliesTheReplannedTeamStatusAndStream() throws Exception {
        String[] p = planWithEstimatedStory();
        String team = id(http.expect(200, "POST", "/plans/" + p[0] + "/teams", "{\"title\":\"T\"}").getAsJsonObject());
        // The whole reply is kept because the release change below needs its laterReleaseId as
        // well as its id.
        JsonObject stream2 = http.expect(200, "POST", "/plans/" + p[0] + "/streams", "{\"title\":\"S2\"}").getAsJsonObject();
        long version = initiate(p[0], 5000L);
        http.expect(200, "PUT", "/workitems/bulk/assignment/replanning",
                "{\"ids\":[{\"id\":\"" + p[2] + "\"}],\"assignment\":{\"teamId\":\"" + team + "\"}}");
        http.expect(200, "PUT", "/workitems/" + p[2] + "/status/replanning", "{\"status\":1}");
        http.expect(200, "PUT", "/workitems/" + p[2] + "/releasestream/replanning", "{\"streamId\":\"" + id(stream2)
                + "\",\"releaseId\":\"" + stream2.getAsJsonObject("data").get("laterReleaseId").getAsString() + "\"}");
        // Before finalize, the team is only the replanned one, and the item is still in the first
        // stream, p[1].
        assertEquals(team, item(p[2]).get("replanningTeamId").getAsString());
        assertEquals(p[1], item(p[2]).get("streamId").getAsString());

        http.expect(200, "POST", "/replanning/" + p[0] + "/finalize?version=" + version, null);

        // Finalize copies the replanned team, status and stream into the committed fields and
        // clears replanningStatus and replanningTeamSet.
        JsonObject item = item(p[2]);
        assertEquals(team, item.get("teamId").getAsString());
        assertEquals(id(stream2), item.get("streamId").getAsString());
        assertEquals(1, item.get("status").getAsInt());
        assertFalse(item.has("replanningStatus"));
        assertFalse(item.get("replanningTeamSet").getAsBoolean());
    }

    @Test
    public void initiatingSuggestsWhatTheIssuesProgressLeavesOnlyWhereUnitAndTrackerMatch() throws Exception {
        String[] p = planWithEstimatedStory();
        // The REP-1 link and the hours unit are what make the spied extension's progress apply to
        // this story.
        http.expect(200, "POST", "/workitems/" + p[2] + "/links", "{\"key\":\"jira-issue\",\"link\":\"REP-1\"}");
        http.expect(200, "POST", "/plans/" + p[0] + "/config/patch", "{\"planningUnit\":\"hours\"}");
        long version = initiate(p[0], 5000L);

        JsonObject item = item(p[2]);
        // The message prints the replanning block if the assertion fails.
        assertTrue("no replanning total: " + item.get("replanningEstimates"), item.getAsJsonObject("replanningEstimates").has("total"));
        assertEquals(7.0, total(item, "replanningEstimates"), 0);

        // The first replanning is cancelled before the unit is switched to story points and
        // replanning is initiated again.
        http.expect(200, "POST", "/replanning/" + p[0] + "/cancel?version=" + version, null);
        http.expect(200, "POST", "/plans/" + p[0] + "/config/patch", "{\"planningUnit\":\"storyPoints\"}");
        JsonObject initiated = http.expect(200, "POST", "/replanning/" + p[0] + "/initiate?date=5000", null).getAsJsonObject();

        // The error sits under data.data of the initiate reply. No suggestion is written, so there
        // is no replanning total and the estimate stays 8.
        assertEquals("point-planning-not-point-progress", initiated.getAsJsonObject("data").getAsJsonObject("data").get("suggestionError").getAsString());
        assertFalse(item(p[2]).getAsJsonObject("replanningEstimates").has("total"));
        assertEquals(8.0, total(item(p[2]), "estimates"), 0);
    }
}
