/*
 * Integration tests that drive WorkItemExtension.createIssueLinksForDependencies against a running
 * Jira and then read the links back through Jira's own services. Each test builds an anonymous
 * IssueLinkRequest, calls the extension once, and looks up the target issue as the user from the
 * authentication context. The first two tests check that one linked issue shows up on the inward
 * or outward side under the requested link type. The third checks that a request with no inward or
 * outward keys leaves the target issue with no links.
 */
package it;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugins.osgi.test.AtlassianPluginsTestRunner;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;

import it.login.Login;
import it.login.User;

import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The plugin test runner runs these tests inside the Jira instance and supplies the constructor
 * arguments, so no fields are set up by hand.
 */
@RunWith (AtlassianPluginsTestRunner.class)
public class WorkItemExtensionTest extends BaseIntegrationTest {

    private final WorkItemExtension workItemExtension;
    private final IssueService issueService;
    private final JiraAuthenticationContext authenticationContext;
    private final IssueLinkService issueLinkService;
    private final IssueLinkTypeManager issueLinkTypeManager;

    // Each argument is stored as it arrives, and all the tests share these services.
    public WorkItemExtensionTest(WorkItemExtension workItemExtension, IssueService issueService,
                                 JiraAuthenticationContext authenticationContext, IssueLinkService issueLinkService,
                                 IssueLinkTypeManager issueLinkTypeManager) {
        this.workItemExtension = workItemExtension;
        this.issueService = issueService;
        this.authenticationContext = authenticationContext;
        this.issueLinkService = issueLinkService;
        this.issueLinkTypeManager = issueLinkTypeManager;
    }

    // The request names SCRUM-3 as the issue to link and SCRUM-2 as its inward dependency, with no
    // outward keys.
    @Test
    @Login (user = User.ADMIN)
    public void testCreateInwardDependency() throws Exception {
        // arrange
        IssueLinkRequest request = new IssueLinkRequest() {
            @Override
            public Set<String> getInwardIds() {
                return Sets.newHashSet("SCRUM-2"); // An issue that can be found
            }

            @Override
            public Set<String> getOutwardIds() {
                // An empty outward set keeps this case to inward links alone, so the outward side
                // of the result is not under test here.
                return Sets.newHashSet();
            }

            @Override
            public Set<String> getIssueKeys() {
                return Sets.newHashSet("SCRUM-3");
            }

            @Override
            public String getLinkTypeId() {
                // The link type goes in as a string id, and the assertions later fetch the type
                // with the same number as a long, 10000L, so the two must stay equal.
                return "10000";
            }
        };

        // act
        workItemExtension.createIssueLinksForDependencies(request);

        // assert
        // get context about created links
        com.atlassian.crowd.embedded.api.User authenticatedUser = authenticationContext.getUser().getDirectoryUser();
        // The issues are read as the same user whose context is current for the test, so the
        // lookups see what that user can see.
        MutableIssue targetIssue = issueService.getIssue(authenticatedUser, "SCRUM-3").getIssue();
        MutableIssue inwardIssue = issueService.getIssue(authenticatedUser, "SCRUM-2").getIssue();
        // Links are read from the target issue's side, which is why SCRUM-2 is expected among its
        // inward issues.
        IssueLinkService.IssueLinkResult linkResult = issueLinkService.getIssueLinks(authenticatedUser, targetIssue);
        IssueLinkType dependencyLinkType = issueLinkTypeManager.getIssueLinkType(10000L);
        // assert the right link type is there
        Assert.assertTrue(linkResult.getLinkCollection().getLinkTypes().contains(dependencyLinkType));
        // the link result is not null and valid
        Assert.assertNotNull(linkResult);
        // isValid only reports whether the lookup succeeded; the link checks come after it.
        Assert.assertTrue(linkResult.isValid());

        // the link with the target id exists, and is an inward link
        Assert.assertEquals(true, linkResult.getLinkCollection().getAllIssues().contains(inwardIssue));
        // Counts the inward issues filed under the type's name, not its id, and expects exactly
        // one.
        Assert.assertTrue(linkResult.getLinkCollection().getInwardIssues(dependencyLinkType.getName()).size() == 1);
    }

