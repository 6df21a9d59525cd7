/*
 * Pushes plan data to linked host issues and releases through the sync routes and the sync
 * extension, then verifies with Mockito the calls that reach the host mocks. One server is shared,
 * and most tests also share one plan and stream. Each test links its own item title and issue key,
 * so verifications on the shared mocks do not see the other tests' calls. updatableIssue must run
 * before a sync, so the host finds the issue and accepts the update. WatchedReleaseExtension puts
 * a spy in place of the release extension so the pushed release requests can be captured.
 */
package com.alnono.roadmap.testserver;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.alnono.roadmap.common.extensions.issues.IssueSyncData;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;
import com.alnono.roadmap.testserver.extensions.TestServerReleaseExtension;
import com.alnono.roadmap.testserver.extensions.mock.TestServerJiraMockComponent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import static com.alnono.roadmap.testserver.TestServerHttp.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The push of plan data to the linked host issues and versions (POST /plans/{id}/workitems/bulk/sync and
 * POST /plans/{id}/sync) over HTTP on the test server, whose host is the mocks of TestServerJiraMockComponent.
 */
public class SyncHttpTest {

    /**
     * The test server's release extension, watched: a scanned test configuration makes the spy the one the route gets.
     */
    @Configuration
    public static class WatchedReleaseExtension {
        @Bean
        @Primary
        public ReleaseExtension releaseExtension() {
            return spy(new TestServerReleaseExtension());
        }
    }

    private static TestServerHttp http;
    private static String planId;
    private static String streamId;

    @BeforeClass
    public static void start() throws Exception {
        http = new TestServerHttp();
        // triggerScheduling=false creates the shared plan without starting a calculation.
        planId = id(http.expect(200, "POST", "/plans?triggerScheduling=false", "{\"title\":\"P\"}"));
        streamId = id(http.expect(200, "POST", "/plans/" + planId + "/streams", "{\"title\":\"S\"}"));
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
    }

    private static String linkedItem(String plan, String stream, String title, String issueKey) throws Exception {
        // Items are workItemType 1 and are linked to the issue through the jira-issue key.
        String item = id(http.expect(200, "POST", "/plans/" + plan + "/workitems",
                "{\"title\":\"" + title + "\",\"workItemType\":1,\"streamId\":\"" + stream + "\"}"));
        http.expect(200, "POST", "/workitems/" + item + "/links", "{\"key\":\"jira-issue\",\"link\":\"" + issueKey + "\"}");
        return item;
    }

    /**
     * The host's issue with the key takes updates, dates written as d/MMM/yy; gives the update's validation.
     */
    private static IssueService.UpdateValidationResult updatableIssue(String key) {
        // The date patterns are stubbed on the shared application properties. The due date check
        // below formats with the same d/MMM/yy.
        TestServerJiraMockComponent jira = http.server.getBean(TestServerJiraMockComponent.class);
        when(jira.getApplicationProperties().getString("jira.date.picker.java.format")).thenReturn("d/MMM/yy");
        when(jira.getApplicationProperties().getString("jira.lf.date.dmy")).thenReturn("dd/MMM/yy");
        IssueService issueService = jira.getIssueService();
        MutableIssue issue = mock(MutableIssue.class);
        // The id 42 ties the found issue to the validateUpdate stub below.
        when(issue.getId()).thenReturn(42L);
        IssueService.IssueResult found = mock(IssueService.IssueResult.class);
        when(found.getIssue()).thenReturn(issue);
        // The lookup matches only this key, for any user.
        when(issueService.getIssue(any(User.class), eq(key))).thenReturn(found);
        IssueService.UpdateValidationResult validation = mock(IssueService.UpdateValidationResult.class);
        // Both the validation and the update report valid, so the update path runs to the end. The
        // validation is returned so a test can verify update was called with it.
        when(validation.isValid()).thenReturn(true);
        when(issueService.validateUpdate(any(User.class), eq(42L), any(IssueInputParameters.class))).thenReturn(validation);
        IssueService.IssueResult updated = mock(IssueService.IssueResult.class);
        when(updated.isValid()).thenReturn(true);
        when(issueService.update(any(User.class), eq(validation))).thenReturn(updated);
        return validation;
    }

