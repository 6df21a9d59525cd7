/*
 * Runs a project query through JiraIssueRequestHandler on an in-memory host with epic fetching on,
 * then checks which issue keys come back. HostExample fills the host. A second project is added
 * with no browse grant, and addIssue creates four issues. Two stories are linked through a mocked
 * epic-link field, one to an epic in each project. The request helper builds a fixed request for
 * the handler, in which only the user and the query vary.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.info.JiraInfoExtension;
import com.alnono.roadmap.jira.host.HostExample;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.memory.MemoryIssue;
import com.atlassian.jira.memory.MemoryJiraHost;
import com.atlassian.jira.memory.MemoryProject;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The import search on the in-memory host, with the issues' epics fetched.
 */
public class JiraIssueRequestHandlerTest
{
    @Test
    public void anEpicInAProjectTheUserMayNotBrowseIsLeftOut() throws Exception
    {
        MemoryJiraHost host = new MemoryJiraHost();
        host.initialiseComponentAccessor();
        HostExample.addHostData(host);
        ApplicationUser admin = host.getAuthenticationContext().getUser();
        // Only the field id is stubbed. The same mock is passed to the handler, so the values set
        // on the issues below are read under that id.
        CustomField epicLinkField = mock(CustomField.class);
        when(epicLinkField.getId()).thenReturn("customfield_10100");
        // No browse permission is granted on this project here, so the admin may not see the epic
        // created in it.
        MemoryProject hidden = host.getProjectManager().addProject("HIDDEN", "Hidden", admin);
        // The query names DEMO, so this relies on the first listed project being the one the query
        // selects.
        MemoryProject demo = (MemoryProject) host.getProjectManager().getProjectObjects().get(0);
        MutableIssue hiddenEpic = addIssue(host, hidden, "10000", "Hidden epic");
        MutableIssue story = addIssue(host, demo, "10001", "Story");
        MutableIssue storyOfHiddenEpic = addIssue(host, demo, "10001", "Story of the hidden epic");
        MutableIssue epic = addIssue(host, demo, "10000", "Epic");
        // The epic-link value is the epic's issue key, which is what links a story to the epic the
        // handler fetches.
        story.setCustomFieldValue(epicLinkField, epic.getKey());
        storyOfHiddenEpic.setCustomFieldValue(epicLinkField, hiddenEpic.getKey());

        JiraIssueRequestHandler handler = new JiraIssueRequestHandler(host.getSearchService(), host.getIssueManager(),
                new JiraInfoExtension(host.getApplicationProperties()), epicLinkField);
        List<String> keys = Lists.newArrayList();
        for (IIssueData issue : handler.getResult(request(admin.getDirectoryUser(), "project = DEMO")).getIssues())
        {
            keys.add(issue.getKey());
        }
        // The list comparison depends on order. The hidden epic must be absent although a returned
        // story links to it. The visible epic must come first although it was created last.
        assertEquals(Lists.newArrayList(epic.getKey(), story.getKey(), storyOfHiddenEpic.getKey()), keys);
    }

    /**
     * Creates an issue as the host's current user with the given project, issue type id and
     * summary, then swaps in a status mock after creation.
     */
    private static MutableIssue addIssue(MemoryJiraHost host, MemoryProject project, String issueTypeId, String summary) throws Exception
    {
        MutableIssue issue = host.getIssueManager().getIssue();
        issue.setProjectObject(project);
        issue.setIssueTypeObject(host.getConstantsManager().getIssueTypeObject(issueTypeId));
        issue.setSummary(summary);
        host.getIssueManager().createIssueObject(host.getAuthenticationContext().getUser(), issue);
        ((MemoryIssue) issue).setStatusObject(mock(Status.class, RETURNS_DEEP_STUBS));
        return issue;
    }

    /**
     * An anonymous request with a fixed base URL and no excluded links. Its limit of 100 is well
     * above the four issues, epic fetching is on and estimation uses estimates.
     */
    private static IJiraIssueRequest request(final User user, final String query)
    {
        return new IJiraIssueRequest()
        {
            @Override
            public User getUser()
            {
                return user;
            }

            @Override
            public String getBaseUrl()
            {
                return "http://localhost:2990/jira";
            }

            @Override
            public String getQuery()
            {
                return query;
            }

            @Override
            public Set<String> getExcludedLinks()
            {
                return Collections.emptySet();
            }

            @Override
            public long getResultsLimit()
            {
                return 100;
            }

            @Override
            public boolean isEpicFetchEnabled()
            {
                return true;
            }

            @Override
            public EstimationMethod getEstimationMethod()
            {
                return IIssueRequest.EstimationMethod.ESTIMATES;
            }
        };
    }
}