    // This mirrors the inward test, with SCRUM-2 moved from the inward set to the outward set.
    @Test
    @Login (user = User.ADMIN)
    public void testCreateOutwardDependency() throws Exception {
        // arrange
        IssueLinkRequest request = new IssueLinkRequest() {
            @Override
            public Set<String> getInwardIds() {
                return Sets.newHashSet();
            }

            @Override
            public Set<String> getOutwardIds() {
                return Sets.newHashSet("SCRUM-2"); // An issue that can be found
            }

            @Override
            public Set<String> getIssueKeys() {
                return Sets.newHashSet("SCRUM-3");
            }

            @Override
            public String getLinkTypeId() {
                return "10000";
            }
        };

        // act
        workItemExtension.createIssueLinksForDependencies(request);

        // assert
        // get context about created links
        com.atlassian.crowd.embedded.api.User authenticatedUser = authenticationContext.getUser().getDirectoryUser();
        MutableIssue targetIssue = issueService.getIssue(authenticatedUser, "SCRUM-3").getIssue();
        MutableIssue outwardIssue = issueService.getIssue(authenticatedUser, "SCRUM-2").getIssue();
        // The link type found here is the one the request named by its string id.
        IssueLinkService.IssueLinkResult linkResult = issueLinkService.getIssueLinks(authenticatedUser, targetIssue);
        IssueLinkType dependencyLinkType = issueLinkTypeManager.getIssueLinkType(10000L);
        // assert the right link type is there
        Assert.assertTrue(linkResult.getLinkCollection().getLinkTypes().contains(dependencyLinkType));
        // the link result is not null and valid
        Assert.assertNotNull(linkResult);
        Assert.assertTrue(linkResult.isValid());

        // the link with the target id exists, and is an outward link
        Assert.assertEquals(true, linkResult.getLinkCollection().getAllIssues().contains(outwardIssue));
        // Expects exactly one outward issue under the type's name, which should be the SCRUM-2
        // issue already found in getAllIssues.
        Assert.assertTrue(linkResult.getLinkCollection().getOutwardIssues(dependencyLinkType.getName()).size() == 1);
    }

    // With both key sets empty, this checks that the call makes no links and does not fail on an
    // issue that has nothing to link.
    @Test
    @Login (user = User.ADMIN)
    public void testCreateDependenciesWithoutMatchingIssues() throws Exception {
        // arrange
        IssueLinkRequest request = new IssueLinkRequest() {

            @Override
            public Set<String> getInwardIds() {
                return Sets.newHashSet();
            }

            @Override
            public Set<String> getOutwardIds() {
                return Sets.newHashSet();
            }

            @Override
            public Set<String> getIssueKeys() {
                // SCRUM-1 is only the target, so the assertions depend on it having no links
                // before the test runs.
                return Sets.newHashSet("SCRUM-1");
            }

            @Override
            public String getLinkTypeId() {
                return "10000";
            }
        };

        // act
        workItemExtension.createIssueLinksForDependencies(request);

        // assert
        // get context about created links
        com.atlassian.crowd.embedded.api.User authenticatedUser = authenticationContext.getUser().getDirectoryUser();
        MutableIssue targetIssue = issueService.getIssue(authenticatedUser, "SCRUM-1").getIssue();
        IssueLinkService.IssueLinkResult linkResult = issueLinkService.getIssueLinks(authenticatedUser, targetIssue);
        // the link result is not null and there are no links for the issue
        Assert.assertNotNull(linkResult);
        // An empty getAllIssues means no link of any type was added to SCRUM-1, not just none of
        // the requested type.
        Assert.assertTrue(linkResult.getLinkCollection().getAllIssues().isEmpty());
    }
}