    @Test
    public void bulkSyncWritesTheTitleToTheLinkedIssueAndAnswersPerItem() throws Exception {
        String item = linkedItem(planId, streamId, "Synced", "ABC-1");
        TestServerJiraMockComponent jira = http.server.getBean(TestServerJiraMockComponent.class);
        IssueService issueService = jira.getIssueService();
        IssueService.UpdateValidationResult validation = updatableIssue("ABC-1");

        // "999" is not an item of the plan; the sync answers per id instead of failing as a whole.
        JsonObject data = http.expect(200, "POST", "/plans/" + planId + "/workitems/bulk/sync",
                "{\"ids\":[\"" + item + "\",\"999\"],\"syncTitle\":true}").getAsJsonObject().getAsJsonObject("data");

        JsonArray results = data.getAsJsonArray("results");
        // The results keep the order of the requested ids. Only the unknown id carries an error.
        assertEquals(2, results.size());
        assertEquals(item, results.get(0).getAsJsonObject().get("id").getAsString());
        assertFalse(results.toString(), results.get(0).getAsJsonObject().has("error"));
        assertEquals("999", results.get(1).getAsJsonObject().get("id").getAsString());
        assertTrue(results.get(1).getAsJsonObject().has("error"));
        verify(jira.getIssueInputParameters()).setSummary("Synced");
        verify(issueService).update(any(User.class), eq(validation));
    }

    @Test
    public void bulkSyncOfAnUnknownPlanAnswersNotFound() throws Exception {
        // An unknown plan fails the whole request with 400 and the message not-found.
        JsonObject reply = http.expect(400, "POST", "/plans/999/workitems/bulk/sync", "{\"ids\":[\"1\"],\"syncTitle\":true}")
                .getAsJsonObject();
        assertEquals("not-found", reply.get("message").getAsString());
    }

    @Test
    public void planSyncPushesAScheduledStorysDueDateAndSyncsALinkedAndAnUnlinkedRelease() throws Exception {
        String[] work = http.planWithWork();
        JsonObject solution = http.schedule(work[0]);
        // The story work[1] is linked to ABC-4 after scheduling, and the issue is made updatable
        // before the sync.
        http.expect(200, "POST", "/workitems/" + work[1] + "/links", "{\"key\":\"jira-issue\",\"link\":\"ABC-4\"}");
        updatableIssue("ABC-4");
        // A jira-issue link on a release is refused with 400. The release key below is accepted,
        // and its reply's links are kept for the last assertion.
        http.expect(400, "POST", "/releases/" + work[3] + "/links", "{\"key\":\"jira-issue\",\"link\":\"43\"}");
        JsonElement linked = http.expect(200, "POST", "/releases/" + work[3] + "/links", "{\"key\":\"release\",\"link\":\"42\"}")
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data").get("links");
        // A second release of stream work[4], left without links.
        String unlinked = id(http.expect(200, "POST", "/streams/" + work[4] + "/releases", "{\"title\":\"2.0\"}"));

        JsonObject data = http.expect(200, "POST", "/plans/" + work[0] + "/sync", "{\"workItems\":{\"ids\":[\"" + work[1]
                + "\"],\"syncDueDate\":true},\"releases\":{\"ids\":[\"" + work[3] + "\",\"" + unlinked
                + "\"],\"syncStartDate\":true,\"syncReleaseDate\":true}}").getAsJsonObject().getAsJsonObject("data");

        // The expected due date is the latest end among work[1]'s assignments. For example, ends
        // of 100 and 250 give 250; with no assignment it stays 0.
        long end = 0;
        for (JsonElement assignment : solution.getAsJsonArray("assignments")) {
            if (work[1].equals(assignment.getAsJsonObject().get("story").getAsString())) {
                end = Math.max(end, assignment.getAsJsonObject().get("end").getAsLong());
            }
        }
        verify(http.server.getBean(TestServerJiraMockComponent.class).getIssueInputParameters())
                .setDueDate(new SimpleDateFormat("d/MMM/yy").format(new Date(end)));
        assertEquals(work[1], data.getAsJsonObject("workItems").getAsJsonArray("results").get(0).getAsJsonObject().get("id").getAsString());
        JsonObject releases = data.getAsJsonObject("releases");
        // The release results hold only the ids, in request order, with no errors.
        assertEquals("[{\"id\":\"" + work[3] + "\"},{\"id\":\"" + unlinked + "\"}]", releases.getAsJsonArray("results").toString());
        assertFalse(releases.toString(), releases.has("globalErrors") || releases.has("globalWarnings"));
        ArgumentCaptor<VersionsBulkSyncRequest> pushed = ArgumentCaptor.forClass(VersionsBulkSyncRequest.class);
        // One release request is pushed for each of the two releases. The first is compared with
        // the first release of the first stream in the solution and carries link 42; the second
        // has no links.
        verify(http.server.getBean(ReleaseExtension.class), times(2)).synchronizeReleaseData(pushed.capture());
        JsonObject interval = solution.getAsJsonArray("streams").get(0).getAsJsonObject().getAsJsonArray("releases").get(0)
                .getAsJsonObject().getAsJsonObject("calculatedInterval");
        assertEquals(interval.get("start").getAsLong(), pushed.getAllValues().get(0).getStartDate().longValue());
        assertEquals(interval.get("end").getAsLong(), pushed.getAllValues().get(0).getReleaseDate().longValue());
        assertEquals(Collections.singleton("42"), pushed.getAllValues().get(0).getExtensionLinks());
        assertTrue(pushed.getAllValues().get(1).getExtensionLinks().isEmpty());
        // After a further release link of 99, the streams listing must show for work[3] the same
        // links that were answered when 42 was added.
        http.expect(200, "POST", "/releases/" + work[3] + "/links", "{\"key\":\"release\",\"link\":\"99\"}");
        JsonArray listed = http.expect(200, "GET", "/plans/" + work[0] + "/streams", null).getAsJsonObject().getAsJsonArray("collection")
                .get(0).getAsJsonObject().getAsJsonArray("releases");
        JsonElement links = null;
        for (JsonElement release : listed) {
            if (work[3].equals(release.getAsJsonObject().get("id").getAsString())) {
                links = release.getAsJsonObject().get("links");
            }
        }
        assertEquals(listed.toString(), linked, links);
    }

    @Test
    public void testServersSyncExtensionWritesTheTitleOfALinkedEpicToItsIssue() throws Exception {
        String item = linkedItem(planId, streamId, "Pushed", "ABC-2");
        TestServerJiraMockComponent jira = http.server.getBean(TestServerJiraMockComponent.class);

        // The extension is called directly instead of through a route.
        http.server.getBean(PortfolioToJiraSyncExtension.class).syncWorkItemToIssues(new IssueSyncData(item, false));

        // The extension reaches the host through the issue service bridge with ApplicationUser
        // calls, not through the IssueService that updatableIssue stubs.
        verify(jira.getIssueServiceBridge()).getIssue(any(ApplicationUser.class), eq("ABC-2"));
        verify(jira.getIssueInputParameters()).setSummary("Pushed");
        verify(jira.getIssueServiceBridge()).validateUpdate(any(ApplicationUser.class), eq(42L), any(IssueInputParameters.class));
    }

    @Test
    public void planThatSyncsNoTitleKeepsTheIssuesTitle() throws Exception {
        String plan = id(http.expect(200, "POST", "/plans?triggerScheduling=false", "{\"title\":\"Q\"}"));
        String stream = id(http.expect(200, "POST", "/plans/" + plan + "/streams", "{\"title\":\"S\"}"));
        String item = linkedItem(plan, stream, "Kept", "ABC-3");
        // The plan turns off syncSummary and reads it back before the sync is run.
        http.expect(200, "POST", "/plans/" + plan + "/config/patch", "{\"syncSummary\":false}");
        JsonObject config = http.expect(200, "GET", "/plans/" + plan + "/config", null).getAsJsonObject().getAsJsonObject("data");
        assertFalse(config.get("syncSummary").getAsBoolean());
        TestServerJiraMockComponent jira = http.server.getBean(TestServerJiraMockComponent.class);

        http.server.getBean(PortfolioToJiraSyncExtension.class).syncWorkItemToIssues(new IssueSyncData(item, false));

        // The issue is still looked up, but its title is never written.
        verify(jira.getIssueServiceBridge()).getIssue(any(ApplicationUser.class), eq("ABC-3"));
        verify(jira.getIssueInputParameters(), never()).setSummary("Kept");
    }
}
